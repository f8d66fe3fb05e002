/*
 * Binds a chip list of string tags for one field. A clearCcChip action removes the chip from the
 * UI, drops its value from tags when its uniqueId is all digits, and reports the resulting list
 * with fieldId to tagsChangeListener. replaceTags swaps the tag contents and refreshes, and
 * bindListItem gives each chip's clear icon a close drawable.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.text.TextUtils
import com.zoho.desk.asap.common.databinders.ZDPChipListBaseBinder
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

class MultiSelectListBridge(
    c: Context,
    private var fieldId: String,
    tags: ArrayList<String>?,
    private var tagsChangeListener: ((String, List<String>) -> Unit)?
) : ZDPChipListBaseBinder(c, tags) {
    override fun doPerform(
        actionKey: String,
        data: ZPlatformPatternData?
    ) {
        // The base handling runs first for every action, and only clearCcChip adds behaviour here.
        super.doPerform(actionKey, data)
        when(actionKey){
            "clearCcChip" -> {
                (data as? ZPlatformContentPatternData)?.let {
                    uiHandler?.removeData(it)
                    // A chip whose uniqueId is not all digits leaves the UI only, and its value
                    // stays in tags.
                    if(TextUtils.isDigitsOnly(it.uniqueId)){
                        (tags as? ArrayList<String>)?.apply {
                            remove(it.data as? String)
                        }
                    }
                    (tags as? ArrayList<String>)?.let { tempTags ->
                        tagsChangeListener?.invoke(fieldId,tempTags)
                    }
                }
            }
        }

    }

    fun replaceTags(newTags: List<String>?){
        // A null newTags leaves tags as they were, but the UI is still refreshed.
        newTags?.let {newValues ->
            if(tags == null){
                tags = arrayListOf()
            }
            (tags as? ArrayList<String>)?.clear()
            (tags as? ArrayList<String>)?.addAll(newValues)
        }
        uiHandler?.refresh()
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        super.bindListItem(data, items)
        // Only the view keyed ccChipClearIcon gets the icon, and if there is no such view the
        // items pass through unchanged.
        items.find { it.key == "ccChipClearIcon" }?.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close)
        )

        return items
    }
}
