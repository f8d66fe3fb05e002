/*
 * Presents a bottom-sheet list of action menu entries and reports which one was picked. initialize
 * decodes the JSON array in the bundle's "menuData" string into actionFields and asks the UI
 * handler to render a list-item segment. getZPlatformListData turns each decoded field into a row,
 * bindListItem fills each row's icon, badge count and label, and doPerform answers "zpSelection"
 * by finishing with that row's id. The result key comes from the base class, so initialize must
 * run before any selection.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.os.Bundle
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

internal class ActionMenuDataBinder(var context: Context) : BaseBottomSheetDataBridge() {

    /**
     * Subclassing TypeToken keeps the generic element type at runtime, so Gson builds
     * ZDPActionField objects rather than untyped maps.
     */
    class ActionFieldListTypeToken : TypeToken<java.util.ArrayList<ZDPActionField>>()

    private var actionFields = ArrayList<ZDPActionField>()
    private var gson = Gson()

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        val item = data.data as? ZDPActionField
        items.forEach {
            when (it.key) {
                "zpitemicon" -> {
                    // Hidden when the item has no icon or the image could not be applied
                    item?.icon?.let { icon ->
                        it.setImageData(
                            placeHolderIcon = deskCommonUtil.getDrawable(context, icon.toInt())
                        )
                    } ?: run {
                        it.hide = true
                    }
                }
                "zpItemIconCount" -> {
                    // Also hidden when the row carries no ZDPActionField at all, because the safe
                    // call then yields null.
                    it.hide = item?.iconMessage == null
                    it.setData(item?.iconMessage)
                }
                "zpitemlabel" -> {
                    it.setData(item?.label)
                }
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        // Null when the action arrives without a content row, in which case the result bundle
        // carries a null selectedMenu.
        val item = (data as? ZPlatformContentPatternData)?.data as? ZDPActionField
        when (actionKey) {
            "zpSelection" -> {
                navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                    putString("selectedMenu", item?.id)
                })
            }
        }
    }

    override fun getZPlatformListData(
        onSuccess: (data: ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isRefresh: Boolean
    ) {
        val platformContentPatternData = arrayListOf<ZPlatformContentPatternData>()
        actionFields.forEach {
            // A field without an id gets an empty key, so several such rows share the same key.
            platformContentPatternData.add(ZPlatformContentPatternData(it.id ?: "", it))
        }
        // Rows are built from the already decoded fields, so onFail is never called and a refresh
        // returns the same rows.
        onSuccess(platformContentPatternData)
    }

    override fun initialize(
        data: Bundle?,
        onSuccess: () -> Unit,
        onFail: (state: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(data, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
        // Without "menuData" the previous list is kept; with it, the old entries are replaced by
        // the decoded array.
        data?.getString("menuData")?.apply {
            actionFields.clear()
            actionFields.addAll(gson.fromJson(this, ActionFieldListTypeToken().type))
        }
        onSuccess()
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        navHandler = navigationHandler
    }
}
