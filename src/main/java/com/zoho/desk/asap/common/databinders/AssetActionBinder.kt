/*
 * Offers a fixed three-entry menu of attachment sources (photos, camera, files) as a platform list
 * and turns a tap on an entry into a navigation request. getZPlatformListData supplies the
 * entries, bindListItem fills each row's icon and title from its AssetActionData payload, and
 * doPerform maps the entry key to a navigation key. initialize reports success at once because the
 * list needs no loading.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.AssetActionData
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * getTempFile is called only when the Camera entry is tapped, so the capture target Uri is
 * produced at that moment; a null result is passed on as it is.
 */
internal class AssetActionBinder(c: Context, val getTempFile: () -> Uri?): ZDPortalListBinder(c) {

    override fun getZPlatformListData(
        onListSuccess: ArrayList<ZPlatformContentPatternData>.() -> Unit,
        onFail: ZPlatformUIProtoConstants.ZPUIStateType.() -> Unit,
        searchText : String?,
        forceRefresh:Boolean
    ) {
        // Each entry uses the same string as its unique id and its AssetActionData key, and
        // doPerform switches on that key; the order here is the order shown.
        onListSuccess(
            arrayListOf(
                ZPlatformContentPatternData("Photo", AssetActionData("Photo", R.drawable.zdp_ic_action_image, R.string.DeskPortal_Attachment_photos)),
                ZPlatformContentPatternData("Camera", AssetActionData("Camera", R.drawable.zdp_ic_action_camera, R.string.DeskPortal_Options_camera)),
                ZPlatformContentPatternData("Files", AssetActionData("Files", R.drawable.zdp_ic_folder, R.string.DeskPortal_Attachment_files))
            )
        )
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        (data.getData() as? AssetActionData)?.let {
            items.forEach { viewData ->
                when(viewData.key) {
                    "zpAssetActionIcon" -> {
                        viewData.setImageData(null, deskCommonUtil.getDrawable(context, it.iconRes), null, null)
                    }

                    "zpAssetActionTitle" -> {
                        viewData.setData(deskCommonUtil.getString(context, it.titleRes), null, null)
                    }
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        (data as ZPlatformContentPatternData).let {
            val assetAction = it.getData() as AssetActionData
            // Only this action key starts navigation. The request key carries the entry key, such
            // as "Camera", so the result can be matched to the entry that started it; any other
            // entry key does nothing.
            if(actionKey == "zpAssertAction") {
                when(assetAction.key) {
                    "Files" -> navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(assetAction.key).setNavigationKey("startDocumentPickerAction").build())
                    "Photo" -> navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(assetAction.key).setNavigationKey("startImagePickerAction").build())
                    "Camera" -> navHandler?.startNavigation(ZPlatformNavigationData().setRequestKey(assetAction.key).setNavigationKey("startCameraPickerAction").setCameraIntentData(getTempFile()).build())
                }
            }
        }
    }

    override fun initialize(
        screenData: Bundle?,
        onSuccess: () -> Unit,
        onFail: ZPlatformUIProtoConstants.ZPUIStateType.() -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        // The parent call sets up the handlers first, including navHandler, which doPerform needs.
        super.initialize(screenData, onSuccess, onFail, listUIHandler, navigationHandler)
        onSuccess()
    }

}
