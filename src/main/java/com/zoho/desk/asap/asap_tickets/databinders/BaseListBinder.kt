/*
 * Shared base for list screens that can switch into a search mode from the top bar.
 * isSearchEnabled and searchString hold the search state. The "zpsearch" action turns search on
 * and shows the search segment. Edits to the search field update searchString, reset fromIdx to 1
 * and refresh the list. "backPress" or "clearSearch" leave search mode again. The top navigation
 * is rebuilt from isDataLoaded, searchAllowed and chooseTitle each time it is bound.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.content.Context
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.databinders.ZDPortalListBinder
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.ZPlatformDiffUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

abstract class BaseListBinder(c:Context) : ZDPortalListBinder(c, ZDPCommonConstants.SUBMIT_TICKET_ID) {

     var totalList = arrayListOf<ZPlatformContentPatternData>()
     /**
      * Until this is true, the menu, the language holder and the choose title stay hidden in the
      * top bar.
      */
     var isDataLoaded = false
     /**
      * Controls only whether the search icon is shown in the top navigation.
      */
     var searchAllowed= false
     var chooseTitle = ""
     /**
      * When set, coming back to this screen from the back stack closes it as well.
      */
     var needToCloseForm = false
     var c = c

    override fun bindSearch(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {

        // The edit field is filled from searchString, so reopening the search bar shows the last
        // query.
        items.forEach { data ->
            when(data.key) {
                "zpsearcheditfield" -> data.setData(searchString)
                "zpback" -> data.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_arrow_back))
                "zpclearicon" -> {
                    data.setImageData(placeHolderIcon = deskCommonUtil.getDrawable(context, R.drawable.zdp_ic_close))
                }
            }
        }
        return items
    }

    override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>): ArrayList<ZPlatformViewData> {

        super.bindTopNavigation(items)
        items.forEach { data ->
            when(data.key) {
                "zpMenu" -> {
                    data.setHide(isHideSideMenu || !(deskCommonUtil.isSideMenuEnabled()) || !isDataLoaded)
                }
                "zpsearchicon" -> data.setHide(!searchAllowed)
                "zpLanguageHolder" -> data.setHide(!(deskCommonUtil.isLangChooserEnabled(context) && isDataLoaded))
                "zpChooseTitle" -> data.setData(chooseTitle).setHide(!isDataLoaded)
            }
        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        when(actionKey) {
            "backPress" -> {
                // A back press while searching only closes the search and redraws the top bar, so
                // a second back press is needed to leave the screen.
                if(isSearchEnabled) {
                    isSearchEnabled = false
                    searchString = ""
                    uiHandler?.refresh()
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    return
                }
                navHandler?.onBackPressed()
                return
            }
            "clearSearch" -> {
                fromIdx = 1
                val searchQuery = searchString
                // With text such as "abc", the search segment stays open and the list refreshes.
                // With an empty field, the bar falls back to the top navigation and search mode
                // ends. searchString is emptied in both cases.
                val isAllTextCleared = searchQuery == null || searchQuery.isEmpty()

                if (isAllTextCleared) {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
                    isSearchEnabled = false
                }  else {
                    uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
                    uiHandler?.refresh()
                }

                searchString = ""
                return
            }
            "zpsearch" -> {
                isSearchEnabled = true
                uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.search)
            }
            else -> super.doPerform(actionKey, data)
        }

    }

    override fun getDiffUtil(): ZPlatformDiffUtil? {
        return object : ZPlatformDiffUtil() {
            /**
             * Both checks compare only uniqueId, so a row whose content changes but keeps its id
             * counts as unchanged. An empty old list makes every row count as new.
             */
            override fun isItemSame(i: Int, j: Int): Boolean = if(oldListData.isEmpty()) false else (oldListData[i] as ZPlatformContentPatternData).uniqueId == currentListData[j].uniqueId
            override fun isContentSame(i: Int, j: Int): Boolean = if(oldListData.isEmpty()) false else (oldListData[i] as ZPlatformContentPatternData).uniqueId == currentListData[j].uniqueId

        }
    }

    override fun onTextChange(recordId: String, fieldName: String, text: String?) {
        super.onTextChange(recordId, fieldName, text)

        when(fieldName) {
            "zpsearcheditfield" -> {
                // Null text is ignored. Each real edit restarts at index 1 before the refresh.
                if(text != null) {
                    fromIdx = 1
                    searchString = text
                    uiHandler?.refresh()
                }
            }
        }
    }

    override fun resumeFromBackStack() {
        super.resumeFromBackStack()
        if(needToCloseForm) {
            // This closes the screen instead of showing it again.
            navHandler?.onBackPressed()
        }
    }


}
