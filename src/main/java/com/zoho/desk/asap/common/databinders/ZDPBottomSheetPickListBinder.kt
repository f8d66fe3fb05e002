/*
 * Shows a string-keyed map from the arguments as a bottom-sheet pick list, filtered by a
 * case-insensitive search string, and returns the tapped entry's id and label to the caller
 * through the navigation handler. initialize reads the title, the map and the selected id from the
 * arguments, then asks for the top bar and list segments. getZPlatformListData builds one row per
 * map entry, moving the previous rows into oldListData so the diff util can compare old and new
 * lists. Search actions, text changes and collapsing the sheet change searchString and call
 * uiHandler.refresh, and getZPlatformListData reads searchString when it builds rows. Sheet state
 * is recorded only when a drag ends, and onExpanded uses it.
 */
package com.zoho.desk.asap.common.databinders

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.ZDPortalConfiguration
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Open so subclasses can override isSelected; everything else reads the shared fields below, which
 * the actions and callbacks change.
 */
open class ZDPBottomSheetPickListBinder(var context: Context):BaseBottomSheetDataBridge() {

    /**
     * True while the search segment is shown; backPress uses it to leave search instead of closing
     * the sheet.
     */
    var isSearchEnabled = false
    /**
     * Set in initialize only when the map has more than five entries; it hides or shows both
     * search icons in the top bar.
     */
    var needSearch = false
    var needDoneBtn = false
    /**
     * When true, collapsing the sheet closes it through onBackPressed instead of clearing the
     * search.
     */
    var needToCloseOnCollapse = false
    /**
     * Key is the row's uniqueId and value is its label; as a HashMap it gives rows no guaranteed
     * order.
     */
    var allowedValues : HashMap<String,String> = hashMapOf()
    var screenTitle = ""
    var currentSelectedId : String? = null
    /**
     * Null and empty both mean no filter; the code sets it to "" in some paths and to null on
     * collapse.
     */
    var searchString : String? = null

    /* error data */
    var noDataErrorRes = R.string.DeskPortal_Nodatamsg_general
    /**
     * Computed from context at construction, and set again in initialize because the no-match path
     * blanks it.
     */
    var noDataErrorDesc =
        deskCommonUtil.getString(context,R.string.DeskPortal_Nodatamsg_general)
    var serverErrorHeaderRes = R.string.DeskPortal_Errormsg_server_error_general
    var serverErrorDescRes = deskCommonUtil.getString(context,R.string.DeskPortal_errormsg_server_error_desc)
    var noDataErrorImg = R.drawable.zdp_ic_no_data
    var noDataErrorImgDark = R.drawable.zdp_ic_no_data_night

    var fromIdx = 1
    /**
     * Rows from the last load; with oldListData it is the pair that the diff util indexes into.
     */
    var currentListData = arrayListOf<ZPlatformContentPatternData>()
    var oldListData = arrayListOf<ZPlatformContentPatternData>()
    /**
     * Only changes after a drag, so settles without a drag leave the last dragged-to state in
     * place.
     */
    private var currentBottomSheetState = BottomSheetBehavior.STATE_COLLAPSED
    private var isSheetDragged = false

    override fun getDiffUtil(): ZPlatformDiffUtil {
        return object : ZPlatformDiffUtil() {
            override fun isContentSame(oldIndex: Int, newIndex: Int): Boolean {
                // Compares label and patternKey, so a row that gains or loses "selectedCell"
                // counts as changed even when its text is the same.
                return (oldListData[oldIndex].data as? String) == (currentListData[newIndex].data as? String)
                        && oldListData[oldIndex].patternKey == currentListData[newIndex].patternKey
            }

            override fun isItemSame(oldIndex: Int, newIndex: Int): Boolean {
                // With no previous rows, no item is treated as the same item.
                return if(oldListData.isEmpty()) false else oldListData[oldIndex].uniqueId == currentListData[newIndex].uniqueId
            }

        }
    }

    override fun doPerform(
        actionKey: String,
        data: ZPlatformPatternData?
    ) {
        when (actionKey) {
            "selectLookupItem",
            "onItemClick" -> {
                val itemData = data as ZPlatformContentPatternData
                val valueData = itemData.data as String
                // Result goes back under reqKey with the row's uniqueId as the selected id and its
                // label as the selected value.
                navHandler?.setResultAndFinish(reqKey,Bundle().also {
                    it.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID,itemData.uniqueId)
                    it.putString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_VAL,valueData)
                }) ?: return
            }

            "backPress" -> {
                // While searching, back clears the query and returns to the normal top bar instead
                // of closing the sheet.
                if (isSearchEnabled) {
                    isSearchEnabled = false
                    fromIdx = 1
                    searchString = ""
                    uiHandler?.refresh()
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar) ?:return
                }
                else navHandler?.onBackPressed() ?: return
            }
            "zpsearch" -> {
                isSearchEnabled = true
                uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search) ?:return
            }
            "clearSearch" -> {
                fromIdx = 1
                val uiHandler = uiHandler
                // With no text, the clear icon leaves search mode; with text, it only empties the
                // field and stays in search. For example, "ap" then clear gives an empty field,
                // and a second clear returns to the top bar.
                if (searchString.isNullOrEmpty()) {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    isSearchEnabled = false
                } else {
                    searchString = ""
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
                    uiHandler?.refresh()
                }
                // Both branches end with an empty query.
                searchString = ""
            }
            "onLanguageItemClick" -> {
                // The row's uniqueId is passed as the language, and the sheet then closes.
                data?.uniqueId?.let {
                    ZDPortalConfiguration.setLanguage(it)
                    navHandler?.onBackPressed()
                }
            }
            else -> {
            }
        }
    }

    override fun getZPlatformListData(
        onSuccess: (ArrayList<ZPlatformContentPatternData>?) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        isLoadMore: Boolean
    ) {
        val list = arrayListOf<ZPlatformContentPatternData>()
        val keyList = allowedValues.keys.toList()
        // Example: map {"a":"Apple","b":"Banana"} with searchString "AN" keeps only "b", because
        // contains ignores case; if currentSelectedId is "b", that row gets patternKey
        // "selectedCell".
        for (i in keyList.indices) {
            val key = keyList[i]
            val value = allowedValues[key]
            if (!TextUtils.isEmpty(searchString)) {
                // Entries with a null label are dropped only while a search is active.
                if (value == null || !value.contains(searchString!!, true)) continue
            }
            val keyV = if (isSelected(key)) "selectedCell" else null
            val platformData = ZPlatformContentPatternData(key, value, keyV)
            list.add(platformData)
        }
        // An empty result caused by a search switches the error to the search images and the
        // no-match message, clears both row lists, and reports noData instead of calling
        // onSuccess.
        if(list.isEmpty() && !searchString.isNullOrEmpty()){
            noDataErrorImg = R.drawable.zdp_ic_error_search
            noDataErrorImgDark = R.drawable.zdp_ic_error_search_night
            noDataErrorRes = R.string.DeskPortal_errormsg_no_matching_results
            noDataErrorDesc = ""
            uiHandler?.clearData()
            oldListData.clear()
            currentListData.clear()
            onFail(ZPlatformUIProtoConstants.ZPUIStateType.noData)
            return
        }

        // The previous rows are copied into oldListData first; currentListData is refilled only
        // after onSuccess returns.
        oldListData.clear()
        oldListData.addAll(currentListData)
        currentListData.clear()
        onSuccess(list)
        currentListData.addAll(list)
    }

    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The tick drawable is bound on every row; rows differ only by the patternKey chosen in
        // getZPlatformListData.
        val value = data.data as? String
        for (i in items) {
            when (i.key) {
                "zpItemLabel"-> i.setData(
                    value
                )
                "zpTickIcon" -> i.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_select),
                    null,
                    null
                )
                else -> {}
            }
        }
        return items
    }

    /**
     * The expanded and collapsed variants get the same title, search-icon visibility (needSearch)
     * and done visibility (needDoneBtn).
     */
    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        for (item in items) {
            when (item.key) {
                "zpscreentitle" -> item.setData(screenTitle)
                "zpsearchicon" -> {
                    item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search),
                        null,
                        null
                    )
                    item.setHide(!needSearch)
                }
                "zpdone" -> {
                    item.setData(
                        deskCommonUtil.getString(context,R.string.DeskPortal_Options_done)
                    )
                    item.setHide(!needDoneBtn)
                }
                "zpback" -> item.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back),
                    null,
                    null
                )

                "zpCollapsedStateSearchIcon" -> {
                    item.setImageData(
                        null,
                        deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search),
                        null,
                        null
                    )
                    item.setHide(!needSearch)
                }
                "zpScreenCollapsedStateTitle" -> item.setData(
                    screenTitle
                )

                "zpCollapsedStateDone" -> {
                    item.setData(
                        deskCommonUtil.getString(context, R.string.DeskPortal_Options_done)
                    )
                    item.setHide(!needDoneBtn)
                }
            }
        }
        return items
    }

    override fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {
        for (item in items) {
            when (item.key) {
                "zpsearcheditfield" -> item.setData(searchString)
                "zpdone" -> {
                    item.setData(
                        deskCommonUtil.getString(context,R.string.DeskPortal_Options_done)
                    )
                    item.setHide(!needDoneBtn)
                }
                "zpclearicon" -> item.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close),
                    null,
                    null
                )
                "zpback" -> item.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back),
                    null,
                    null
                )
                "zpCollapsedStateSearchIcon" -> item.setImageData(
                    null,
                    deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_action_search),
                    null,
                    null
                )
                "zpScreenCollapsedStateTitle" -> item.setData(
                    screenTitle
                )

            }
        }
        return items
    }

    override fun bindDataError(
        uiStateType: ZPlatformUIProtoConstants.ZPUIStateType,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        // The no-data title is formatted with searchString as its argument, and the image follows
        // the dark theme.
        return ZDPCommonUtil.getInstance(context).bindErrorData(
            uiStateType, items, serverErrorHeaderRes,
            serverErrorDescRes, deskCommonUtil.getString(context,noDataErrorRes,searchString), 0, 0, noDataErrorDesc, if (deskCommonUtil.isDarkTheme()) noDataErrorImgDark else noDataErrorImg
        )
    }

    override fun initialize(
        arguments: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(
            arguments,
            onSuccess,
            onFail,
            bottomSheetUIHandler,
            navigationHandler
        )

        // Restores the description that the no-match path in getZPlatformListData sets to "".
        noDataErrorDesc = deskCommonUtil.getString(context,R.string.DeskPortal_Nodatamsg_general)
        deskCommonUtil.getString(context,R.string.DeskPortal_errormsg_server_error_desc)
        arguments?.getString("screenTitle")?.let {
            screenTitle = it
        }
        // Example: six entries turn on needSearch and five do not.
        arguments?.getSerializable("pickListData")?.let { values ->
            allowedValues = (values as HashMap<String, String>)
            needSearch = allowedValues.size > 5
        }
        arguments?.getString(ZDPCommonConstants.BUNDLE_KEY_SELECTED_ID)?.let { s->
            currentSelectedId = s
        }
        // The top bar is requested before the list segment.
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        bottomSheetUIHandler.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
    }

    override fun onExpanded() {
        super.onExpanded()
        val orientation = context.resources.configuration.orientation
        // Expands when the device is in landscape, or when the last drag ended with the sheet
        // expanded.
        uiHandler?.setExpanded(orientation == Configuration.ORIENTATION_LANDSCAPE || currentBottomSheetState == BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onStateChanged(newState: Int) {
        super.onStateChanged(newState)
        // Records newState only if a drag came just before it, then clears the drag flag.
        val checkState = fun() {
            if (isSheetDragged) {
                currentBottomSheetState = newState
                isSheetDragged = false
            }
        }

        when (newState) {
            BottomSheetBehavior.STATE_DRAGGING -> isSheetDragged = true
            BottomSheetBehavior.STATE_EXPANDED -> checkState()
            BottomSheetBehavior.STATE_COLLAPSED -> {
                checkState()
                // If needToCloseOnCollapse is false, collapsing with an active query ends the
                // search and shows the top bar again.
                if (needToCloseOnCollapse) {
                    navHandler?.onBackPressed()
                } else if (!searchString.isNullOrEmpty()) {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    isSearchEnabled = false
                    fromIdx = 1
                    searchString = null
                    uiHandler?.refresh()
                }

            }
        }
    }

    override fun onTextChange(
        recordId: String,
        fieldName: String,
        changedText: String?
    ) {
        super.onTextChange(recordId, fieldName, changedText)
        // Skips a refresh when an empty field reports empty text again.
        if (searchString.isNullOrEmpty() && changedText == "") return
        // A null changedText changes nothing; any other text, empty included, becomes the query
        // and triggers a refresh.
        changedText?.let {
            fromIdx = 1
            searchString = it
            uiHandler?.refresh() ?: return
        } ?: return
    }

    /**
     * Rows whose key equals currentSelectedId get the "selectedCell" pattern; subclasses can
     * override this test.
     */
    open fun isSelected(key: String): Boolean{
        return key == currentSelectedId
    }
}
