package com.zoho.desk.platform.sdk.util

import android.util.Log
import com.zoho.desk.platform.sdk.data.AppDataStore

object Logger2 {

    private const val TAG = "ZohoPlatformSDK "

    @JvmStatic
    fun log(message: String) {
        // Debug output is gated on the forceRefresh flag, so nothing is logged while it is false.
        if(AppDataStore.getInstance().forceRefresh) {
            Log.d(TAG, message)
        }
    }
}

// Callers log a message with the message as receiver.
fun String.log() = Logger2.log(this)
