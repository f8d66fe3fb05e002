/*
 * Handles a session creation response: saves a session entity for the current flow, makes its id
 * current, starts chat initialisation, and converts any returned messages for a throttled
 * background insert. A null body does nothing.
 */
package com.zoho.gc.livechat.asZia

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCSession
import com.zoho.gc.livechat.util.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class SessionResponseHandler(private val repository: ZiaChatViewModel) : ResponseListener<ZDGCSession> {

    override fun onResponse(response: Response<ZDGCSession>) {
        response.body()?.let { body ->
            val entity = ZDGCSessionEntity()
            // An empty id falls back to sessionId; for example id "" with sessionId "s1" yields
            // "s1".
            val sessionId = if (body.id.isEmpty()) body.sessionId else body.id

            entity.sessionId = sessionId
            entity.appId = repository.flowId
            entity.initiated = true
            repository.saveSession(entity)
            // Assigned before initChat and before message conversion, since both read
            // repository.sessionId.
            repository.sessionId = sessionId
            // The new session's chat: its last message is the one that a sent text follows.
            repository.initChat(repository)

            body.data?.let { messages ->
                val messageList = ArrayList<Message>().apply {
                    messages.forEach {
                        add(ChatUtils.toMessage(it, repository.sessionId, repository.flowId))
                    }
                }

                // The insert runs in a new IO coroutine after the throttle delay, so onResponse
                // returns without waiting.
                CoroutineScope(Dispatchers.IO).launch {
                    DelayedMessagesInsertJob(
                        repository,
                        messageList
                    ).run()
                }
            }
        }
    }

}
