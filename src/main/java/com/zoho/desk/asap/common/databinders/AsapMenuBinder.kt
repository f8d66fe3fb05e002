/*
 * Builds the side menu list and handles taps on its items, switching the app between modules.
 * getZPlatformListData lays out a header row and then one row per sideMenuMap entry, and
 * bindListItem fills each row's label, tick and icon from that row's data. initialize must run
 * first: it loads sideMenuMap, applies the starting module from the bundle once, and subscribes to
 * the result keys that onResultData handles. doPerform and onResultData both update
 * zdpCommonUtil.currentSelectedModule and previousModuleId, and toggleCommunityCategory parks or
 * restores the community category ids as the selected module changes.
 */
package com.zoho.desk.asap.common.databinders

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.zoho.desk.asap.common.R
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AsapMenuBinder(context: Context) : ZDPortalListBinder(context) {
    /**
     * Ordered map from module id to an icon resource and a label; its iteration order is the order
     * of the menu rows. While it is null, only the header row is listed.
     */
    var sideMenuMap: LinkedHashMap<String, Pair<Int, String>>? = null
    /**
     * Set from "reqCommunityCategId" results and sent on through getBundle when a topic is added.
     */
    var communityCategId: String? = null
    var communitySubCategoryId: String? = null
    /**
     * Hold the community ids while a module other than community is selected.
     */
    var savedCommunityCategId: String? = null
    var savedCommunitySubCategId: String? = null
    /**
     * Module that was selected before the last switch; it is swapped back in when a screen resumes
     * from the back stack.
     */
    var previousModuleId: String? = null
    /**
     * Lets the bundle's "currentModuleId" apply only on the first initialize, so later initializes
     * keep any selection made since then.
     */
    var firstInitialize = true
    override fun bindListItem(
        data: ZPlatformContentPatternData,
        items: ArrayList<ZPlatformViewData>
    ): ArrayList<ZPlatformViewData> {
        var itemIcon: Int? = null
        var label = ""
        // Menu rows carry a Pair of icon and label. Other data, such as the header's app label, is
        // shown through its string form and leaves itemIcon null.
        if (data.getData() is Pair<*, *>) {
            val pair = data.getData() as Pair<Int, String>
            label = pair.second

            itemIcon = pair.first
        } else {
            label =  data.getData().toString()
        }
        items.forEach {
            when (it.key) {
                "zpItemLabel" -> {
                    it.setData(label)
                }
                "zpTickIcon" -> {
                    val tickDrawable =
                        deskCommonUtil.getDrawable(context,R.drawable.zdp_ic_select)
                    it.setImageData("", tickDrawable)
                }
                "cardIcon" -> {
                    // With no icon, the card icon view is left untouched.
                    itemIcon?.let { icon ->
                        it.setImageData("", deskCommonUtil.getDrawable(context, icon))
                    }
                }
            }

        }
        return items
    }

    override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
        super.doPerform(actionKey, data)
        if (actionKey == "onASAPMenuItemClick") {
            // Tapping the module that is already selected only closes the menu with a back press,
            // with no navigation and no refresh.
            if (zdpCommonUtil.currentSelectedModule == data?.getUniqueId()) {
                navHandler?.onBackPressed()
                return
            }
            try {
                when (data?.getUniqueId()) {
                    // Each module switch stores the old module in previousModuleId before
                    // replacing it, then finishes the current screen and opens that module's
                    // screen.
                    ZDPCommonConstants.KB_ID -> {
                        previousModuleId = zdpCommonUtil.currentSelectedModule
                        zdpCommonUtil.currentSelectedModule = ZDPCommonConstants.KB_ID
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().add().finishCurrentScreen()
                                .setNavigationKey("kbCategoryListScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.TICKETS_ID -> {
                        previousModuleId = zdpCommonUtil.currentSelectedModule
                        zdpCommonUtil.currentSelectedModule = ZDPCommonConstants.TICKETS_ID
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().add().finishCurrentScreen()
                                .setNavigationKey("ticketDashboardScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.COMMUNITY_ID -> {
                        previousModuleId = zdpCommonUtil.currentSelectedModule
                        zdpCommonUtil.currentSelectedModule = ZDPCommonConstants.COMMUNITY_ID
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().add().finishCurrentScreen()
                                .setNavigationKey("communityCategoryListParentScreen")
                                .build()
                        )
                    }
                    ZDPCommonConstants.SUBMIT_TICKET_ID -> {
                        // When getFormToLoad gives a department and layout, the property editor
                        // opens directly and the selected module stays as it was. Otherwise submit
                        // ticket becomes the selected module and the department picker opens with
                        // the base bundle only.
                        deskCommonUtil.getFormToLoad()?.let {
                            navHandler?.startNavigation(
                                ZPlatformNavigationData().add().setRequestKey(actionKey)
                                    .finishCurrentScreen()
                                    .passData(getBundle(data!!.getUniqueId()))
                                    .setNavigationKey("ticketPropertyEditorScreen")
                                    .build()
                            )
                        }?: run {
                            previousModuleId = zdpCommonUtil.currentSelectedModule
                            zdpCommonUtil.currentSelectedModule = ZDPCommonConstants.SUBMIT_TICKET_ID
                            navHandler?.startNavigation(
                                ZPlatformNavigationData().add().setRequestKey(actionKey)
                                    .finishCurrentScreen()
                                    .passData(getBundle(actionKey))
                                    .setNavigationKey("ticketDepartmentScreen")
                                    .build()
                            )
                        }
                    }
                    // The selected module does not change here; getBundle adds the current
                    // community category ids.
                    ZDPCommonConstants.ADD_TOPIC_ID -> {
                        navHandler?.startNavigation(
                            ZPlatformNavigationData().add().passData(getBundle(data!!.getUniqueId())).finishCurrentScreen()
                                .setNavigationKey("communityTopicEditorScreen")
                                .build()
                        )
                    }
                    // The chat entries start a chat only through an Activity context, and they
                    // leave the selected module unchanged.
                    ZDPCommonConstants.LIVE_CHAT_ID -> {
                        (context as? Activity)?.let { activity ->
                            zdpCommonUtil.checkAndStartChat(activity)
                        }
                    }
                    ZDPCommonConstants.GC_ID -> {
                        (context as Activity?)?.let { activity ->
                            deskCommonUtil.getGcInterface()?.startChat(activity)
                        }
                    }

                }
                // Runs after every branch, so the community ids match the module now selected; the
                // refresh then reloads the list so the selectedCell marker moves.
                toggleCommunityCategory()
                uiHandler?.refresh()
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Adds extras on top of the base bundle for two keys: community ids for adding a topic, and
     * department and layout ids for submitting a ticket. Any other key gets the base bundle
     * unchanged.
     */
    override fun getBundle(actionKey: String): Bundle {
       return super.getBundle(actionKey).apply {
            if (actionKey == ZDPCommonConstants.ADD_TOPIC_ID) {
                communityCategId?.let { putString("communityCategId", it) }
                communitySubCategoryId?.let {
                    putString(
                        "communitySubCategoryId",
                        it
                    )
                }
            }else if (actionKey == ZDPCommonConstants.SUBMIT_TICKET_ID) {
                deskCommonUtil.getFormToLoad()?.let {
                    putString("departmentId", it.first)
                    putString("layoutId", it.second)
                }
            }
        }
    }


    override fun getZPlatformListData(
        onListSuccess: (ArrayList<ZPlatformContentPatternData>) -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        key: String?,
        isRefresh: Boolean
    ) {
        // Cleared first so that each load or refresh rebuilds the rows instead of appending
        // duplicates.
        currentListData.clear()
        currentListData.add(
            ZPlatformContentPatternData(
                "11101",
                ZDPCommonUtil.getInstance(context).getAppLabel(context),
                "headerCell"
            )
        )

        // Example: if currentSelectedModule equals TICKETS_ID, the tickets row gets "selectedCell"
        // and every other row gets "defaultCell".
        sideMenuMap?.forEach {
                currentListData.add(
                    ZPlatformContentPatternData(
                        it.key,
                        it.value,  if(zdpCommonUtil.currentSelectedModule == it.key)
                            "selectedCell"
                        else "defaultCell"))
        }
        // This load always succeeds; onFail is not called.
        onListSuccess.invoke(currentListData)
    }

    // Keeps the community category selection aside while another module is selected and restores it on return
    private fun toggleCommunityCategory() {
        // Example: community is selected with category "A". Switching to KB saves "A" and clears
        // the live ids. Going back to community restores "A" and clears the saved ids. If a
        // category was set in the meantime, it is kept and the saved one stays unused.
        if (zdpCommonUtil.currentSelectedModule != ZDPCommonConstants.COMMUNITY_ID) {
            communityCategId?.let {
                savedCommunityCategId = it
                savedCommunitySubCategId = communitySubCategoryId
                communityCategId = null
                communitySubCategoryId = null
            }
        } else {
            if (communityCategId == null) {
                savedCommunityCategId?.let {
                    communityCategId = it
                    communitySubCategoryId = savedCommunitySubCategId
                    savedCommunityCategId = null
                    savedCommunitySubCategId = null
                }
            }
        }
    }

    override fun initialize(
        bundle: Bundle?,
        onSuccess: () -> Unit,
        onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
        listUIHandler: ZPlatformOnListUIHandler,
        navigationHandler: ZPlatformOnNavigationHandler
    ) {
        super.initialize(bundle, onSuccess, onFail, listUIHandler, navigationHandler)
        // Reloaded on every initialize, so changes to the side menu configuration show up.
        sideMenuMap = zdpCommonUtil.getMapForSideMenu()
        if (firstInitialize) {
            bundle?.let {
                it.getString("currentModuleId")?.let { moduleId ->
                    zdpCommonUtil.currentSelectedModule = moduleId
                }
            }
            firstInitialize = false
        }
        // "reqKeySideMenu" and "regKeySideMenu" are separate keys; onResultData handles each of
        // them in its own branch.
        navHandler?.subscribeForResult("reqKeySideMenu")
        navHandler?.subscribeForResult("reqCommunityCategId")
        uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.listItem)
        navHandler?.subscribeForResult("regKeySideMenu")
    }

    override fun onResultData(requestKey: String, bundle: Bundle?) {
        when (requestKey) {
            "regKeySideMenu" -> {
                // Swaps the current and previous modules so the module shown again is highlighted.
                // Example: KB then tickets, then back gives current KB and previous tickets.
                if (bundle?.getBoolean("resumeFromBackStack") == true) {
                    val temp = zdpCommonUtil.currentSelectedModule
                    zdpCommonUtil.currentSelectedModule = previousModuleId
                    previousModuleId = temp
                    uiHandler?.refresh()
                }
            }
            "reqKeySideMenu" -> {
                // Another screen reports the module it shows. toggleCommunityCategory runs even
                // when no module id arrives.
                bundle?.getString("currentModuleId")
                    ?.let { moduleId ->
                        previousModuleId = zdpCommonUtil.currentSelectedModule
                        zdpCommonUtil.currentSelectedModule = moduleId
                        uiHandler?.refresh()
                    }
                toggleCommunityCategory()
            }
            "reqCommunityCategId" -> {
                // Both ids take the bundle's values and become null when the bundle or its key is
                // absent.
                communityCategId =
                    bundle?.getString("communityCategId")
                if (bundle?.getString("communityCategId") != null) communitySubCategoryId =
                    null
                communitySubCategoryId =
                    bundle?.getString("communitySubCategoryId")
            }
            ZDPCommonConstants.ADD_TOPIC_ID -> {

            }
        }
    }
}
