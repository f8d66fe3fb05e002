/*
 * Shows a bottom-sheet pick list whose values are "::"-separated paths, and lets the user walk
 * down one level at a time before returning the chosen full path. initialize splits each incoming
 * path and builds two structures: a per-level tree in optionsTreeMap and a path-to-parts lookup in
 * valuesListMap. It then shows either the root level or the level holding the preselected value.
 * Clicking a value with children pushes it onto currentSelectedArray, raises nextIndex and swaps
 * allowedValues to its children; clicking a leaf maps the walked path back to its original string
 * and finishes with it. The nested BreadCrumbListBinder renders currentSelectedArray in the list
 * header and reports crumb clicks, which trim the path and re-show an earlier level.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.asap.asap_tickets.utils.TicketBinderUtil
import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Values ending in ':' are leaves in the tree; that marker is stripped before any value is shown
 * or returned.
 */
class AddTicketNestedPickListBinder(var con: Context) : ZDPBottomSheetPickListBinder(con) {

    // Level of the nested values that is currently shown
    private var nextIndex = 0

    /*
    * optionsTree - It has picklist values in a hierarchical relationship
    * for example -> for a input 'Grandparent::Parent::me' this tree map response 3 maps are,
    * map0 {'Grandparent' -> [Grandparent] }
    * map1 {'Grandparent' -> [Parent] }
    * map2 {'Parent' -> [me:]}
    * */
    private var optionsTreeMap = LinkedHashMap<Int, LinkedHashMap<String, ArrayList<String>>>()
    /**
     * Parts of the preselected path from BUNDLE_KEY_SELECTED_ID, e.g. "A::B" gives ["A","B"]; used
     * to decide which row gets the tick and whether hasSelectedValue still holds.
     */
    private var selectedValuesArr = arrayListOf<String>()
    /**
     * Maps each original path string to its split parts, so a leaf click can find the string whose
     * parts equal the walked breadcrumb path.
     */
    private var valuesListMap = HashMap<String, ArrayList<String>>()
    /**
     * Crumb click callback; position is the crumb index, where 0 is the screen title, and clicking
     * the last crumb does nothing since that level is already shown.
     */
    private val breadCrumbListDataBridge = BreadCrumbListBinder(context) { position ->
        if (position < (currentSelectedArray.size - 1)) {
            var updaingVal: String? = null
            /*
            * Whenever a value from the previous nested Lists is chosen now the screen should be updated to the values of previously chosen nested lists
            * Removing all the items from currentSelectedArray and New Values will be appended again based on the current selection
            * */
            if (position == 0) {
                // Title crumb: clear the whole path and go back to the root level.
                nextIndex = 1
                currentSelectedArray.clear()
            } else {
                nextIndex = position + 1
                updaingVal = currentSelectedArray[position]
                // Keeps crumbs 0..position; e.g. [title,"A","B"] with position 1 sets nextIndex to
                // 2 and leaves [title,"A"], whose children are then shown.
                currentSelectedArray.removeAll(currentSelectedArray.subList(nextIndex, currentSelectedArray.size).toSet())
            }
            // The tick stays valid only if the crumb now ending the path equals the preselected
            // value at the same depth; at the root it is always allowed.
            hasSelectedValue =
                if (nextIndex == 1) true else ((selectedValuesArr.size >= nextIndex - 1) && (selectedValuesArr[nextIndex - 2] == updaingVal))
            checkAndChangeValues(updaingVal)
            uiHandler?.refresh()
        }
    }
    /**
     * Breadcrumb path: screen title first, then each nested value walked into;
     * BreadCrumbListBinder holds this same list object after updateBreadCrumbItems.
     */
    private val currentSelectedArray = arrayListOf<String>()
    /**
     * Becomes false once navigation leaves the preselected path, which turns off the tick in
     * isSelected.
     */
    private var hasSelectedValue = true

    /**
     * Row text drops the leaf ':' marker and is trimmed; the arrow icon is hidden unless the row's
     * value is a parent key at the next tree level.
     */
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>,
    ): ArrayList<ZPlatformViewData> {
        val listValueRef = data.data as? String
        items.forEach { viewData ->
            when (viewData.key) {
                "zpItemLabel" -> listValueRef?.let { ref ->
                    /* Removing the trailing ':' that marks a leaf value */
                    viewData.setData(
                        (
                            if (ref.last() == ':') {
                                ref.substring(0, ref.length - 1)
                            } else ref
                            ).trim(),
                    )
                }
                "zpTickIcon" -> viewData.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, com.zoho.desk.asap.common.R.drawable.zdp_ic_select),
                ).setHide(false)
                "zpNestedIcon" -> viewData.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_right),
                ).setHide(!hasNested(listValueRef))
            }
        }
        return items
    }

    override fun doPerform(
        actionKey: String,
        data: ZPlatformPatternData?,
    ) {
        when (actionKey) {
            "onItemClick", "selectLookupItem" -> {
                val valueUnderClicked = (data as? ZPlatformContentPatternData)?.data as? String
                valueUnderClicked?.let {
                    if (hasNested(it)) {
                        // Checked before nextIndex rises: the clicked value must match the
                        // preselected part at the depth being left, e.g. preselected ["A","B"] and
                        // clicking "A" at level 1 compares index 0.
                        hasSelectedValue = (selectedValuesArr.size >= nextIndex) && selectedValuesArr[nextIndex - 1] == it
                        if (currentSelectedArray.isEmpty()) {
                            currentSelectedArray.add(screenTitle)   // Adding the screen title as the first breadcrumb item
                        }
                        currentSelectedArray.add(valueUnderClicked)
                        nextIndex++
                        uiHandler?.setExpanded(true)
                        checkAndChangeValues(valueUnderClicked)
                        uiHandler?.refresh()
                    } else {
                        val bundle = Bundle()
                        // A leaf clicked at the root level has no walked path, so its own text
                        // minus ':' is returned.
                        if (currentSelectedArray.isEmpty()) {
                            bundle.putString(
                                ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL,
                                if (it.last() == ':') {
                                    it.substring(0, it.length - 1)
                                } else it,
                            )
                        } else {
                            currentSelectedArray.add(
                                if (it.last() == ':') {
                                    it.substring(0, it.length - 1)
                                } else it,
                            )
                            // Drops the title so the list holds path parts only; e.g.
                            // [title,"A","B"] gives ["A","B"], which equals the parts stored for
                            // the key "A::B" in valuesListMap.
                            val selectedId = currentSelectedArray.subList(1, currentSelectedArray.size)
                            for (key in valuesListMap.keys) {
                                if (valuesListMap[key] == selectedId) {
                                    bundle.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL, key)
                                }
                            }
                        }
                        // Result goes back under reqKey; if no valuesListMap entry matched, the
                        // bundle carries no selected value.
                        navHandler?.setResultAndFinish(reqKey, bundle)
                    }
                }
            }
            else -> super.doPerform(actionKey, data)
        }
    }

    override fun isSelected(key: String): Boolean {
        // Ticks a row only when the shown level is the deepest level of the preselected path and
        // the row (without ':') equals its last part; e.g. ["A","B"] ticks "B:" only while
        // nextIndex is 2.
        return hasSelectedValue && (nextIndex == selectedValuesArr.size && (selectedValuesArr[nextIndex - 1] == (if (key.last() == ':') key.substring(0, key.length - 1) else key)))
    }

    /*
    * In Nested multi-Level picklist when a value clicked it should show only the nested values in the next Level
    * At the first level the root values are shown
    * */
    private fun checkAndChangeValues(key: String?) {
        // Roots are the level-0 keys; deeper levels are the children stored under key at level
        // nextIndex-1. Every value maps to itself in allowedValues, and search is offered only
        // above five values. The header segment is refreshed only once bindItems has captured the
        // breadcrumb view.
        var mapValue = HashMap<String, String>()
        if (nextIndex == 1) {
            mapValue = ((optionsTreeMap.ifEmpty { null })?.get(0)?.keys?.associateWith { it } as HashMap<String, String>?) ?: hashMapOf()
        } else {
            key?.let {
                mapValue = ((optionsTreeMap[nextIndex - 1]?.get(it)?.associateWith { it } as HashMap<String, String>?) ?: hashMapOf())
            }
        }
        breadCrumbListDataBridge.updateBreadCrumbItems(currentSelectedArray)
        breadCrumbListView?.let { listView ->
            uiHandler?.updateSegmentItemUI(
                ZPlatformUIProtoConstants.ZPSegmentType.listHeader,
                listView,
            )
        }
        allowedValues = mapValue
        needSearch = allowedValues.size > 5
    }

    /*
    * This is most important method that builds the tree map (optionsTreeMap) based on recursive-children relationship from the user provided string
    * In singe nested level list - Multi-level picklist items have a default parent node as the root node.
    * eg: tech::electrical, tech::Sw    ->  Root node as tech ,“tech” is not a separate value but just a parent node
    * */
    private fun checkAndPopulateOptionsTreeMap(
        index: Int,     //index -> index in the linear time array scaned
        parentStr: String,
        childStr: String,
        isLeaf: Boolean,
    ) {
        // At level 0 a path's first part is stored as both parent and child; a single-part path
        // gets ':' on both, so "X" gives map0 {"X:" -> ["X:"]} and stays apart from a root "X"
        // that has children. A leaf child gets ':', so "A::B" and "A::B::C" leave "B:" and "B" as
        // distinct entries under "A". Duplicate children are not added twice.
        var strToAddParent = parentStr
        var strToAddChild = childStr
        if (index == 0 && parentStr == childStr && isLeaf) {
            strToAddParent += ":"
        }

        var mapInd = optionsTreeMap[index] ?: LinkedHashMap()
        var arr = mapInd[strToAddParent] ?: ArrayList()
        if (isLeaf) {
            strToAddChild += ":"
        }
        if (!arr.contains(strToAddChild)) { // For eg repeated Parent can have multiple children and Child can have multiple grandchildren
            arr.add(strToAddChild)
        }
        // An existing map or list was already changed in place; these lines only insert newly
        // created ones.
        mapInd[strToAddParent] = mapInd[strToAddParent] ?: arr
        optionsTreeMap[index] = optionsTreeMap[index] ?: mapInd
    }

    // Returns whether the value has nested level or not
    private fun hasNested(key: String?): Boolean {
        // A value has children when it is a parent key one level deeper than the level now shown;
        // leaf entries carry ':' and so never match.
        val mapInd = optionsTreeMap[nextIndex] ?: return false
        return key?.let { mapInd.containsKey(it) } ?: false
    }

    // This will split the given nested string (eg: Grandparent::Parent::me) into key and its children
    private fun splitTheValues(value: String) {
        // Each consecutive pair of parts becomes a parent-child entry at that pair's depth, e.g.
        // "A::B::C" adds (0,A,A), (1,A,B) and (2,B,C:), the last marked as a leaf.
        val arrayForValue = TicketBinderUtil.getInstance(context).removeEmptyStrings(value.split("::"))
        valuesListMap[value] = arrayForValue
        if (arrayForValue.size >= 1) {
            val parentStr = arrayForValue[0]
            var childStr = arrayForValue[0]
            checkAndPopulateOptionsTreeMap(0, parentStr, childStr, arrayForValue.size == 1)
            for (ind in 1 until arrayForValue.size) {
                val parentStr = childStr
                childStr = arrayForValue[ind]
                checkAndPopulateOptionsTreeMap(ind, parentStr, childStr, arrayForValue.size == (ind + 1))
            }
        }
    }

    /**
     * Header view holding the breadcrumb list; null until bindItems runs.
     */
    private var breadCrumbListView: ZPlatformViewData? = null

    override fun bindItems(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>,
    ): ArrayList<ZPlatformViewData> {
        items.forEach { viewData ->
            if (viewData.key == "breadCrumbsList") {
                breadCrumbListView = viewData
                // Crumb clicks from this header list reach the callback given to
                // breadCrumbListDataBridge.
                viewData.setListDataBridge(breadCrumbListDataBridge)
            }
        }
        return items
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler,
    ) {
        // On recreation the arguments are not parsed again and the fields already held by this
        // binder are used as they are.
        val screenIsRecreated = bottomSheetUIHandler.getSavedInstanceState() != null
        if (!screenIsRecreated) {
            val selId = arguments?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID) ?: ""
            selectedValuesArr = TicketBinderUtil.getInstance(context).removeEmptyStrings(selId.split("::"))
        }
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            bottomSheetUIHandler,
            navigationHandler,
        )
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listHeader)
        if (!screenIsRecreated) {
            nextIndex = 1
            // pickListData values are the path strings; keys are ignored and null values skipped.
            arguments?.let { bundle ->
                (
                    bundle.getSerializable(
                        "pickListData",
                    )
                    )?.let {
                        (it as HashMap<String, String?>).keys.forEach { key ->
                            val valueMap = it[key]
                            valueMap?.let { mapValue ->
                                splitTheValues(mapValue)
                            }
                        }
                    }
            }
            // A preselected path "A::B::C" opens at level 3 with crumbs [title,"A","B"] and the
            // children of "B"; a single-part or empty selection opens at the roots.
            if (selectedValuesArr.size > 1) {
                currentSelectedArray.clear()
                currentSelectedArray.add(screenTitle)   // Adding the screen title as the first breadcrumb item
                currentSelectedArray.addAll(selectedValuesArr.subList(0, selectedValuesArr.size - 1))
                nextIndex = selectedValuesArr.size
                checkAndChangeValues(selectedValuesArr[selectedValuesArr.size - 2])
            } else {
                checkAndChangeValues(null)
            }
        } else {
            // Shows the children of the last crumb, or the roots when the path holds only the
            // title or nothing.
            var lastItemOfSelectedArr: String? = null
            if (currentSelectedArray.size > 1) {
                lastItemOfSelectedArr = currentSelectedArray[currentSelectedArray.size - 1]
            }
            checkAndChangeValues(lastItemOfSelectedArr)
        }
    }

    /**
     * Renders each breadcrumb as a row whose uniqueId is its index, and passes that index to
     * onBreadCrumbClick when tapped.
     */
    class BreadCrumbListBinder(c: Context, val onBreadCrumbClick: (Int) -> Unit) : ZDPortalListBinder(c) {
        var breadCrumbItems: ArrayList<String> = arrayListOf()
        override fun bindListItem(
            data: ZPlatformContentPatternData,
            items: ArrayList<ZPlatformViewData>,
        ): ArrayList<ZPlatformViewData> {
            val listValueRef = data.data as? String
            items.forEach { viewData ->
                when (viewData.key) {
                    "breadCrumbLabel" -> viewData.setData(
                        (
                            if ((listValueRef ?: "").last() == ':') {
                                (listValueRef ?: "").substring(0, (listValueRef ?: "").length - 1)
                            } else {
                                listValueRef ?: ""
                            }
                            ).trim(),
                    )
                    "breadCrumbIcon" -> viewData.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_right),
                    )
                }
            }
            return items
        }

        fun updateBreadCrumbItems(updatedList: ArrayList<String>) {
            // Stores the given list itself, not a copy, so later changes to it appear on the next
            // refresh.
            breadCrumbItems = updatedList
            uiHandler?.refresh()
        }

        override fun doPerform(
            actionKey: String,
            data: ZPlatformPatternData?,
        ) {
            super.doPerform(actionKey, data)
            if (actionKey == "breadCurmbClick") {
                // A missing id falls back to 0, which the outer callback treats as the title
                // crumb.
                onBreadCrumbClick(data?.uniqueId?.toInt() ?: 0)
            }
        }

        override fun getZPlatformListData(
            onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
            onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
            searchKey: String?,
            canSortItems: Boolean,
        ) {
            val listItems = arrayListOf<ZPlatformContentPatternData>()
            breadCrumbItems.forEachIndexed { index, item ->
                listItems.add(ZPlatformContentPatternData(index.toString(), item))
            }
            onListSuccess(listItems)
        }

        override fun initialize(
            bundle: Bundle?,
            onSuccess: () -> Unit,
            onFail: (error: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
            listUIHandler: ZPlatformOnListUIHandler,
            navigationHandler: ZPlatformOnNavigationHandler,
        ) {
            onSuccess()
        }
    }
}
