/*
 * setupTabs finds a ViewPager2 and a TabLayout, either passed in or found by the two depth-first
 * searches at the end. It reads the tab ZPItem from the TabLayout's tag and attaches a
 * TabLayoutMediator whose callback builds each tab and styles it through styleTab. It then adds
 * the selection listener and draws the indicator from that item. populateTabs is a separate route
 * that adds tabs straight from list data, with no mediator, and forwards selections through
 * PagerPageSelectedForwarder. JvmName exposes these functions to Java as TabLayoutBinder.
 */
@file:JvmName("TabLayoutBinder")

package com.zoho.desk.platform.sdk.ui.classic.viewpager

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.TabSelectedListener
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.addItemView
import com.zoho.desk.platform.sdk.ui.classic.applySizeAttribute
import com.zoho.desk.platform.sdk.ui.classic.applyTextStyle
import com.zoho.desk.platform.sdk.ui.classic.applyViewStyleWithDefaults
import com.zoho.desk.platform.sdk.ui.classic.collectViewData
import com.zoho.desk.platform.sdk.ui.classic.findItem
import com.zoho.desk.platform.sdk.ui.classic.views.bind
import com.zoho.desk.platform.sdk.ui.theme.resolveColor
import com.zoho.desk.platform.sdk.ui.util.dpToPx
import com.zoho.desk.platform.sdk.ui.util.dpToPxFloat
import com.zoho.desk.platform.sdk.ui.util.parseFloat

/*
 * Helpers that connect a TabLayout to a ViewPager2: tab creation through a TabLayoutMediator,
 * per-tab styling, selection listeners, the selected-tab indicator and tabs built from data.
 */

fun setupTabs(parent: ViewGroup, zPlatformBinderListener: ZPlatformComponentListener?, tabIndex: Int? = null, tabLayout: TabLayout? = null, viewPager: ViewPager2? = null, provideTitle : ((Int) -> String)? = null) {
    // Views passed in take priority; otherwise the parent's tree is searched, and if nothing is
    // found setup stops silently.
    val vp = viewPager ?: parent.findViewPager() ?: return
    val tl = tabLayout ?: findTabLayout(parent) ?: return
    // The tab item is known only when the tag is a ZPlatformUILiveData holding a ZPItem; otherwise
    // tabs get plain text and no listener or indicator.
    val tabBinderItem = (tl.tag as? ZPlatformUILiveData)?.data as? ZPlatformUIProto.ZPItem
    // The mediator runs this block for each pager position on attach and again when the pager's
    // adapter data changes.
    TabLayoutMediator(tl, vp) { tab, position ->
        tabBinderItem?.itemsList?.firstOrNull()?.let { defaultItem ->
            val textView = TextView(parent.context)
            // With no provider, position 3 is titled "Page- 3".
            textView.text = provideTitle?.invoke(position) ?: "Page- $position"
            textView.applySizeAttribute(defaultItem.itemSizeAttribute)
            // The custom view must be set before styleTab, which only styles a TextView custom
            // view.
            tab.customView = textView
            styleTab(defaultItem, tab, zPlatformBinderListener)
        } ?: run {
            tab.text = provideTitle?.invoke(position) ?: "Page- $position"
        }
    }.attach()
    if (tabBinderItem != null) {
        val firstTabBinderItem = tabBinderItem.itemsList.firstOrNull()
        // The selected look comes from the child whose key equals the style's selectedPatternId,
        // or null if none matches.
        val selectedBinderItem = tabBinderItem.itemsList.firstOrNull { it.key == tabBinderItem.style.tabViewStyle.selectedPatternId }
        val tabSelectedListener = TabSelectionListener(selectedBinderItem, zPlatformBinderListener, firstTabBinderItem)
        tl.addOnTabSelectedListener(tabSelectedListener)
        // Adding a listener does not fire it for the tab already selected, so it is called once by
        // hand for tabIndex, or 0 by default; getTabAt gives null for an out-of-range index.
        tabSelectedListener.onTabSelected(tl.getTabAt(tabIndex ?: 0))
        val tabIndicatorItem = tabBinderItem.itemsList.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.tabViewIndicator }
        if(tabIndicatorItem != null) {
            val context = tl.context
            val drawable = GradientDrawable()
            // A width or height that parseFloat can't read defaults to 48 by 2 dp.
            val width = parseFloat(tabIndicatorItem.itemSizeAttribute.width.value) ?: 48f
            val height = parseFloat(tabIndicatorItem.itemSizeAttribute.height.value) ?: 2f
            // The dp sizes are converted to pixels and truncated to Int.
            drawable.setSize(context.let { width.dpToPx(it).toInt() }, context.let { height.dpToPx(it).toInt() })
            tabIndicatorItem.style.bgColorId.resolveColor(zPlatformBinderListener?.zPlatformThemeData)?.let {
                drawable.setColor(it)
            }
            // A corner radius is set only when its value parses.
            parseFloat(tabIndicatorItem.style.cornerRadius.all.value)?.let {
                drawable.cornerRadius = context.let { it1 ->
                    it.dpToPxFloat(it1)
                }
            }
            tl.setSelectedTabIndicator(drawable)
            // A resolved indicator color is also applied as the tint and returns here, so the
            // text-color fallback below runs only when there is no indicator item or its color
            // doesn't resolve.
            tabIndicatorItem.style?.bgColorId.resolveColor(zPlatformBinderListener?.zPlatformThemeData)?.let {
                tl.setSelectedTabIndicatorColor(it)
                return
            }
        }
        // Without an indicator color, the indicator takes the selected tab's text color.
        selectedBinderItem?.style?.textStyle?.textColorId.resolveColor(zPlatformBinderListener?.zPlatformThemeData)?.let {
            tl.setSelectedTabIndicatorColor(it)
        }
    }
}

/**
 * A null tab, or a custom view that isn't a TextView, is left unchanged; the view style is applied
 * before the text style.
 */
fun styleTab(tabItem: ZPlatformUIProto.ZPItem, tab: TabLayout.Tab?, zPlatformBinderListener: ZPlatformComponentListener?) {
    (tab?.customView as? TextView)?.let {
        it.applyViewStyleWithDefaults(zPlatformBinderListener, tabItem.style)
        it.applyTextStyle(zPlatformBinderListener, tabItem.style.textStyle, null)
    }
}

/**
 * Tabs and the selection listener are appended, not replaced, so each call adds to any existing
 * ones.
 */
fun populateTabs(tabLayout: TabLayout, viewData: ZPlatformViewData?, tabViewKey : String?,
                 tabBinderItem: ZPlatformUIProto.ZPItem?,
                 zPlatformBinderListener: ZPlatformComponentListener?) {
    tabBinderItem?.let { (tabLayout as? ViewGroup)?.bind(viewData, it, zPlatformBinderListener) }
    viewData?.listDataValue?.data?.forEach { pageData ->
        val tab = tabLayout.newTab()
        val container = LinearLayout(tabLayout.context)
        // The title is set only when the entry's data is a String.
        tab.text = pageData.data as? String
        container.layoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            WRAP_CONTENT
        )
        // The item view is added only when findItem resolves the entry's pattern key; otherwise
        // the tab shows an empty container.
        findItem(
            tabBinderItem,
            zPlatformBinderListener?.zPlatformUIData,
            pageData.patternKey
        )?.let { item ->
            val utilityBridge = zPlatformBinderListener?.zPlatformUtilityBridge
            // Child data needs both the listener and its utility bridge; without either, the
            // finder gets null.
            val childViewData = if (zPlatformBinderListener != null && utilityBridge != null)
                utilityBridge.bindNestedListItem(pageData, collectViewData(tabBinderItem, zPlatformBinderListener.zPlatformUIData)) else null
            // Clicks inside the tab go through PagerActionForwarder with this entry, by way of the
            // listener's copy with onClick replaced.
            addItemView(item,container,pageData.uniqueId,PagerViewDataFinder(childViewData),zPlatformBinderListener?.copy(onClick = PagerActionForwarder(zPlatformBinderListener, pageData)))
        }
        tab.customView = container
        tab.tag = pageData.uniqueId
        tabLayout.addTab(tab)
    }
    // A missing tabViewKey is passed as an empty string.
    tabLayout.addOnTabSelectedListener(TabSelectedListener(PagerPageSelectedForwarder(zPlatformBinderListener, tabViewKey ?: "")))
}

/**
 * Pre-order, depth-first: the view itself, then each child subtree in index order, returning the
 * first TabLayout found or null.
 */
fun findTabLayout(view: View): TabLayout? {
    if (view is TabLayout) return view
    if (view is ViewGroup) {
        for (i in 0 until view.childCount) {
            val found = findTabLayout(view.getChildAt(i))
            if (found != null) return found
        }
    }
    return null
}

/** The first ViewPager2 in the view's tree, the view itself included. */
fun View.findViewPager(): ViewPager2? {
    if (this is ViewPager2) return this
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            // Stops at the first match, so a nested pager deeper in an earlier child wins over a
            // later sibling.
            getChildAt(i).findViewPager()?.let { return it }
        }
    }
    return null
}
