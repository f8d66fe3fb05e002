// Stand-in for the help-desk platform's navigation request (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.data

import android.net.Uri
import android.os.Bundle

/**
 * A navigation a binder asks for: the navigation key (a navigation of the screen's action, or a native action),
 * the arguments handed on, whether the screen is added or replaced, whether the current screen closes, and the
 * key under which a result comes back. Made with the builder: `ZPlatformNavigationData().add().setNavigationKey("x").build()`.
 */
class ZPlatformNavigationData private constructor(builder: Builder) {
    val navigationKey: String? = builder.navigationKey
    val passData: Bundle? = builder.passData
    val isAdd: Boolean = builder.isAdd
    val isPassOn: Boolean = builder.isPassOn
    val isFinish: Boolean = builder.isFinish
    val requestKey: String? = builder.requestKey
    val popUpTo: String? = builder.popUpTo
    val intentData: IntentData? = builder.intentData

    /** What a native action (camera, document preview / writer, share) needs. */
    class IntentData(
        val nativeActionFileURI: Uri? = null,
        val nativeActionFileType: String? = null,
        val nativeActionName: String? = null,
        val nativeActionText: String? = null,
        val nativeActionPackageName: String? = null,
        val isActionView: Boolean? = null,
        val onPackageNonFoundCallback: () -> Unit = {}
    )

    class Builder {
        internal var navigationKey: String? = null
        internal var passData: Bundle? = null
        internal var isAdd = false
        internal var isPassOn = false
        internal var isFinish = false
        internal var requestKey: String? = null
        internal var popUpTo: String? = null
        internal var intentData: IntentData? = null

        fun setNavigationKey(navigationKey: String) = apply { this.navigationKey = navigationKey }
        fun passData(data: Bundle?) = apply { passData = data }
        /** The new screen is added over the current one instead of replacing it. */
        fun add() = apply { isAdd = true }
        /** The screen's passOnAction is used instead of the action that was tapped. */
        fun passOn() = apply { isPassOn = true }
        fun finishCurrentScreen() = apply { isFinish = true }
        fun setRequestKey(requestKey: String) = apply { this.requestKey = requestKey }
        /** Screens above the one shown under this tag (and it) are popped first. */
        fun popUpTo(tag: String) = apply { popUpTo = tag }
        fun setCameraIntentData(fileUri: Uri?) = apply { intentData = IntentData(nativeActionFileURI = fileUri) }
        fun setDocumentPreviewData(fileUri: Uri?, fileType: String?) =
            apply { intentData = IntentData(nativeActionFileURI = fileUri, nativeActionFileType = fileType) }
        fun setDocumentWriterData(fileName: String?, fileType: String?) =
            apply { intentData = IntentData(nativeActionName = fileName, nativeActionFileType = fileType) }
        fun setShareIntentData(text: String, type: String) =
            apply { intentData = IntentData(nativeActionText = text, nativeActionFileType = type, isActionView = false) }
        fun build() = ZPlatformNavigationData(this)
    }

    companion object {
        operator fun invoke() = Builder()
    }
}
