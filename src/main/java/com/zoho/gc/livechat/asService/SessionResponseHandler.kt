/*
 * Turns a successful session-creation response into local state. When the body is present it
 * builds a session record, saves it through the view model and sets the view model's session id.
 * Any data entries that came back are turned into messages and stored later on a background
 * coroutine. A null body leaves everything unchanged.
 */
package com.zoho.gc.livechat.asService

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCSession
import com.zoho.gc.livechat.util.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Response
import java.util.ArrayList

class SessionResponseHandler(
    val sessionViewModel: LiveChatViewModel
) : ResponseListener<ZDGCSession> {
    override fun onResponse(response: Response<ZDGCSession>) {
        response.body()?.let {
            val session = ZDGCSessionEntity()
            // Falls back to the session id when the server sends no id
            session.sessionId = it.id.ifEmpty { it.sessionId }
            // The app id comes from the view model's bot or flow id, not from the response.
            session.appId = sessionViewModel.botOrFlowId
            session.initiated = true
            session.scopeId = it.scopeId
            // The type and wmsId fall back to an empty string when the user map or its key is
            // missing.
            session.type = it.user?.get("type")?.asString ?: ""
            session.wmsId = it.user?.get("wmsId")?.asString ?: ""
            sessionViewModel.saveSession(session)
            // This id must be set before the loop below, because toMessage reads
            // sessionViewModel.sessionId.
            sessionViewModel.sessionId = it.id.ifEmpty { it.sessionId }
            it.data?.let { it1 ->
                val messages = ArrayList<Message>()
                for (hashtable in it1) {
                    messages.add(
                        ChatUtils.toMessage(
                            hashtable,
                            sessionViewModel.sessionId,
                            sessionViewModel.botOrFlowId
                        )
                    )
                }
                // onResponse returns before the messages are stored, because the insert runs on
                // the IO dispatcher after the delay.
                CoroutineScope(Dispatchers.IO).launch {
                    // Waits before storing the messages of the session
                    delay(sessionViewModel.computeThrottleDelay())
                    sessionViewModel.newChatDataStore.insertMessages(messages)
                }
            }
        }
    }
}
