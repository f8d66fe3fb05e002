/*
 * Chip-list binder for article tags. Tapping a tag stores it as selectedTag and starts navigation
 * with the bundle for that action. That bundle gains the tag, the side-menu flag and the category
 * id only when a tag is selected.
 */
package com.zoho.desk.asap.kb.databinders

import android.content.Context
import android.os.Bundle

import com.zoho.desk.asap.common.databinders.ZDPChipListBaseBinder
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

class TagsChipBinder(
    c: Context,
    private val categoryId: String?,
    dataList: List<String>?
) : ZDPChipListBaseBinder(c, dataList) {

    override fun getBundle(actionKey: String): Bundle {
        val bundle = super.getBundle(actionKey)

        // This is copied to a local val so that the null check smart-casts it to a non-null
        // String.
        val selectedTag = selectedTag
        if (selectedTag != null) {
            bundle.putString("selectedTag", selectedTag)
            bundle.putBoolean("isHideSideMenu", isHideSideMenu)
            bundle.putString("categoryId", categoryId)
        }
        return bundle
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when (actionKey) {
            "zpTagClicked" -> {
                // data must be ZPlatformContentPatternData here, or the cast throws
                // ClassCastException.
                selectedTag = (data as ZPlatformContentPatternData).data as String?
                navHandler?.startNavigation(
                    ZPlatformNavigationData()
                        .add()
                        .passData(getBundle(actionKey))
                        .build()
                )
            }
        }
    }
}
