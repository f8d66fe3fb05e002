/*
 * Builds the event from the upload response and the view model's current session, keyed to the
 * message's chat id.
 */
package com.zoho.gc.livechat.asService

import com.zoho.gc.livechat.network.ResponseListener
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment
import retrofit2.Response

/** Reports a finished file upload as an "onFileUpload" event. */
class UploadResponseCallback(private val file: java.io.File, private val service: LiveChatViewModel, private val message: com.zoho.desk.conversation.pojo.Message) : ResponseListener<ZDNewGCAttachment> {
    override fun onResponse(response: Response<ZDNewGCAttachment>) {
        // A null body, which Retrofit returns for an unsuccessful response, sends no event at all.
        response.body()?.let { body ->
            val attachment = body.attachment
            // Progress is always 100 here, and the path is the local file's absolute path, while
            // the id and type come from the response.
            service.dispatchEvent(
                service.sessionId,
                message.chat.messageId,
                "onFileUpload",
                hashMapOf<String, Any>(
                    "progress"     to 100,
                    "attachmentId" to attachment.id,
                    "path"         to file.absolutePath,
                    "type"         to attachment.type
                )
            )
        }
    }
}
