/*
 * Supplies the screen platform with a data binder for each screen id it asks for, and with the
 * theme, fonts, copy setting and screen definitions it renders with. invoke picks the binder
 * through one when on the screen id, building local binders directly and loading binders from
 * other modules by class name. It also records each choice, together with a primary flag, through
 * ZDPCommonUtil.saveTheCurrentScreen. invokeUIProvider returns a fresh anonymous provider whose
 * methods read colours, fonts and the clipboard switch from DeskCommonUtil. The same provider
 * opens the screen definition assets named by fileNames, plus two common assets.
 */
package com.zoho.desk.asap.common.platform

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle

import com.zoho.desk.asap.common.databinders.ZDPBottomSheetPickListBinder
import com.zoho.desk.asap.common.databinders.AsapMenuBinder
import com.zoho.desk.asap.common.databinders.ZDPortalAlertDialogBinder
import com.zoho.desk.asap.common.databinders.AttachmentPreviewBinder
import com.zoho.desk.asap.common.databinders.AttachmentBinder
import com.zoho.desk.asap.common.databinders.DocumentPreviewBinder
import com.zoho.desk.asap.common.databinders.GlobalSearchListBinder
import com.zoho.desk.asap.common.databinders.GlobalSearchBinder
import com.zoho.desk.asap.common.databinders.AttachmentPreviewBinder2
import com.zoho.desk.asap.common.databinders.ActionMenuDataBinder
import com.zoho.desk.asap.common.databinders.DrawerNavigationBinder
import com.zoho.desk.asap.common.utils.DeskCommonUtil
import com.zoho.desk.asap.common.utils.ZDPCommonUtil
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformThemeColorPalette
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ZPlatformUIManager

import java.io.InputStream

import org.json.JSONObject

/**
 * Serves as the platform's GetDataBridge. fileNames is read on every getUIResponseStreamArray
 * call, so entries added to or removed from the list after construction affect the next load.
 */
class ZDPortalPlatformDataBridge(private val context: Context, private val fileNames: MutableList<String>) : ZPlatformUIManager.GetDataBridge {
    /**
     * Fetched once when the bridge is built and used by enableTextCopyAction and the asset reads.
     * The theme and font lookups call getInstance again each time instead.
     */
    val deskCommonUtil: DeskCommonUtil = DeskCommonUtil.getInstance()

    // Binders living in other modules are created by class name
    private fun loadBinder(className: String): ZPlatformBaseDataBridge {
        // Uses the class loader that loaded GlobalSearchBinder, so the named class must be
        // reachable from it. The class needs a constructor taking exactly one Context, and must be
        // a ZPlatformBaseDataBridge, or the cast fails. A missing class, a missing constructor or
        // a failed cast throws, and invoke turns that into a null result.
        return GlobalSearchBinder::class.java.classLoader
            .loadClass(className)
            .getDeclaredConstructor(Context::class.java)
            .newInstance(context) as ZPlatformBaseDataBridge
    }

    /**
     * Returns null for an unknown screen id and for any exception while building the binder.
     * isPrimaryScreen is the flag handed to saveTheCurrentScreen with the chosen binder.
     */
    override fun invoke(screenRId: String, screenType: ZPlatformUIProtoConstants.ZPScreenType, module: String, arguments: Bundle?): ZPlatformBaseDataBridge? {

        // Starts true, so every branch that does not assign it records its screen as primary.
        // These include the attachment group, kbArticleChildListScreen,
        // communityTopicParticipantListScreen and ticketNestedPickListScreen.
        var isPrimaryScreen = true

        try {
            // The when yields the binder directly; each branch's last expression is its value, and
            // the else yields null.
            val screenDataBridge: ZPlatformBaseDataBridge? = when (screenRId) {
                "asapAttachmentPreviewBaseScreen" -> AttachmentPreviewBinder(context)
                "asapImagePreviewScreen",
                "asapAttachmentUploadScreen",
                "asapActionSheetScreen",
                "asapMenuScreen",
                "asapDocumentPreviewScreen",
                "asapDrawerNavigationScreen",
                "asapLanguageScreen" -> {
                    // The chain picks one binder per id listed above it. The final else covers
                    // only asapImagePreviewScreen, which gets AttachmentPreviewBinder2.
                    if (screenRId == "asapAttachmentUploadScreen") {
                        AttachmentBinder(context)
                    } else if (screenRId == "asapActionSheetScreen") {
                        ActionMenuDataBinder(context)
                    } else if (screenRId == "asapMenuScreen") {
                        AsapMenuBinder(context)
                    } else if (screenRId == "asapDocumentPreviewScreen") {
                        DocumentPreviewBinder(context)
                    } else if (screenRId == "asapDrawerNavigationScreen") {
                        DrawerNavigationBinder(context)
                    } else if (screenRId == "asapLanguageScreen") {
                        ZDPBottomSheetPickListBinder(context)
                    } else {
                        AttachmentPreviewBinder2(context)
                    }
                }
                "asapAlertDialogScreen",
                "asapNonDismissibleAlertDialogScreen" -> {
                    // Restates the default; the alert ids stay primary either way.
                    isPrimaryScreen = true
                    ZDPortalAlertDialogBinder(context)
                }
                "ASAPHomeWithHeaderScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.databinders.ASAPHomeWithHeaderBinder")
                }
                "globalSearch" -> {
                    isPrimaryScreen = true
                    GlobalSearchBinder(context)
                }
                "asapLookupScreen" -> {
                    isPrimaryScreen = true
                    // With a null Bundle this is null rather than false, which is why the test
                    // below compares with true.
                    val isLookup = arguments?.getBoolean("isLookup")

                    // Order matters: a lookup wins over every field type, then Multiselect, then
                    // nested, and the plain bottom sheet pick list is the fallback.
                    if (isLookup == true) {
                        loadBinder("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketLookupBottomSheetBinder")
                    } else {
                        val fieldType = arguments?.getString("fieldType")
                        // Like isLookup, null when arguments is null, so a missing Bundle reaches
                        // the plain pick list branch.
                        val isNested = arguments?.getBoolean("isNested", false)
                        // The comparison is written constant first, so a null fieldType simply
                        // fails it.
                        if ("Multiselect" == fieldType) {
                            loadBinder("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketMultiSelectBottomSheetBinder")
                        } else {
                            // isNested can only be true when arguments is non-null, so the !! on
                            // the next line holds.
                            if (isNested == true) {
                                // A missing index reads as -1. For example, {isNested=true,
                                // index=2} loads NestedPickListChildBinder, while {isNested=true}
                                // with no index loads AddEditTicketNestedPickListBinder.
                                val index = arguments!!.getInt("index", -1)
                                if (index != -1) {
                                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.NestedPickListChildBinder")
                                } else {
                                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketNestedPickListBinder")
                                }
                            } else {
                                ZDPBottomSheetPickListBinder(context)
                            }
                        }
                    }
                }
                "kbArticleListScreen" -> {
                    // Knowledge base list, category, comment and feedback screens are recorded as
                    // non-primary.
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.kb.databinders.ArticlesListBinder")
                }
                "kbArticleChildListScreen" -> {
                    // Same binder as kbArticleListScreen but left primary; the flag follows the
                    // screen id, not the binder class.
                    loadBinder("com.zoho.desk.asap.kb.databinders.ArticlesListBinder")
                }
                "kbArticleCommentListScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.kb.databinders.ArticleCommentsBinder")
                }
                "kbArticleDetailScreen" -> {
                    // An article opened without the side menu (a topic's related article, a search
                    // hit) is a visit from the screen beneath, not an entry into the knowledge base:
                    // counted as one, the next screen of the module beneath would mark that module's
                    // screens for removal (a topic closing itself on the return from its comments).
                    isPrimaryScreen = arguments?.getBoolean("isHideSideMenu") == true
                    loadBinder("com.zoho.desk.asap.kb.databinders.ArticleDetailsBinder")
                }
                "kbCategoryListScreen" -> {
                    isPrimaryScreen = false
                    // Also used for kbSubCategoryListScreen. This kb CategoriesListBinder is a
                    // different class from the community CategoriesListBinder loaded further down,
                    // despite the same simple name.
                    loadBinder("com.zoho.desk.asap.kb.databinders.CategoriesListBinder")
                }
                "kbArticleFeedbackScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.kb.databinders.ArticleFeedbackBinder")
                }
                "kbSubCategoryListScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.kb.databinders.CategoriesListBinder")
                }
                "communitySubCategoryCollapseListScreen",
                "communityCategoryListScreen" -> {
                    // Both community category ids share one binder and are non-primary.
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.CategoriesListBinder")
                }
                "communityCategoryListParentScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.CommunityDashboardBinder")
                }
                "communityTopicListFilterScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicsFilterBinder")
                }
                "communityTopicCollapseListScreen",
                "communityTopicChildListScreen",
                "communityTagsTopicListScreen" -> {
                    // Three community topic list ids share TopicsListBinder, which
                    // communityGlobalSearchTopicListScreen also uses.
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicsListBinder")
                }
                "ticketChildListScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketsListBinder")
                }
                "ticketListScreen" -> {
                    // Same binder as ticketChildListScreen, which is primary; the two differ only
                    // in the recorded flag.
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketsListBinder")
                }
                "ticketConversationListScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketConversationBinder")
                }
                "ticketCommentEditorScreen",
                "ticketReplyEditorScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketReplyBinder")
                }
                "ticketFilterScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketFilterBinder")
                }
                "ticketPropertyListScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketPropertiesBinder")
                }
                "ticketPropertyEditorScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.AddEditTicketBinder")
                }
                "globalSearchAllChildListScreen" -> {
                    isPrimaryScreen = true
                    GlobalSearchListBinder(context)
                }
                "communityTopicDetailPreviewScreen" -> {
                    // Inside this branch screenRId is always communityTopicDetailPreviewScreen, so
                    // the comparison yields true and the screen is recorded as primary.
                    isPrimaryScreen = screenRId != "communityTopicDetailScreen"
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicDetailsBinder")

                }
                "ticketDetailScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketDetailsBinder")
                }
                "ticketDashboardScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketsListHolderBinder")
                }
                "ticketDetailPreviewScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.TicketDetailsBinder")
                }
                "communityDashboardParentScreen"-> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.UserDashboardParentBinder")
                }
                "communityDetailScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.CommunityDashboardBinder")
                }
                "ticketDepartmentScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.DepartmentsListBinder")
                }
                "communityDashboardScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.UserDashboardBinder")
                }
                "communityActivityScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.UserActivityBinder")
                }
                "communityGlobalSearchTopicListScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicsListBinder")
                }
                "communityTopicEditorScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.AddEditTopicBinder")
                }
                "communityTopicDraftListScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicDraftsListBinder")
                }
                "communityTopicCommentEditorScreen" -> {
                    isPrimaryScreen = true
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicReplyBinder")
                }
                "communityTopicCommentListScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicCommentsListBinder")
                }
                "communityTopicDetailScreen" -> {
                    // Here screenRId equals the compared id, so this evaluates to false and the
                    // topic detail screen is recorded as non-primary.
                    isPrimaryScreen = screenRId != "communityTopicDetailScreen"
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicDetailsBinder")
                }
                "communityTopicParticipantListScreen" -> {
                    // A present topicId selects a binder constructed with (Context, String),
                    // loaded inline because loadBinder only handles the one-argument Context
                    // constructor. Without it, CategoryFollowersBinder is loaded instead.
                    val topicId = arguments?.getString("topicId")
                    if (topicId != null) {
                        GlobalSearchBinder::class.java.classLoader
                            .loadClass("com.zoho.desk.asap.asap_community.databinders.CommunityParticipantsBinder")
                            .getDeclaredConstructor(Context::class.java, String::class.java)
                            .newInstance(context, topicId) as ZPlatformBaseDataBridge
                    } else loadBinder("com.zoho.desk.asap.asap_community.databinders.CategoryFollowersBinder")
                }
                "communityTopicDetailViewScreen" -> {
                    // In this branch screenRId is communityTopicDetailViewScreen, so the
                    // comparison is true and the screen is primary.
                    isPrimaryScreen = screenRId != "communityTopicDetailScreen"
                    loadBinder("com.zoho.desk.asap.asap_community.databinders.TopicDetailsBinder")
                }
                "ticketLayoutScreen" -> {
                    isPrimaryScreen = false
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.LayoutsListBinder")
                }
                "ticketNestedPickListScreen" -> {
                    loadBinder("com.zoho.desk.asap.asap_tickets.databinders.AddTicketNestedPickListBinder")
                }
                else -> {
                    null
                }
            }

            // Runs for unknown ids too, passing a null binder with the flag still true. It is
            // skipped only when building the binder threw, because control then jumps to the
            // catch.
            ZDPCommonUtil.getInstance(context).saveTheCurrentScreen(screenRId, screenDataBridge, isPrimaryScreen)
            return screenDataBridge
        } catch (e: Exception) {
            // Class loading, cast or Bundle errors all end here with no record saved and no
            // rethrow.
            return null
        }
    }

    override fun invokeUIProvider(): ZPlatformUIDataBridge? {
        // A new provider object is created on each call; it keeps no state of its own beyond the
        // bridge's context, fileNames and deskCommonUtil.
        return object : ZPlatformUIDataBridge {
            override fun getThemeColorPalette(isDarkTheme: Boolean): ZPlatformThemeColorPalette {

                val themeColorPaletteBuilder = ZPlatformThemeColorPalette.Builder()

                // The dark or light builder is chosen per call, so a theme switch is picked up the
                // next time the palette is requested.
                val theme = if (isDarkTheme) {
                    DeskCommonUtil.getInstance().darkThemeBuilder
                } else {
                    DeskCommonUtil.getInstance().lightThemeBuilder
                }
                // The keys are the palette names the screen definitions refer to, each filled from
                // the matching property of the chosen theme builder.
                themeColorPaletteBuilder.add("windowBackground", theme.windowBackground)
                themeColorPaletteBuilder.add("colorAccent", theme.colorAccent)
                themeColorPaletteBuilder.add("itemBackground", theme.itemBackground)
                themeColorPaletteBuilder.add("textColorPrimary", theme.textColorPrimary)
                themeColorPaletteBuilder.add("textColorSecondary", theme.textColorSecondary)
                themeColorPaletteBuilder.add("colorOnPrimary", theme.colorOnPrimary)
                themeColorPaletteBuilder.add("colorPrimary", theme.colorPrimary)
                themeColorPaletteBuilder.add("colorPrimaryDark", theme.colorPrimaryDark)
                themeColorPaletteBuilder.add("iconTint", theme.iconTint)
                themeColorPaletteBuilder.add("divider", theme.divider)
                themeColorPaletteBuilder.add("listSelector", theme.listSelector)
                themeColorPaletteBuilder.add("hint", theme.hint)
                themeColorPaletteBuilder.add("colorAccent", theme.colorAccent)
                themeColorPaletteBuilder.add("formFieldBorder", theme.formFieldBorder)
                themeColorPaletteBuilder.add("errorColor", theme.errorColor)

                // The built palette is returned as is; no key is checked for a missing colour
                // here.
                return themeColorPaletteBuilder.build()

            }

            override fun getFont(fontWeight: ZPlatformUIProtoConstants.ZPFontWeightType): Typeface? {
                // fontBuilder may be null, in which case both supported weights resolve to null
                // through the safe calls.
                val builder = DeskCommonUtil.getInstance().fontBuilder
                return when (fontWeight) {
                    // Only regular and medium map to a Typeface; every other weight returns null.
                    ZPlatformUIProtoConstants.ZPFontWeightType.regular -> builder?.regular
                    ZPlatformUIProtoConstants.ZPFontWeightType.medium -> builder?.medium
                    else -> null
                }
            }

            override fun enableTextCopyAction(): Boolean {
                // Copying is allowed exactly when the clipboard is not disabled; flipping
                // isClipboardDisabled changes the answer on the next call.
                return !(deskCommonUtil.isClipboardDisabled)
            }

            override fun getUIResponseByteArray(onSuccess: (ByteArray) -> Unit, onFail: () -> Unit): Boolean {
                // Defers to the interface's own implementation and returns its result unchanged.
                return super.getUIResponseByteArray(onSuccess, onFail)
            }

            override fun getUIResponseStream(onSuccess: (InputStream) -> Unit, onFail: () -> Unit) {

            }

            override fun getUIResponseStreamArray(onSuccess: (List<InputStream>) -> Unit, onFail: () -> Unit): Boolean {
                // Streams are collected in a fixed order: every entry of fileNames in list order,
                // then ASAP_COMMON.dat, then ASAP_STYLE.dat.
                val inputStreamList = mutableListOf<InputStream>()
                fileNames.forEach {
                    // A name that yields no stream is skipped without notice. For example, three
                    // names of which one is absent give two streams, followed by the two common
                    // assets.
                    val inputStream = deskCommonUtil.readInputStreamFromAsset(context, it)
                    if (inputStream != null) {
                        inputStreamList.add(inputStream)
                    }
                }
                // The common and style assets are appended after the screen files whether or not
                // any of those loaded.
                val inputForCommonConfig = deskCommonUtil.readInputStreamFromAsset(context, "ASAP_COMMON.dat")
                if (inputForCommonConfig != null) {
                    inputStreamList.add(inputForCommonConfig)
                }

                val inputForStyleConfig = deskCommonUtil.readInputStreamFromAsset(context, "ASAP_STYLE.dat")
                if (inputForStyleConfig != null) {
                    inputStreamList.add(inputForStyleConfig)
                }
                // Called synchronously before returning, even with an empty list; onFail is never
                // called here. The streams are opened here and passed on, and nothing in this
                // method closes them.
                onSuccess(inputStreamList)
                // true: the definitions were handed on, so no other source is tried.
                return true
            }

            override fun getUIResponseStream(url: String, onSuccess: (InputStream) -> Unit, onFail: () -> Unit) {
                // Loading by URL is left to the interface's default behaviour.
                super.getUIResponseStream(url, onSuccess, onFail)
            }

            @Deprecated("Migrated to protobuf-javalite. JSONObject is no longer supported", replaceWith = ReplaceWith("getUIResponseStream"))
            override fun getUIResponse(onSuccess: (JSONObject) -> Unit, onFail: () -> Unit) {
                // Kept only to satisfy the interface; the JSON path is deprecated and passed
                // straight to the default.
                super.getUIResponse(onSuccess, onFail)
            }

            @Deprecated("Migrated to protobuf-javalite. JSONObject is no longer supported", replaceWith = ReplaceWith("getUIResponseStreamArray"))
            override fun getUIResponseArray(onSuccess: (List<JSONObject>) -> Unit, onFail: () -> Unit): Boolean {
                // Returns the default implementation's result, which governs whether the JSON
                // array source is used.
                return super.getUIResponseArray(onSuccess, onFail)
            }

            @Deprecated("Migrated to protobuf-javalite. JSONObject is no longer supported", replaceWith = ReplaceWith("getUIResponseStream"))
            override fun getUIResponse(url: String, onSuccess: (JSONObject) -> Unit, onFail: () -> Unit) {
                // Same JSON passthrough as above, for the URL form.
                super.getUIResponse(url, onSuccess, onFail)
            }

        }
    }

}
