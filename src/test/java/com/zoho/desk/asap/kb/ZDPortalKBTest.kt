package com.zoho.desk.asap.kb

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zoho.desk.asap.api.PortalTestBase
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl
import com.zoho.desk.asap.common.platform.ZDPortalPlatformDataBridge
import com.zoho.desk.platform.sdk.ZPlatformUIManager
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.view.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The knowledge base's screens (ASAP_KB.dat), filled from the portal stand-in's categories and articles, and the global search its category list opens. */
@RunWith(RobolectricTestRunner::class)
class ZDPortalKBTest : PortalTestBase() {

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Idles the main looper (where the portal's answers arrive) until the screen shows all the texts. */
    private fun awaitTexts(activity: Activity, vararg wanted: String): List<String> {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val shown = texts(activity.window.decorView)
            if (wanted.all { it in shown }) return shown
            if (System.currentTimeMillis() > end) throw AssertionError("not shown: ${wanted.toList()} in $shown")
            Thread.sleep(20)
        }
    }

    /** The help centre's preferences (its languages) are synced first, as the home screen does. */
    private fun sync() {
        var synced = false
        ZohoDeskAPIImpl.getInstance().checkAndSyncASAPConfig(object : ZDPortalCallback.ASAPSyncCallback {
            override fun onASAPSyncSuccess() { synced = true }
            override fun serverHitNeeded() {}
            override fun onException(exception: ZDPortalException) = throw AssertionError(exception.errorMsg)
        })
        val end = System.currentTimeMillis() + 20000
        while (!synced && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }

    /** An activity showing the knowledge base's screen, built by the platform from ASAP_KB.dat. */
    private fun open(screen: String, arguments: Bundle): Pair<AppCompatActivity, ZPlatformUIManager> {
        sync()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment_wrapper })
        val manager = ZPlatformUIManager("kb-$screen")
        manager.build(
            activity, R.id.fragment_wrapper, { activity.supportFragmentManager },
            ZDPortalPlatformDataBridge(activity, mutableListOf("ASAP_KB.dat")), arguments, screen
        )
        return activity to manager
    }

    /** Taps the row showing the text (the first), where its tap listener sits. */
    private fun tap(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) {
            var tappable: View = view
            while (!tappable.hasOnClickListeners()) tappable = tappable.parent as View
            return tappable.performClick()
        }
        return view is ViewGroup && (0 until view.childCount).any { tap(view.getChildAt(it), text) }
    }

    @Test
    fun theCategoryListShowsThePortalsCategoriesAndACategoryWithSectionsItsSectionsAndArticles() {
        val (activity, _) = open("kbCategoryListScreen", Bundle())
        awaitTexts(activity, "Getting started", "First steps in the game", "Account and purchases")

        tap(activity.window.decorView, "Getting started")
        // the section, then the category's popular and recent articles (the section's article among them)
        awaitTexts(activity, "Controls", "Touch controls and settings", activity.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_articles_popular_articles),
            activity.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_Helpcenter_articles_recent_articles), "Starting a new game", "Changing the controls")
    }

    /** The view the platform registered for the definition's key (its tag carries the key). */
    private fun byKey(view: View, key: String): View? = if ((view.tag as? ZPlatformUILiveData)?.key == key) view
        else (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { byKey(group.getChildAt(it), key) } }

    @Test
    fun theCategoryListsSearchIconOpensTheGlobalSearchWhoseKnowledgeBasePageFindsArticlesByAWordOrShowsTheEmptyState() {
        val (activity, _) = open("kbCategoryListScreen", Bundle())
        awaitTexts(activity, "Getting started")
        byKey(activity.window.decorView, "zpsearchicon")!!.apply { assertTrue(isShown) }.performClick()
        // the global search's pager shows the knowledge base's page, which asks for a word
        awaitTexts(activity, activity.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_errormsg_your_search_ends))
        val field = byKey(activity.window.decorView, "zpsearcheditfield") as EditText

        field.setText("progress")
        awaitTexts(activity, "Saving your progress", "Moving your progress to a new device")
        field.setText("dragons")
        val shown = awaitTexts(activity, activity.getString(com.zoho.desk.asap.kb.R.string.DeskPortal_errormsg_no_matching_results, "dragons"))
        assertFalse(shown.toString(), "Saving your progress" in shown)
    }
}
