/*
 * Drives the add and edit screens for a reply or a comment. Binding the list creates a web view
 * binder, and every content change updates typedContent and toggles two error messages on the same
 * key. initialize reads convType and eventType from the arguments, and these pick the title, error
 * and toast strings. sendAction checks typedContent. checkForContentTagRemoval asks the web view
 * binder for the content after tag removal, then calls the subclass's triggerSendAPI.
 * getResultBundle packs the conversation as JSON for the caller.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnEditListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

abstract class ZDPortalReplyBaseBinder(context: Context) : ZDPortalEditListBinder(context) {

    /**
     * Runs on each web content change. The third argument to enableDisableError is true when a
     * check passes. The length check here is strict and untrimmed, so 50000 characters fails here
     * even though sendAction accepts it.
     */
    var onWebComContentChanged: (String) -> Unit =
        { changedContent ->
            typedContent = changedContent
            enableDisableError(
                descId, deskCommonUtil.getString(
                    this@ZDPortalReplyBaseBinder.context, if (conversationType == 1) R.string.DeskPortal_Errormsg_comment_empty
                    else {
                        R.string.DeskPortal_Errormsg_reply_content_empty
                    }
                ), !TextUtils.isEmpty(typedContent)
            )

            enableDisableError(
                descId,
                deskCommonUtil.getString(
                    this@ZDPortalReplyBaseBinder.context,
                    R.string.DeskPortal_Errormsg_content_length_exceeds
                ),
                changedContent.length < maxLength
            )

        }


    /**
     * Subclasses perform the actual request. Both tag-removal callbacks end here.
     */
    abstract fun triggerSendAPI()

    /**
     * Key for the message content row, shared by both the empty and the length errors.
     */
    var descId = "msgContent"

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        editListUIHandler: ZPlatformOnEditListUIHandler?,
        navigationHandler: ZPlatformOnNavigationHandler?
    ) {

        // The base setup runs first, and only then are the types read from the arguments.
        super.initialize(arguments, onSuccess, onFail, editListUIHandler, navigationHandler)

        // Bundle.getInt returns 0 for a missing key, so a missing type means a reply or an add.
        arguments?.let { conversationType = it.getInt("convType") }
        arguments?.let { eventType = it.getInt("eventType") }

        // Only 0 gives the reply title. Every other value gives the comment title, while the error
        // strings only treat 1 as a comment.
        screenTitle = (
            if (conversationType == 0) deskCommonUtil.getString(
                context,
                R.string.DeskPortal_Options_reply
            ) else deskCommonUtil.getString(context, R.string.DeskPortal_Options_comment)
        )

    }

    override fun sendAction() {
        super.sendAction()
        // Cleared while checking and set again after an error is shown. A valid send returns early
        // and leaves it false.
        isErrorEnabled = false
        // Valid means non-empty and at most maxLength after trimming. For example, 50000
        // characters plus trailing spaces still passes.
        if (!TextUtils.isEmpty(typedContent) && typedContent!!.trim().length <= maxLength) {
            // Success case no action needed
            return
        } else {
            // Null or empty content shows the empty error. Otherwise the content was too long.
            if (TextUtils.isEmpty(typedContent)) {
                enableDisableError(
                    descId,
                    deskCommonUtil.getString(
                        context,
                        if (conversationType == 1) R.string.DeskPortal_Errormsg_comment_empty
                        else R.string.DeskPortal_Errormsg_reply_content_empty
                    ),
                    false
                )
            } else {
                enableDisableError(
                    descId,
                    deskCommonUtil.getString(
                        context,
                        R.string.DeskPortal_Errormsg_content_length_exceeds
                    ),
                    false
                )
            }
        }
        isErrorEnabled = true
    }

    fun checkForContentTagRemoval() {
        // With no web view binder, nothing happens and triggerSendAPI is not called.
        webViewBinder?.getContentAfterTagRemoval(TagRemovalTextListener(), TagRemovalSendCallback())
    }

    private inner class TagRemovalTextListener : (String) -> Unit {
        override fun invoke(text: String) {
            // Replaces typedContent with the stripped text before sending.
            this@ZDPortalReplyBaseBinder.typedContent = text
            triggerSendAPI()
        }
    }

    private inner class TagRemovalSendCallback : () -> Unit {
        override fun invoke() {
            // Sends without changing typedContent.
            triggerSendAPI()
        }
    }

    override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        // Null when the row's data is not a String, which starts the editor empty.
        val content = data.data as? String
        for (viewData in items) {
            when (viewData.key) {
                "zpmandatorylabel" -> {
                    // The mandatory marker is hidden only on the row whose uniqueId equals ccId.
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_madatory)).setHide(data.uniqueId == ccId)
                }
                "descriptionLabel" -> {
                    viewData.setData(deskCommonUtil.getString(context, R.string.DeskPortal_Label_Description))
                }
                "zpwebcontentview", "zpeditfield" -> {
                    // A new binder is built for each editor item, and the field keeps the last one
                    // bound. Its change callback is onWebComContentChanged.
                    webViewBinder = ZDPortalWebViewBinder(
                        context, content,
                        false,
                        true,
                        hint = R.string.DeskPortal_Label_content_hint,
                        onContentChange = onWebComContentChanged)
                    viewData.setWebViewDataBridge(webViewBinder)
                }
                "warningHolder" -> {
                    // Holders and warning views are stored by the row's uniqueId so errors can be
                    // shown later.
                    errorViewHolderMap[data.uniqueId] = viewData
                }

                "zpwarning" -> {
                    errorViewMap[data.uniqueId] = viewData
                }

            }
        }
        return items
    }


    var isErrorEnabled: Boolean = false
    /**
     * Maximum content length in characters, used by both checks.
     */
    var maxLength = 50000
    /**
     * 1 selects comment strings. 0 is the default from initialize.
     */
    var conversationType = 0
    /**
     * 1 selects the update wording in the toasts. Other values use the add wording.
     */
    var eventType = 0
    /**
     * Holds the latest editor content, or null until the first change.
     */
    var typedContent: String? = null
    var typedPlainContent: String? = null

    var webViewBinder: ZDPortalWebViewBinder? = null

    /**
     * Upload responses keyed by an Int. It starts empty.
     */
    var attachmentResponse = HashMap<Int, ASAPAttachmentUploadResponse>()


    /**
     * The caller reads addEditRes, the conversation JSON and both types from this bundle.
     */
    open fun getResultBundle(convData: Any): Bundle { //No I18N
        val bundle = Bundle()
        bundle.putString("addEditRes", "addEditResSucc")
        bundle.putString("conversation", gson.toJson(convData))
        bundle.putInt("convType", conversationType)
        bundle.putInt("eventType", eventType)
        return bundle
    }

    fun getSuccessToastMsg(): String {
        // Four cases: a comment or a reply, each either updated or added.
        return if (conversationType == 1) {
            deskCommonUtil.getString(
                context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_comment_update_success else R.string.DeskPortal_Toastmsg_comment_added_success
            )
        } else {
            deskCommonUtil.getString(
                context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_reply_updated_success else R.string.DeskPortal_Toastmsg_reply_added_success
            )
        }
    }

    fun getFailedToastMsg(): String {
        // The failure wording uses the same two flags as the success message.
        return if (conversationType == 1) {
            deskCommonUtil.getString(
                context,
                if (eventType == 1) R.string.DeskPortal_Toastmsg_comment_update_failed else R.string.DeskPortal_Errormsg_add_comment_failed
            )
        } else {
            deskCommonUtil.getString(
                context,
                if (eventType == 1)
                    R.string.DeskPortal_Toastmsg_reply_updated_failed else R.string.DeskPortal_Toastmsg_reply_added_failure
            )
        }
    }

    /**
     * uniqueId of the row whose mandatory label is hidden.
     */
    val ccId = "ccView"

}
