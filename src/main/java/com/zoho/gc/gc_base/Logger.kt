/*
 * Gates debug logging: a message reaches Logcat under one fixed tag only when isLogsEnabled is
 * true and the message is non-empty.
 */
package com.zoho.gc.gc_base

import android.text.TextUtils
import android.util.Log

internal object Logger {
    var isLogsEnabled = false
    fun checkAndLogMessage(message:String?){
        if(isLogsEnabled && !TextUtils.isEmpty(message)){
            Log.d("ZohoDesk v1.0.2", message!!)
        }
    }

    operator fun invoke(): Logger {
        return this
    }
}
