/*
 * Base for screens that preview one attachment and follow its download through navigation results.
 * initialize renders the container, parses the attachment JSON from the launch bundle and
 * subscribes for results keyed by the attachment id. onResultData then maps each status string to
 * the loading indicator or an error state and passes the status to onDownloadStatus for
 * subclasses. The header reports the attachment as content keyed by its id, or the stored error
 * while one is showing. progressView is lateinit, so it must be assigned before setLoading runs.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import androidx.annotation.CallSuper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.common.utils.ZDPortalAttachmentData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

abstract class ZDPortalAttachmentPreviewBinder(context: Context) :
    ZDPortalDetailsBinder(context) {

    /**
     * Last download failure parsed from a result, handed to onFail by the header while
     * isErrorShowing is set.
     */
    var error: ZDPortalException? = null
    var previewAttachmentData: ZDPortalAttachmentData? = null
    lateinit var progressView: ZPlatformViewData
    /**
     * The JVM setter name is changed because the default one would clash with the
     * setLoading(Boolean) function declared below.
     */
    @set:JvmName("setIsLoading") var isLoading = false

    @CallSuper
    open fun setLoading(loading: Boolean) {
        isLoading = loading
        // The progress item is visible exactly while loading is true.
        progressView.hide = !isLoading
        uiHandler?.updateSegmentItemUI(
            ZPSegmentType.container,
            progressView
        )
    }

    @CallSuper
    override fun initialize(
        zpLaunchData: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(zpLaunchData, onSuccess, onFail, detailUIHandler, navigationHandler)
        uiHandler?.renderSegmentUI(ZPSegmentType.container)
        // Gson returns null for a missing string, leaving previewAttachmentData null so the header
        // reports noData.
        previewAttachmentData = Gson().fromJson(
            zpLaunchData?.getString("previewAttachment"),
            object : TypeToken<ZDPortalAttachmentData>() {}.type
        )
        // Subscribing with the attachment id makes download results arrive with that id as
        // requestKey, which onResultData matches.
        previewAttachmentData?.attachment?.id?.let {
            navHandler?.subscribeForResult( it)
        }
        onSuccess()
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        if(isErrorShowing) {
            invokeOnFail(onFail,error)
        } else {
            previewAttachmentData?.let {
                onHeaderSuccess(
                    ZPlatformContentPatternData(
                        AttachmentUtils.getAttachmentId(it, "it.attachment.id"),it
                    ))
            }?: onFail(ZPUIStateType.noData)
        }
    }

    @CallSuper
    override fun onResultData(requestKey: String, bundle: Bundle?) {
        super.onResultData(requestKey, bundle)
        // Results for any other key are left to the superclass only.
        if(requestKey  == previewAttachmentData?.attachment?.id) {
            when(bundle?.getString("attachmentStatus")) {
                "downloading" -> {
                    setLoading(true)
                }
                "downloadCompleted" -> {
                    setLoading(false)
                }
                "downloadFailed" -> {
                    error = gson.fromJson(
                        bundle?.getString("errorData"),
                        ZDPortalException::class.java
                    )
                    uiHandler?.renderUIState(
                        zdpCommonUtil.getErrorState(error)
                    )
                    // Returning here skips onDownloadStatus on failure and leaves the loading flag
                    // as it was.
                    return
                }
                else -> {
                    // A null or unrecognized status also hides the progress item.
                    setLoading(false)
                }
            }
            onDownloadStatus(bundle?.getString("attachmentStatus"))
        }

    }

    override fun retryAction() {
        super.retryAction()
        // The error flag is cleared before refresh, so the next header request takes the success
        // path again.
        isErrorShowing = false
        uiHandler?.refresh()
    }

    open fun onDownloadStatus(status: String?) {}
}
