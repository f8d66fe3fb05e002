/*
 * Drives a simple alert dialog screen. initialize reads the title, message and positive label from
 * the launch bundle, renders the container segment and reports success. bindItems then fills the
 * title, message and two button items, matching each item by either the platform constant key or a
 * literal key. A button tap in doPerform copies the launch arguments into a result bundle, adds an
 * alertRes value for ok or cancel, and finishes the screen with that bundle under reqKey.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnDetailUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.binder.core.uiConstants.ZPlatformAlertDialog
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType

class ZDPortalAlertDialogBinder(context: Context) : ZDPortalDetailsBinder(context) {

    private var title: String? = null
    private var message: String? = null
    /**
     * Starts as the localized OK string and is replaced in initialize when the launch bundle
     * carries alertPositiveButton.
     */
    lateinit var positiveText : String
    /**
     * Only the localized Cancel string is ever assigned here; the launch bundle does not override
     * it.
     */
    lateinit var negativeText : String
    /**
     * Launch bundle kept so its entries are echoed back to the caller in the result bundle.
     */
    private var initialArgs: Bundle? = null

    init {
        positiveText = deskCommonUtil.getString(context, R.string.DeskPortal_Options_ok)
        negativeText = deskCommonUtil.getString(context, R.string.DeskPortal_Options_cancel)
    }

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {

        items.forEach { item ->

            when (item.key) {
                ZPlatformAlertDialog.TITLE.key,"dialogTitle"-> {
                    // The title item is unhidden only for a non-empty title; a null or empty title
                    // leaves its hide flag unchanged.
                    if(title?.isNotEmpty() == true) {
                        item.hide = false
                        item.setData(title)
                    }
                }
                ZPlatformAlertDialog.MESSAGE.key, "dialogMessage"-> {
                    item.setData(message)
                }
                ZPlatformAlertDialog.NEGATIVE_BUTTON.key, "zpCancel" -> {
                    item.setData(negativeText)
                }
                ZPlatformAlertDialog.POSITIVE_BUTTON.key, "zpOk"-> {
                    item.setData(positiveText)
                }
            }

        }

        return items
    }

    override fun doPerform(actionKey: String, data:ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        val resultBundle = Bundle()
        // Launch arguments are copied first, so the caller gets its own keys back and the alertRes
        // written next replaces any alertRes key they contained.
        initialArgs?.let { resultBundle.putAll(it) }
        // Any other action key adds no alertRes, yet the dialog still finishes below with only the
        // copied arguments.
        when(actionKey){
            ZPlatformAlertDialog.POSITIVE_BUTTON.key, "zpOkClick" -> resultBundle.putString("alertRes", "zdp_alert_ok")
            ZPlatformAlertDialog.NEGATIVE_BUTTON.key, "zpCancelClick" -> resultBundle.putString("alertRes", "zdp_alert_cancel")
        }
        navHandler?.setResultAndFinish(
            requestKey = reqKey,
            data = resultBundle,
        )
    }

    override fun getZPlatformHeaderData(
        onHeaderSuccess: (ZPlatformContentPatternData?) -> Unit,
        onFail: (ZPUIStateType) -> Unit
    ) {
        // A fixed placeholder header is always reported, so the screen never depends on fetched
        // data.
        onHeaderSuccess(ZPlatformContentPatternData("1", "data"))
    }

    override fun initialize(
        zpLaunchData: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPUIStateType) -> Unit,
        detailUIHandler: ZPlatformOnDetailUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(zpLaunchData, onSuccess, onFail, detailUIHandler, navigationHandler)
        initialArgs = zpLaunchData
        zpLaunchData?.also {
            title = it.getString("alertTitle")
            message = it.getString("alertMsg")
            // If the key is absent, the localized OK label set in init stays.
            positiveText = it.getString("alertPositiveButton") ?: positiveText
        }
        // The container is rendered before onSuccess so the items exist when bindItems runs.
        detailUIHandler.renderSegmentUI(ZPSegmentType.container)
        onSuccess()
    }
}
