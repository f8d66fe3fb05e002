/*
 * Keeps process-wide chat settings in companion fields and hands out a lazily created shared
 * instance. Clearing data deletes one bot's records on an IO coroutine and reports success
 * afterwards. Image caches are cleared separately: the disk cache in the background and the memory
 * cache on the calling thread.
 */
package com.zoho.desk.conversation

import android.content.Context

import com.bumptech.glide.Glide
import com.zoho.desk.conversation.chat.database.ZDChatDb
import com.zoho.gc.gc_base.ZDChatCallback

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ZDChatSDK {

    fun init(enableLog: Boolean){
        // Writes the companion flag, so the setting applies to every instance, not just this one.
        ZDChatSDK.enableLog = enableLog;
    }

    companion object{

        private var instance: ZDChatSDK? = null
        var enableLog : Boolean = false
        var autoDownload : Boolean = true
        var removeView: Boolean = false

        @JvmStatic
        fun getInstance(): ZDChatSDK {
            if (instance == null) {
                instance = ZDChatSDK()
            }
            return instance!!
        }

        private fun clearLocalData(context: Context){
            // Glide requires disk-cache clearing off the main thread, hence the IO coroutine.
            CoroutineScope(Dispatchers.IO).launch {
                Glide.get(context).clearDiskCache()
            }
            try{
                Glide.get(context).clearMemory()
            }catch (e: Exception){
                // failures while clearing the memory cache are ignored
            }
        }

        fun clearData(botId:String,context: Context, clearDataInterface: ZDChatCallback.ZDClearDataCallback){
            val db = ZDChatDb.getInstance(context)
            CoroutineScope(Dispatchers.IO).launch {
                db?.newChatDao()?.deleteApp(botId)
                // Runs after deleteApp on the IO thread, even when the database or DAO is null and
                // nothing was deleted.
                clearDataInterface.onSuccess()
            }
            // Starts at once, without waiting for the deletion launched above.
            clearLocalData(context)
        }
    }





}
