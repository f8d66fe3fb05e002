/*
 * Turns a session-creation reply into a stored session. It builds an initiated session entity from
 * the reply, saves it, applies it as a stored session would be, and makes it the view model's
 * current session. Messages bundled in the reply are converted and inserted on an IO coroutine,
 * and the session is then marked active. A null body changes nothing.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCSession
import com.zoho.gc.livechat.util.ChatUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class SessionResponseCallback(private val viewModel: ChatViewModel) : ResponseListener<ZDGCSession> {
    override fun onResponse(response: Response<ZDGCSession>) {
        val session = response.body()
        if (session != null) {
            val sessionEntity = ZDGCSessionEntity().apply {
                sessionId = session.id
                appId = session.appId
                initiated = true
                scopeId = session.scopeId
                // A missing user or field gives an empty type or wmsId rather than null.
                type = session.user?.get("type")?.asString ?: ""
                wmsId = session.user?.get("wmsId")?.asString ?: ""
            }
            viewModel.saveSession(sessionEntity)
            // The new session connects as a stored one does: the stored-session load that ran beside
            // this request found none yet.
            SessionLoadSuspend.applySession(viewModel, sessionEntity)
            // This is set before the messages below are converted, since toMessage reads
            // viewModel.sessionId.
            viewModel.sessionId = session.id

            session.data?.let { dataList ->
                val messages = dataList.mapTo(arrayListOf()) { data ->
                    ChatUtils.toMessage(data, viewModel.sessionId, viewModel.appId)
                }
                CoroutineScope(Dispatchers.IO).launch {
                    viewModel.newChatDataStore.insertMessages(messages)
                }
            }
            // This is posted even when the reply held no messages, and the insert may still be
            // running.
            viewModel.sessionActive.postValue(true)
        }
    }
}
