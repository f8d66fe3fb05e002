/*
 * Drives a multi-select bottom-sheet pick list. Comma-separated ids from the arguments seed a
 * selection list, each tap on a row toggles its value in that list and redraws only that row, and
 * the done action returns the list to the caller. isSelected is overridden to read the same list,
 * so rows the base binder marks follow it. initialize has to run first, since it turns on the done
 * button and loads the starting selection.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTicketMultiSelectBottomSheetBinder(var con: Context) : ZDPBottomSheetPickListBinder(con) {

    /**
     * Holds the selected row data strings; duplicates in the input stay, and remove drops only the
     * first match.
     */
    private val selectedItemsList = ArrayList<String>()

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        needDoneBtn = true
        // An empty string is skipped so it does not become one blank entry; "a,b" gives ["a",
        // "b"].
        arguments?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let { id ->
            if (id.length > 0) {
                selectedItemsList.addAll(id.split(","))
            }
        }
        super.initialize(arguments, onSuccess, onFail, bottomSheetUIHandler, navigationHandler)
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when (actionKey) {
            "selectLookupItem" -> {
                (data as? ZPlatformContentPatternData)?.let { contentData ->
                    oldListData.clear()
                    oldListData.addAll(currentListData)
                    // The row is found by equal data; when none matches, indexOf gives -1 and the
                    // index is clamped to 0, so the first row is replaced.
                    val index = currentListData.indexOf(currentListData.firstOrNull { listItem ->
                        listItem.data == contentData.data
                    }).let { idx ->
                        if (idx < 0) 0 else idx
                    }
                    // A fresh object is built so the row kept in oldListData keeps its previous
                    // patternKey.
                    val newData = ZPlatformContentPatternData(
                        contentData.uniqueId,
                        contentData.data,
                        contentData.patternKey,
                        contentData.section
                    )
                    (contentData.data as? String)?.let {
                        // Toggles membership; data that is not a String keeps the copied
                        // patternKey and leaves the list unchanged.
                        if (selectedItemsList.contains(it)) {
                            newData.patternKey = null
                            selectedItemsList.remove(it)
                        } else {
                            newData.patternKey =
                                "selectedCell"
                            selectedItemsList.add(it)
                        }
                    }
                    // The updated row takes the same position, and only that index is redrawn.
                    currentListData.removeAt(index)
                    currentListData.add(
                        index,
                        newData
                    )
                    uiHandler?.updateData(
                        newData, index
                    )
                }!!
            }

            "doneSelection" -> {
                // The selection goes back under reqKey as the "selectedValues" string list.
                navHandler?.setResultAndFinish(reqKey, Bundle().apply {
                    putStringArrayList("selectedValues", selectedItemsList)
                })
            }

            else -> super.doPerform(actionKey, data)
        }
    }

    /**
     * Membership is an exact string match against the current selection.
     */
    override fun isSelected(key: String): Boolean {
        return selectedItemsList.contains(key)
    }
}
