package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.database.ZDGCSessionEntity
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/** Loads the stored session, takes over its id and then loads the message list; errors are ignored. */
fun LiveChatViewModel.`LoadSessionJob`() {
    // Both loading and the callback run on the io scheduler; a missing session or any error is
    // silently dropped.
    localDataSource.getSession(botOrFlowId)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .subscribe(Consumer<ZDGCSessionEntity> { zdgcSessionEntity ->
            updateSessionId(zdgcSessionEntity.sessionId)
            // Runs after setSessionId so messages load under the restored session.
            loadMessageList(botOrFlowId)
        }, Consumer<Throwable> { })
}
