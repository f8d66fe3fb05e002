/*
 * Holds shared knowledge-base settings in one lazily created instance: the resolved locale, the
 * search scope, the article display flags and the in-memory article caches. resolveLocale picks
 * the locale from the configured and device languages and empties the caches whenever it changes.
 * registerContracts hooks clearCaches and fetchHelpCenterPreferences into the API layer once. The
 * fetch answers through PreferencesCallback into storePreferences, which keeps the two display
 * flags both in memory and in preferences.
 */
package com.zoho.desk.asap.kb.utils

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.zoho.desk.asap.api.ZDPortalAPI
import com.zoho.desk.asap.api.ZohoDeskPortalSDK
import com.zoho.desk.asap.api.response.HCPrefPreferences
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.api.util.ZohoDeskPrefUtil
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPActionField
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.asap.kb.R
import com.zoho.desk.asap.kb.ZDPortalKB.SearchScope
import com.zoho.desk.asap.kb.entities.KBArticleEntity
import com.zoho.desk.asap.kb.localdata.DeskKBDatabase
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import java.util.Locale

internal class KBConfigManager {
    /**
     * Creates the manager on first access and returns that same one afterwards.
     */
    private object InstanceHolder {
        var i: KBConfigManager? = null
        val instance:KBConfigManager
            get() {
                if(i == null){
                    i = KBConfigManager()
                }
                return i!!
            }
    }

    companion object {
        val instance: KBConfigManager
            get() {
                return InstanceHolder.instance
            }
    }

    internal var isInitialized = false
    internal var searchScope: SearchScope? = null
    internal var currentLocale: String? = null
    private var gson = Gson()
    internal var articlesCache = HashMap<String, ArrayList<KBArticleEntity>>()
    internal var sectionArticlesCache = HashMap<String, ArrayList<KBArticleEntity>>()
    internal var isArticleTimeVisible = true
    internal var isArticleAuthorInfoVisible = true

    /**
     * Two candidates are built with the same priority: KB language, then app language, then
     * device. language uses only the device's language code and language2 adds the country, while
     * configured values are used as given in both.
     */
    internal fun resolveLocale(context: Context): String {
        val language = if (!TextUtils.isEmpty(DeskCommonUtil.getInstance().getKbLanguage())) {
            DeskCommonUtil.getInstance().getKbLanguage()
        } else if (TextUtils.isEmpty(DeskCommonUtil.getInstance().getLanguage()))
            Locale.getDefault().language
        else DeskCommonUtil.getInstance().getLanguage()

        val language2 = if (!TextUtils.isEmpty(DeskCommonUtil.getInstance().getKbLanguage())) {
            DeskCommonUtil.getInstance().getKbLanguage()
        } else if (TextUtils.isEmpty(DeskCommonUtil.getInstance().getLanguage()))
            Locale.getDefault().language + "-" + Locale.getDefault().country
        else DeskCommonUtil.getInstance().getLanguage()

        val deskPrefUtil = ZohoDeskPrefUtil.getInstance(context)
        val oLocale: String? = currentLocale
        // Starts from the primary locale and overwrites it with any supported locale equal to
        // either candidate, so the last match in the list wins. E.g. device en_US, nothing
        // configured, supported [fr, en-US]: "en" matches nothing, "en-US" matches, so the result
        // is "en-US".
        currentLocale = deskPrefUtil.getPrimaryLocale()
        deskPrefUtil.getLocales()?.forEach { asapLocale ->
            if (asapLocale.getLocale() == language) {
                currentLocale = language
            } else if (asapLocale.getLocale() == language2) {
                currentLocale = language2
            }
        }

        // The cached article lists belong to the previous locale, so any change empties both maps.
        if(oLocale != currentLocale){
            articlesCache.clear()
            sectionArticlesCache.clear()
        }

        return currentLocale!!
    }


    internal fun checkInitialized(): Boolean {
        if (!isInitialized) {
            ZohoDeskPortalSDK.Logger.checkAndLogMessage("Zoho Desk Portal KB SDK is not yet initDesk.")
        }
        return isInitialized
    }

    internal fun getLocalesJson(context: Context): String {
        val fields = ArrayList<ZDPActionField>()
        // Each supported locale becomes an action field with its code first and its name as label;
        // with no locales the result is an empty JSON array.
        ZohoDeskPrefUtil.getInstance(context).getLocales()?.forEach {
            fields.add(ZDPActionField(it.getLocale(), label = it.getName()))
        }
        return gson.toJson(fields)
    }

    private var contractsRegistered: Boolean = false

    internal fun registerContracts() {
        // Registers once. If the API instance is missing, nothing is recorded, so a later call can
        // still register.
        if (!contractsRegistered && ZohoDeskAPIImpl.getInstance() != null) {
            ZohoDeskAPIImpl.getInstance().registerClearDataContract(::clearCaches)
            ZohoDeskAPIImpl.getInstance().registerInitDataContract(::fetchHelpCenterPreferences)
            contractsRegistered = true
        }
    }

    internal fun getSearchScope(context: Context): SearchScope {
        // An explicitly set scope wins. Otherwise the stored value maps to category or section,
        // and anything else, null included, falls back to GLOABAL.
        return searchScope ?: when (ZohoDeskPrefUtil.getInstance(context).getSearchScope()) {
            "category" -> {
                SearchScope.CATEGORY
            }
            "section" -> {
                SearchScope.SECTION
            }
            else -> SearchScope.GLOABAL
        }
    }

    internal fun getArticleCssUrl(context: Context): String {
        // A helpdesk.kb.css.url system property replaces the default base, and the stored CSS
        // version goes into the path.
        return System.getProperty("helpdesk.kb.css.url", "https://css.zohostatic.com/") + "support/" + ZohoDeskPrefUtil.getInstance(context).kbArticleCSSVersion + "/css/zohohc-kb-article-theme.min.css"
    }

    internal fun localizeViewItems(context: Context, items: ArrayList<ZPlatformViewData>) : ArrayList<ZPlatformViewData>{
        items.forEach {
            when(it.key){
                "zpLanguageHolder"->{
                    DeskCommonUtil.getInstance().isLangChooserEnabled(context)
                }
                "zpLanguage"->{
                    // Calling resolveLocale here may also empty the article caches if the locale
                    // has changed.
                    it.setData(ZDPCommonUtil.getInstance(context).getDisplayLanguage(instance.resolveLocale(context)))
                }
                "zpLanguageDownArrow"->{
                    it.setImageData(null, DeskCommonUtil.getInstance().getDrawable(context, R.drawable.zdp_ic_arrow_down))
                }
            }
        }
        // Returns the same list, changed in place.
        return items
    }

    /**
     * Registered as the API layer's clear-data hook: drops the in-memory lists, then the stored
     * articles and categories.
     */
    private fun clearCaches(context: Context) {
        articlesCache.clear()
        sectionArticlesCache.clear()
        with(DeskKBDatabase.getInstance(context)) {
            kbArticleDAO().deleteAllData()
            deskKBDAO().deleteAllCategories()
        }
    }

    private fun fetchHelpCenterPreferences(context: Context) {
        val params = HashMap<String, String>()
        params["include"] = "PREFERENCES,CONFIGURATIONS"
        ZDPortalAPI.getHelpCenterPreferences(PreferencesCallback(this, context), params)
    }

    /**
     * Null preferences, as sent after a failed fetch, reset both flags to visible; otherwise the
     * received values are kept. Either way the flags are written to memory and to preferences
     * together, so the two agree.
     */
    internal fun storePreferences(context: Context, it: HCPrefPreferences?) {
        val editor = ZohoDeskPrefUtil.getInstance(context).getPrefEditor()

        it?.let {
            isArticleTimeVisible = it.isArticleUpdatedTimeVisible()
            isArticleAuthorInfoVisible = it.isArticleAuthorInfoVisible()

            editor.putBoolean(
                "isArticleTimeVisible",
                it.isArticleUpdatedTimeVisible()
            )
            editor.putBoolean(
                "isArticleAuthorInfoVisible",
                it.isArticleAuthorInfoVisible()
            )
        }

        // initializing to default values
        if (it == null) {

            isArticleTimeVisible = true
            isArticleAuthorInfoVisible = true

            editor.putBoolean("isArticleTimeVisible", true)
            editor.putBoolean("isArticleAuthorInfoVisible", true)
        }
        editor.apply()
        editor.commit()
    }

}
