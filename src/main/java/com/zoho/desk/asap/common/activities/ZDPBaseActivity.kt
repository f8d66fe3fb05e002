/*
 * Base activity for portal screens. It applies locale, night mode, status bar colour and optional
 * screenshot blocking before the platform base onCreate runs. On a fresh start it clears the image
 * cache at most once a day. It then picks a screen key from the "onLangChanged" extra and other
 * intent extras, and inflates either that screen directly or the drawer navigation screen, passing
 * the key in the bundle. It also supplies a data bridge over three .dat files and handles the
 * article share action.
 */
package com.zoho.desk.asap.common.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.platform.ZDPortalPlatformDataBridge
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonConstants
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.sdk.ZPlatformBaseActivity
import com.zoho.desk.platform.sdk.ZPlatformConfiguration
import com.zoho.desk.platform.sdk.ZPlatformUIManager
import java.util.Date
import java.util.Locale

open class ZDPBaseActivity : ZPlatformBaseActivity() {

    /**
     * Initialised with this activity as context when the object is constructed, before onCreate.
     */
    val prefUtil: ZohoDeskPrefUtil = ZohoDeskPrefUtil.getInstance(this)

    override fun getDataBridge(): ZPlatformUIManager.GetDataBridge {
        // A new bridge is built on each call.
        return ZDPortalPlatformDataBridge(this, mutableListOf("ASAP_COMMUNITY.dat", "ASAP_KB.dat", "ASAP_TICKETS.dat"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // All of this runs before super.onCreate. The locale falls back to the device default when
        // getLocale returns null.
        DeskCommonUtil.getInstance().apply {
            ZPlatformConfiguration.setLocale(getLocale() ?: Locale.getDefault())
            supportActionBar?.hide()
            // The mask keeps only the night-mode bits of uiMode.
            setNightModeFlags(resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            window.statusBarColor = currentThemeBuilder.colorPrimaryDark
            if (isScreenShotDisabled) window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
        super.onCreate(savedInstanceState)
        // Runs only on first creation. On recreation the cache check and fragment inflation are
        // skipped.
        if (savedInstanceState == null) {
            // Clear the image cache at most once a day
            if (Date().time - prefUtil.cacheClearedTime > 86400000L) {
                zPlatformUIManager.clearGlideCache(this)
                prefUtil.cacheClearedTime = Date().time
            }
            // false: the screen is opened inside the drawer navigation screen
            var isPlatformScreen = true
            var screenKey: String
            val data = Bundle()
            // A null or unrecognised value falls to the else branch, which opens the KB category
            // list inside the drawer.
            when (intent.getStringExtra("onLangChanged")) {
                "home" -> {
                    screenKey = "ASAPHomeWithHeaderScreen"
                }
                "Community" -> {
                    // Later checks override earlier ones. kbPermaLink or communityTopicId gives
                    // topic detail, isAddTopic gives the editor, and isMyTopics wins last. For
                    // example, isAddTopic and isMyTopics both true ends on
                    // communityTagsTopicListScreen with userId set.
                    screenKey = if(intent.getStringExtra("kbPermaLink") == null) "communityCategoryListParentScreen" else "communityTopicDetailScreen"
                    intent.getStringExtra("kbPermaLink")?.let { data.putString("kbPermaLink", it) }
                    intent.getStringExtra("communityTopicId")?.let {
                        data.putString("communityTopicId", it)
                        screenKey = "communityTopicDetailScreen"
                    }

                    if (intent.getBooleanExtra("isAddTopic", false)) screenKey = "communityTopicEditorScreen"
                    if(intent.getBooleanExtra("isMyTopics", false)) {
                        screenKey = "communityTagsTopicListScreen"
                        data.putString("userId", ZohoDeskPrefUtil.getInstance(applicationContext).currentUserID )
                    }

                    data.putString("currentModuleId", ZDPCommonConstants.COMMUNITY_ID)
                    isPlatformScreen = false
                }
                "Solutions" -> {
                    val viewCategories = intent.getBooleanExtra("isCategory", false)
                    // No permalink gives the category list. A permalink with isCategory gives the
                    // sub-category list; otherwise it gives article detail. isCategory is stored
                    // only when a permalink exists.
                    screenKey = if(intent.getStringExtra("kbPermaLink") == null) "kbCategoryListScreen" else if(viewCategories) "kbSubCategoryListScreen" else "kbArticleDetailScreen"
                    intent.getStringExtra("kbPermaLink")?.let {
                        data.putString("kbPermaLink", it)
                        data.putBoolean("isCategory", viewCategories)
                    }
                    data.putString("currentModuleId", ZDPCommonConstants.KB_ID)
                    isPlatformScreen = false
                }
                "submitTicket" -> {
                    // Without a department the picker opens inside the drawer. With one, the
                    // property editor opens directly, and layoutId may be null.
                    if(intent.getStringExtra("departmentId") == null) {
                        screenKey = "ticketDepartmentScreen"
                        isPlatformScreen = false
                    } else {
                        screenKey = "ticketPropertyEditorScreen"
                        data.putString("departmentId", intent.getStringExtra("departmentId"))
                        data.putString("layoutId", intent.getStringExtra("layoutId"))
                    }
                }
                "addTopic" -> {
                    screenKey = "communityTopicEditorScreen"
                }
                "tickets" -> {
                    screenKey = "ticketDashboardScreen"
                    if(intent.getBooleanExtra("singleNotif", false)) {
                        data.putString("ticketId", intent.getStringExtra("ticketId"))
                        data.putString("ticketNumber", intent.getStringExtra("ticketNumber"))
                        data.putString("currentModuleId", ZDPCommonConstants.TICKETS_ID)
                    }
                    // Set whether or not singleNotif is true.
                    data.putString("currentModuleId", ZDPCommonConstants.TICKETS_ID)
                    isPlatformScreen = false
                }
                else -> {
                    screenKey = "kbCategoryListScreen"
                    isPlatformScreen = false
                }
            }
            // The key is stored in both branches. When the drawer screen is inflated, this bundle
            // entry is the only place the target screen is named.
            data.putString("asapScreenKey", screenKey)
            ZPlatformConfiguration.setThemeType(DeskCommonUtil.getInstance().getThemeType())
            // Only home, addTopic and submitTicket with a department reach here with
            // isPlatformScreen still true.
            if(isPlatformScreen) inflatePlatformFragment(data, screenKey)
            else inflatePlatformFragment(data, "asapDrawerNavigationScreen")
        }
    }

    /**
     * Returns true only for articleShareViewClicked, and false for every other key. passData is
     * called only in that case, and a missing URL becomes an empty string.
     */
    override fun onZPlatformAction(screenId: String, actionKey: String, data: ZPlatformPatternData?, passData: () -> Bundle?): Boolean {
        when(actionKey) {
            "articleShareViewClicked" -> {
                val articleUrl = passData()?.getString("urlToShare") ?: ""
                DeskCommonUtil.getInstance().handleShare(articleUrl, this)
                return true
            }

        }
        return false
    }
}
