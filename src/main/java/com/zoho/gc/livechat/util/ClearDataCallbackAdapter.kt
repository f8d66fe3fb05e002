/*
 * Wraps a clear-data callback so that a successful clear also removes local session rows before
 * the caller hears about it. Failures pass straight to the wrapped callback. On success, a
 * ClearDataJob runs on an IO coroutine, deletes the rows for the session id and only then calls
 * the wrapped onSuccess, on that IO thread.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.Logger
import com.zoho.gc.gc_base.ZDChatCallback.ZDClearDataCallback
import com.zoho.gc.livechat.database.ZDGCDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ClearDataCallbackAdapter(
    private val context: Context,
    private var callback: ZDClearDataCallback,
    private val sessionId: String
) :
    ZDClearDataCallback {
    override fun onFailed(exception: Exception) {
        callback.onFailed(exception)
    }

    override fun onSuccess() {
        val database = ZDGCDatabase.getDatabase(context)
        val coroutineScope = CoroutineScope(Dispatchers.IO)
        // launch returns at once, so the log line below runs before the deletion has finished.
        coroutineScope.launch {
            ClearDataJob(database, sessionId, callback).run()
        }
        Logger.checkAndLogMessage("DataBase Cleared")
    }

    internal class ClearDataJob(
        private val database: ZDGCDatabase,
        private val sessionId: String,
        private var callback: ZDClearDataCallback
    ) {
        fun run() {
            database.sessionDao().deleteByAppId(sessionId)
            // Runs only after the delete returns; if the DAO call throws, the wrapped onSuccess is
            // never called.
            callback.onSuccess()
        }
    }
}
