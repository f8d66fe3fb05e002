/*
 * Builds Android views from ZPSegment protos for header, search, bottom and top navigation and
 * error screens, and binds a top navigation segment onto a native Toolbar. Each segment inflater
 * clears its container and builds a vertical LinearLayout wrapper. It passes the collected view
 * data through a caller-supplied getItems callback, then adds the items through ItemViewBuilder
 * and styles the wrapper. inflateToolbar stores a ZPlatformUILiveData in the toolbar's tag, and
 * notifyToolbarItems reads that tag, so toolbar updates only restyle the label and left button
 * after inflateToolbar has run that far. The SegmentInflater object and showStateComponent forward
 * to these extension functions.
 */
package com.zoho.desk.platform.sdk.ui.classic.screens

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData
import com.zoho.desk.platform.sdk.ui.classic.ClassicViewUtils
import com.zoho.desk.platform.sdk.ui.classic.ItemViewBuilder
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

/**
 * Inflates with the fixed unique id "header" and no record id, so findSegmentItem is called with a
 * null recordId.
 */
fun ViewGroup.inflateHeader(
    segmentData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    inflateSegment(this, "header", segmentData, getItems, componentListener, null)
}

fun ViewGroup.inflateSearch(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    inflateSegment(this, "search", segmentBodyData, getItems, componentListener, null)
}

fun ViewGroup.inflateBottomNavigation(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    inflateSegment(this, "bottomNavigation", segmentBodyData, getItems, componentListener, null)
}

/**
 * The unique id is the enum constant's name from segmentType, so two segments of the same type
 * share that id.
 */
fun ViewGroup.inflateSegmentByType(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    inflateSegment(this, segmentBodyData.segmentType.name, segmentBodyData, getItems, componentListener, null)
}

/**
 * This is the only inflater that forwards a recordId, which findSegmentItem receives when choosing
 * the segment item.
 */
fun ViewGroup.inflateErrorScreen(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener,
    recordId: String?
) {
    inflateSegment(this, "errorScreen", segmentBodyData, getItems, componentListener, recordId)
}

fun ViewGroup.inflateTopNavigation(
    segmentBodyData: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener
) {
    inflateSegment(this, "topNavigation", segmentBodyData, getItems, componentListener, null)
}

/**
 * Shared body of every segment inflater. viewKey becomes the uniqueId given to addItemView. When
 * getItems returns null or an empty list, the method returns before the wrapper is added, so the
 * container is left empty. When no segment item is found, an empty but styled wrapper is still
 * added.
 */
private fun inflateSegment(
    container: ViewGroup,
    viewKey: String,
    segment: ZPlatformUIProto.ZPSegment,
    getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener,
    recordId: String?
) {
    // Clearing first makes repeated inflation replace the old wrapper instead of stacking a second
    // one. It also means an early return below leaves nothing shown.
    container.removeAllViews()
    val wrapper = LinearLayout(container.context).apply {
        orientation = LinearLayout.VERTICAL
        layoutParams = ClassicViewUtils.buildLayoutParams(
            this,
            segment.segmentSizeAttribute,
        )
    }
    val segmentItem = ItemViewBuilder.findSegmentItem(segment, componentListener.zPlatformUIData, recordId)
    if (segmentItem != null) {
        val viewDataList = ItemViewBuilder.collectViewData(segmentItem, componentListener.zPlatformUIData)
        // getItems may filter, reorder or replace the collected data; returning null cancels the
        // whole segment.
        val updatedList = getItems.invoke(viewDataList) ?: return
        // An empty list is treated like null: no items and no wrapper.
        val finalList = updatedList.takeIf { it.isNotEmpty() } ?: return
        ItemViewBuilder.addItemView(
            item = segmentItem,
            parent = wrapper,
            uniqueId = viewKey,
            viewData = { key -> finalList.firstOrNull { it.key == key } },
            componentListener = componentListener,
        )
    }
    // Style is applied after the items are added, and also on the path where segmentItem is null.
    ViewStyles.applyViewStyleWithDefaults(wrapper, componentListener, segment.style)
    container.addView(wrapper)
}

/**
 * Sets up the toolbar from the fragment's topNavSegment, and returns at once when the toolbar or
 * that segment is null. On an AppCompatActivity, a native segment makes the toolbar the support
 * action bar, and a non-native one hides the toolbar. The method then binds view data to the first
 * left button, label and right button patterns and stores a live-data hook in the toolbar tag.
 */
fun ZPlatformScreenFragment.inflateToolbar(
    toolbar: Toolbar?,
    recordId: String,
    parent: ViewGroup?
) {
    if (toolbar == null) return
    val topNavSegment = this.topNavSegment ?: return
    val activity = requireActivity()

    if (activity is AppCompatActivity) {
        val visible = topNavSegment.configuration.isNative
        // Disables show/hide animation on whatever action bar is current before it may be replaced
        // below.
        activity.supportActionBar?.setShowHideAnimationEnabled(false)
        // Any exception from installing or showing the action bar is swallowed, so binding
        // continues and the visibility line below still runs.
        try {
            if (visible) {
                activity.setSupportActionBar(toolbar)
                activity.supportActionBar?.setDisplayShowTitleEnabled(true)
                activity.supportActionBar?.show()
            } else {
                toolbar.visibility = View.GONE
            }
        } catch (e: Exception) {}
    }

    // This runs after the branch above, so a non-native toolbar set to GONE stays hidden here.
    toolbar.isVisible = activity !is AppCompatActivity || topNavSegment.configuration.isNative
    // Without a view model, visibility has been set but nothing is bound and no tag is stored.
    val viewModel = this.viewModel ?: return
    val zpData = zPlatformAppData.zPlatformUIData

    // Gathers view data for every included item of the segment into one flat list for the view
    // model to bind.
    val topNavigationViewData = ArrayList<ZPlatformViewData>().apply {
        ItemViewBuilder.getIncludedItems(topNavSegment, zpData).forEach { item ->
            addAll(ItemViewBuilder.collectViewData(item, zpData))
        }
    }

    // A null or empty bound list stops here, before styling. In that case the toolbar tag never
    // receives the live data that notifyToolbarItems looks for.
    val list = viewModel.bindTopNavigation(topNavigationViewData) ?: return
    if (list.isEmpty()) return

    val componentListener = zPlatformComponentListener
    ViewStyles.applyViewStyleWithDefaults(toolbar, componentListener, topNavSegment.style)
    val items = topNavSegment.patternsList

    // Only the first pattern of each item type is used; later ones of the same type are ignored.
    val leftBarButtonItem = items.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.leftBarButton }
    val labelItem = items.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.label }
    val rightBarButtonItem = items.firstOrNull { it.itemType == ZPlatformUIProto.ZPItemType.rightBarButton }

    leftBarButtonItem?.let { leftBarButton ->
        val viewData = list.firstOrNull { it.key == leftBarButton.key }
        viewData?.let { vm ->
            toolbar.children.firstOrNull { it is ImageButton }?.tag = leftBarButton.key
            // Only a placeholder icon is set. It is tinted with the color ThemeColorResolver
            // returns from the style's tintColorId, the theme and the resolved dataColor. When
            // that result is null, the icon is set untinted.
            vm.imageValue?.placeHolderIcon?.let { icon ->
                val tintColor = ThemeColorResolver.resolve(
                    leftBarButton.style.tintColorId, zPlatformAppData.theme,
                    ColorUtils2.resolveColor(vm.dataColor)
                )
                tintColor?.let { DrawableCompat.setTint(icon, it) }
                toolbar.navigationIcon = icon
            }
            ViewStyles.applyItemStyle(leftBarButton, componentListener, vm) { style ->
                val exactButton =
                    toolbar.children.firstOrNull { it is ImageButton } as? ImageButton
                if (exactButton != null) {
                    ViewStyles.applyImageStyle(
                        exactButton,
                        leftBarButton,
                        zPlatformComponentListener,
                        style,
                        vm
                    )
                }
                // Runs inside the style callback, after the image style, so a hidden item removes
                // the navigation icon set just above.
                if (vm.isHide) {
                    toolbar.navigationIcon = null
                }
            }
            // Only tap actions attach a listener. With several tap actions, each call replaces the
            // previous listener, so the last one handles clicks.
            leftBarButton.actionsList.forEach { action ->
                if (action.uiActionType == ZPlatformUIProto.ZPAction.ZPActionType.tap)
                    toolbar.setNavigationOnClickListener { handleToolbarAction(this, action, it) }
            }
        }
    }

    labelItem?.let { labelItm ->
        val viewData = list.firstOrNull { it.key == labelItm.key }
        viewData?.let { vm ->
            toolbar.title = (vm.dataValue?.data ?: "")
            ViewStyles.applyItemStyle(labelItm, componentListener, vm) { style ->
                (toolbar.children.firstOrNull { it is TextView } as? TextView)?.let {
                    ViewStyles.applyTextItemStyle(
                        it,
                        labelItm,
                        zPlatformComponentListener,
                        style,
                        vm
                    )
                    it.tag = vm.key
                }
            }
        }
    }
        ?: run {
            // Reached when there is no label pattern or no view data matches its key, since the
            // inner let then yields null.
            toolbar.title = ""
        }

    rightBarButtonItem?.let { button ->
        val oldMenu = toolbar.findViewWithTag<View>(button.key)
        oldMenu?.let { toolbar.removeView(it) }

        // A wrap-content, full-height group pinned to the toolbar's end holds the right button's
        // child items.
        val oldGroup = LinearLayout(toolbar.context).apply {
            layoutParams = Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply { gravity = Gravity.END }
            tag = button.key
        }.also { toolbar.addView(it) }

        // Here the record id, not a segment name, is the uniqueId for each menu item view.
        button.itemsList.forEach { zpMenuItem ->
            ItemViewBuilder.addItemView(
                item = zpMenuItem,
                parent = oldGroup,
                uniqueId = recordId,
                viewData = { key -> list.firstOrNull { it.key == key } },
                componentListener
            )
        }
        // Centres each added child inside the group after all items are in place.
        oldGroup.children.forEach {
            (it.layoutParams as? LinearLayout.LayoutParams)?.apply {
                gravity = Gravity.CENTER
            }
        }
    }

    animateTopNavTransition(toolbar, parent)

    // Stored as the toolbar's tag so later view data updates can restyle the toolbar items.
    val zpToolbarLiveData = ZPlatformUILiveData(
        key = "ZPlatformToolbarLiveData",
        postValue = { data: ZPlatformViewData ->
            if (data.key == leftBarButtonItem?.key) {
                // Repeats the initial left-button binding for later updates: tint, set icon,
                // restyle, then clear the icon when hidden.
                data.imageValue?.placeHolderIcon?.let { icon ->
                    val tintColor = ThemeColorResolver.resolve(
                        leftBarButtonItem?.style?.tintColorId,
                        zPlatformAppData.theme,
                        ColorUtils2.resolveColor(data.dataColor)
                    )
                    tintColor?.let { DrawableCompat.setTint(icon, it) }
                    toolbar.navigationIcon = icon
                }
                if (leftBarButtonItem != null) {
                    ViewStyles.applyItemStyle(
                        leftBarButtonItem,
                        zPlatformComponentListener,
                        data,
                        ToolbarImageButtonStyler(toolbar, leftBarButtonItem, this, data)
                    )
                }
                if (data.isHide) {
                    toolbar.navigationIcon = null
                }
            }
            if (data.key == labelItem?.key) {
                // Unlike the initial binding, a missing data value here sets a null title.
                toolbar.title = (data.dataValue?.data)
                if (labelItem != null) {
                    ViewStyles.applyItemStyle(
                        labelItem,
                        zPlatformComponentListener,
                        data,
                        ToolbarTextViewStyler(toolbar, labelItem, this, data)
                    )
                }
            }
        }
    )

    // Replaces any earlier tag, so only the latest call's item keys and styling are used by
    // notifyToolbarItems.
    toolbar.tag = zpToolbarLiveData
}

/**
 * Forwards the tapped action to the component listener's onClick, when one is set, with null as
 * its second argument.
 */
private fun handleToolbarAction(
    fragment: ZPlatformScreenFragment,
    action: ZPlatformUIProto.ZPAction, view: View,
) {
    fragment.zPlatformComponentListener.onClick?.invoke(action, null)
}

/**
 * Pushes new view data into an inflated toolbar, and does nothing unless the top navigation
 * segment is native. The label and left-button data go through the live data stored in the toolbar
 * tag. When no entry matches, a ZPlatformViewData built from an empty string is posted instead.
 * Then every entry is offered to the views under the toolbar's children that findViewByTag matches
 * by key.
 */
fun ZPlatformScreenFragment.notifyToolbarItems(
    toolbar: Toolbar?,
    viewDataList: List<ZPlatformViewData>
) {
    if (toolbar == null) return
    val topNav = topNavSegment
        ?.takeIf { it.configuration.isNative }
        ?: return
    // Null when inflateToolbar has not stored its live data; the label and left-button posts are
    // then skipped, but the per-view loop below still runs.
    val liveData = toolbar.tag as? ZPlatformUILiveData
    // Items are located through findSegmentItem with no record id, not through the segment's
    // pattern list used by inflateToolbar.
    val topNavItem = ItemViewBuilder.findSegmentItem(topNav, zPlatformAppData.zPlatformUIData, null)
    topNavItem?.let { topNavi ->
        val label = ClassicViewUtils.findItemByType(topNavi, ZPlatformUIProto.ZPItemType.label)
        label?.let { item ->
            liveData?.postValue?.invoke(viewDataList.firstOrNull { it.key == item.key } ?: ZPlatformViewData(""))
        }
        val left = ClassicViewUtils.findItemByType(topNavi, ZPlatformUIProto.ZPItemType.leftBarButton)
        left?.let { item ->
            liveData?.postValue?.invoke(viewDataList.firstOrNull { it.key == item.key } ?: ZPlatformViewData(""))
        }
        // Each data entry is checked against each toolbar child, so the work grows with entries
        // times children.
        viewDataList.forEach {
            toolbar.children.forEach { child ->
                val view = ItemViewBuilder.findViewByTag(child, it.key)
                view?.let { view ->
                    val liveData = view.tag as? ZPlatformUILiveData
                    liveData?.postValue?.invoke(it)
                }
            }
        }
    }
}

/**
 * Depth-first search that returns the view itself if it is an EditText. Otherwise it returns the
 * first EditText found among children in child order, or null when none exists.
 */
fun findEditText(view: View): EditText? = when (view) {
    is EditText -> view
    is ViewGroup -> view.children.firstNotNullOfOrNull { findEditText(it) }
    else -> null
}

/**
 * Applies only the segment's style to the group, without inflating any items.
 */
fun ViewGroup.applySegmentStyle(
    segmentData: ZPlatformUIProto.ZPSegment, componentListener: ZPlatformComponentListener
) {
    ViewStyles.applyViewStyleWithDefaults(this, componentListener, segmentData.style)
}

// Callers reach the inflaters above through this object, with the receiver first.
object SegmentInflater {

    fun inflateHeader(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?, listener: ZPlatformComponentListener) =
        group.inflateHeader(segment, getItems, listener)
    fun inflateSearch(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?, listener: ZPlatformComponentListener) =
        group.inflateSearch(segment, getItems, listener)
    fun inflateBottomNavigation(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?, listener: ZPlatformComponentListener) =
        group.inflateBottomNavigation(segment, getItems, listener)
    fun inflateSegmentByType(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?, listener: ZPlatformComponentListener) =
        group.inflateSegmentByType(segment, getItems, listener)
    fun inflateErrorScreen(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?, listener: ZPlatformComponentListener, recordId: String?) =
        group.inflateErrorScreen(segment, getItems, listener, recordId)
    fun inflateTopNavigation(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?, listener: ZPlatformComponentListener) =
        group.inflateTopNavigation(segment, getItems, listener)
    fun inflateToolbar(fragment: ZPlatformScreenFragment, toolbar: Toolbar?, recordId: String, parent: ViewGroup?) =
        fragment.inflateToolbar(toolbar, recordId, parent)
    fun notifyToolbarItems(fragment: ZPlatformScreenFragment, toolbar: Toolbar?, viewDataList: List<ZPlatformViewData>) =
        fragment.notifyToolbarItems(toolbar, viewDataList)
    /**
     * The fully qualified name calls the top-level function; an unqualified call would resolve to
     * this member and recurse forever.
     */
    fun findEditText(view: View): EditText? = com.zoho.desk.platform.sdk.ui.classic.screens.findEditText(view)
    fun applySegmentStyle(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, listener: ZPlatformComponentListener) =
        group.applySegmentStyle(segment, listener)
}

// The screen shows its UI-state segments through this name.
fun showStateComponent(group: ViewGroup, segment: ZPlatformUIProto.ZPSegment, getItems: (ArrayList<ZPlatformViewData>) -> ArrayList<ZPlatformViewData>?,
    componentListener: ZPlatformComponentListener, recordId: String?) = group.inflateErrorScreen(segment, getItems, componentListener, recordId)
