/*
 * Builds the chat data store on the ChatDao of the shared ZDChatDb instance.
 */
package com.zoho.desk.conversation.chat.database

import android.content.Context

class NewChatDataStoreFactory {

    companion object{

        fun create(context: Context): NewChatDataStoreInterface {
            return NewChatDataStoreImpl(ZDChatDb.getInstance(context)!!.newChatDao())
        }

    }

}
