/*
 * Robolectric tests of ZPlatformUIManager. build reads the UI definition through the UI provider
 * of a GetDataBridge, asks invoke for a binder for each screen by its rUid, and shows each screen
 * as a ZPlatformScreenFragment in the given container or in the platform's own activity. The
 * binders here report success and then refresh, after which rows are fetched and each row's items
 * are bound by key. A row tap reaches the binder's doPerform, whose navigation call opens the
 * screen that the action's navigation names. Each test uses its own appId, so clearing one id can
 * be checked against another.
 */
package com.zoho.desk.platform.sdk

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformBottomSheetDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformUIDataBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnBottomSheetUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnListUIHandler
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPApp
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.view.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.InputStream

@RunWith(RobolectricTestRunner::class)
class ZPlatformUIManagerTest {

    /** A list binder: two menu rows whose titles it fills by the item key; a tap on a row starts the action's navigation. */
    private class MenuBridge : ZPlatformListDataBridge {
        /**
         * Kept from initialize so doPerform can navigate after a tap.
         */
        var navigation: ZPlatformOnNavigationHandler? = null
        /**
         * The last action key and row id, e.g. "onMenuClick tickets", for the tests to assert on.
         */
        var performed: String? = null

        override fun initialize(
            arguments: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
            listUIHandler: ZPlatformOnListUIHandler, navigationHandler: ZPlatformOnNavigationHandler
        ) {
            // Reports readiness first, then asks the list to refresh.
            navigation = navigationHandler
            onSuccess()
            listUIHandler.refresh()
        }

        override fun getZPlatformListData(
            onListSuccess: (listData: ArrayList<ZPlatformContentPatternData>) -> Unit,
            onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, search: String?, isLoadMore: Boolean
        ) {
            // Two rows. The first argument is the uniqueId that doPerform reports, the second is
            // the title that bindListItem shows, and the third names the UI pattern each row is
            // drawn with.
            onListSuccess(arrayListOf(
                ZPlatformContentPatternData("kb", "Knowledge base", "homeMenuItem"),
                ZPlatformContentPatternData("tickets", "My tickets", "homeMenuItem")
            ))
        }

        /**
         * Only the item keyed zpMenuTitle gets the row's text; the other items are left as they
         * are. onEach hands back the same list.
         */
        override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
            items.onEach { if (it.key == "zpMenuTitle") it.setData(data.data as String) }

        override fun doPerform(actionKey: String, data: ZPlatformPatternData?) {
            performed = "$actionKey ${data?.uniqueId}"
            // The builder names no target; the screen that opens comes from the action's
            // navigation in the definition.
            navigation?.startNavigation(ZPlatformNavigationData.Builder().add().build())
        }
    }

    /**
     * One shared instance for the home screen, so a test can read performed after a tap, even from
     * another activity. The kb screen gets a fresh binder each time.
     */
    private val homeBridge = MenuBridge()

    /**
     * Maps a screen's rUid to its binder; any other screen gets null.
     */
    private val dataBridge = object : ZPlatformUIManager.GetDataBridge {
        override fun invoke(
            screenRId: String, screenType: ZPlatformUIProtoConstants.ZPScreenType, module: String, arguments: Bundle?
        ): ZPlatformBaseDataBridge? = when (screenRId) {
            "ASAPHomeWithHeaderScreen" -> homeBridge
            "kbCategoryListScreen" -> MenuBridge()
            else -> null
        }

        override fun invokeUIProvider(): ZPlatformUIDataBridge = object : ZPlatformUIDataBridge {
            override fun getUIResponseStream(onSuccess: (inputStream: InputStream) -> Unit, onFail: () -> Unit) {
                // Serves the same encoded home definition that the proto test parses. The !! fails
                // at once if the resource is missing.
                onSuccess(javaClass.getResourceAsStream("/zplatform/zplatform_home.dat")!!)
            }
        }
    }

    /** A bottom-sheet binder: one pick-list row whose title it fills by the item key. */
    private class PickBridge : ZPlatformBottomSheetDataBridge {
        override fun initialize(
            arguments: Bundle?, onSuccess: () -> Unit, onFail: (ZPlatformUIProtoConstants.ZPUIStateType) -> Unit,
            bottomSheetUIHandler: ZPlatformOnBottomSheetUIHandler, navigationHandler: ZPlatformOnNavigationHandler
        ) {
            // Same order as the list binder: ready, then refresh.
            onSuccess()
            bottomSheetUIHandler.refresh()
        }

        override fun getZPlatformListData(
            onSuccess: (data: ArrayList<ZPlatformContentPatternData>?) -> Unit,
            onFail: (stateType: ZPlatformUIProtoConstants.ZPUIStateType) -> Unit, isLoadMore: Boolean
        ) = onSuccess(arrayListOf(ZPlatformContentPatternData("high", "High priority", "pickRow")))

        override fun bindListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) =
            items.onEach { if (it.key == "zpPickTitle") it.setData(data.data as String) }
    }

    /**
     * Collects every TextView's text depth first, in child order. Buttons extend TextView, so
     * their words are included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Builds a host activity whose content is an empty container with the fragment_wrapper id,
     * builds the home screen into it, then runs queued main-thread work so the fragment and the
     * binder callbacks settle before the test looks.
     */
    private fun openHome(appId: String): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_wrapper })
        ZPlatformUIManager(appId).build(
            activity, R.id.fragment_wrapper, { activity.supportFragmentManager }, dataBridge, null, "ASAPHomeWithHeaderScreen"
        )
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * The rUid of each screen fragment, in the fragment manager's order, so a newly opened screen
     * appears after home.
     */
    private fun screens(activity: AppCompatActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<ZPlatformScreenFragment>().map { it.zpScreen.rUid }

    @Test
    fun buildOpensTheRequestedScreenWithTheRowsItsBinderFills() {
        val activity = openHome("home-rows")

        assertEquals(listOf("ASAPHomeWithHeaderScreen"), screens(activity))
        val shown = texts(activity.findViewById<View>(R.id.fragment_wrapper)!!)
        // The native top bar comes first; the list rows follow in the binder's order.
        assertEquals(listOf("Knowledge base", "My tickets"), shown.filter { it.isNotEmpty() }.takeLast(2))
    }

    @Test
    fun tappingARowTellsTheBinderAndOpensTheScreenOfTheActionsNavigation() {
        val activity = openHome("home-tap")
        val row = findText(activity.findViewById<View>(R.id.fragment_wrapper)!!, "My tickets")!!
        // Walks from the label up through its parents to the first view with a click listener,
        // which is the row that takes the tap.
        val tappable = generateSequence(row as View) { it.parent as? View }.first { it.hasOnClickListeners() }

        tappable.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("onMenuClick tickets", homeBridge.performed)
        // The row's tap action names the navigation toKB, whose destination is the kb screen.
        assertEquals(listOf("ASAPHomeWithHeaderScreen", "kbCategoryListScreen"), screens(activity))
    }

    @Test
    fun clearingAnotherAppLeavesThisAppsScreensOpenable() {
        val activity = openHome("home-kept")
        // Clears a different appId; the tap below shows that the screens of "home-kept" still
        // open.
        ZPlatformUIManager("home-cleared").clear()
        val row = findText(activity.findViewById<View>(R.id.fragment_wrapper)!!, "My tickets")!!
        generateSequence(row as View) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("ASAPHomeWithHeaderScreen", "kbCategoryListScreen"), screens(activity))
    }

    @Test
    fun buildWithoutAContainerShowsTheScreenInThePlatformsActivityWhoseRowTapReachesTheBinder() {
        // as on a device, starting an activity the manifest does not declare fails
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // With no container given, build starts the platform's activity; the test builds that
        // activity itself from the captured intent.
        ZPlatformUIManager("main-activity").build(caller, dataBridge, "ASAPHomeWithHeaderScreen")
        val started = shadowOf(caller).nextStartedActivity
        assertEquals(ZPlatformMainActivity::class.java.name, started.component!!.className)
        val activity = Robolectric.buildActivity(ZPlatformMainActivity::class.java, started).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val shown = activity.findViewById<View>(R.id.fragment_wrapper)!!
        assertEquals(listOf("Knowledge base", "My tickets"), texts(shown).filter { it.isNotEmpty() }.takeLast(2))
        generateSequence(findText(shown, "My tickets")) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // dataBridge returns homeBridge for this screen, so the tap in the new activity lands on
        // the same instance.
        assertEquals("onMenuClick tickets", homeBridge.performed)
    }

    @Test
    fun anActionSheetShowsTheRowsItsBinderFills() {
        // The row's key "pickRow" matches the pattern key of PickBridge's row, and its label key
        // matches the one PickBridge fills.
        val row = ZPItem.newBuilder().setKey("pickRow").setItemType(ZPItemType.hStack)
            .addItems(ZPItem.newBuilder().setKey("zpPickTitle").setItemType(ZPItemType.label))
        // A one-screen app of type actionSheet with a single listItem segment, built in code
        // instead of loaded from a resource.
        val sheet = ZPApp.newBuilder().addScreens(
            ZPScreen.newBuilder().setUid("pick").setRUid("priorityPickScreen").setScreenType(ZPlatformUIProtoConstants.ZPScreenType.actionSheet)
                .addSegments(ZPSegment.newBuilder().setSegmentType(ZPlatformUIProtoConstants.ZPSegmentType.listItem).addPatterns(row))
        ).build()
        // Every screen gets a new PickBridge.
        val bridges = object : ZPlatformUIManager.GetDataBridge {
            override fun invoke(
                screenRId: String, screenType: ZPlatformUIProtoConstants.ZPScreenType, module: String, arguments: Bundle?
            ): ZPlatformBaseDataBridge = PickBridge()

            override fun invokeUIProvider(): ZPlatformUIDataBridge = object : ZPlatformUIDataBridge {
                // The UI provider serves the inline definition's bytes.
                override fun getUIResponseStream(onSuccess: (inputStream: InputStream) -> Unit, onFail: () -> Unit) =
                    onSuccess(sheet.toByteArray().inputStream())
            }
        }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_wrapper })

        ZPlatformUIManager("pick-sheet").build(
            activity, R.id.fragment_wrapper, { activity.supportFragmentManager }, bridges, null, "priorityPickScreen"
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("priorityPickScreen"), screens(activity))
        // The one row's title is the only non-empty text in the container.
        assertEquals(listOf("High priority"), texts(activity.findViewById<View>(R.id.fragment_wrapper)!!).filter { it.isNotEmpty() })
    }

    /**
     * Depth-first search; returns the first TextView whose text matches exactly, or null.
     */
    private fun findText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findText(view.getChildAt(it), text) }
        else -> null
    }
}
