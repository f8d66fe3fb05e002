/*
 * Loads the session for the view model's app id from the local data source on the IO scheduler
 * and, for each emitted session, copies its ids into the view model and the global ZohoGC holder
 * before connecting that session.
 */
package com.zoho.gc.livechat.asap

import com.zoho.gc.livechat.ZohoGC
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope

class SessionLoadSuspend(val manager: ChatViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flowable = manager.localDataSource.getSession(manager.appId)
            .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
        // invoke returns right after subscribing; applySession runs later on an IO thread, and
        // stream errors are dropped, leaving the ids unchanged.
        flowable.subscribe(
            { session -> applySession(manager, session) }
        ) { _: Throwable ->
            // Errors are ignored
        }
    }

    companion object {
        internal fun applySession(manager: ChatViewModel, session: ZDGCSessionEntity) {
            manager.sessionId = session.sessionId
            manager.userId = session.wmsId
            // The global holder receives the value just assigned, which is the session's wmsId, so
            // both ids are set before connectSession runs.
            ZohoGC.userId = manager.userId
            manager.connectSession(session, manager.userId)
        }
    }
}
