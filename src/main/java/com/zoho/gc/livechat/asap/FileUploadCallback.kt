/*
 * Turns a completed upload response into an onFileUpload event for the uploaded message. The event
 * carries progress 100, the first returned attachment's id and type, and the local file path.
 */
package com.zoho.gc.livechat.asap

import com.zoho.desk.conversation.pojo.Message
import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDGCFile
import java.io.File
import retrofit2.Response

class FileUploadCallback(
    private val file: File,
    private val chatManager: ChatViewModel,
    private val message: Message
) : ResponseListener<ZDGCFile> {

    override fun onResponse(response: Response<ZDGCFile?>) {
        val zdgcFile = response.body()
        val attachment = zdgcFile?.attachmentList?.firstOrNull()

        // If the body is null or lists no attachment, no event is dispatched at all.
        attachment?.let {
            val data = hashMapOf<String, Any>(
                "progress" to 100,
                "attachmentId" to it.id,
                "path" to file.absolutePath,
                "type" to it.type
            )
            chatManager.dispatchEvent(chatManager.sessionId,message.chat.messageId,"onFileUpload",data)
        }
    }
}
