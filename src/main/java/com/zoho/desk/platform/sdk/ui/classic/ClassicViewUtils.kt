/*
 * Turns the size, padding, position, locale and animation settings of UI items into Android view
 * settings, so screens built from these items get pixel sizes, layout params, gravity and
 * constraints. Most size paths go through measureSize, which turns width and height settings into
 * a width, height and optional weight triple. createLayoutParams then wraps that triple in the
 * layout-params type that matches the parent container. Padding values are parsed once per call by
 * parsePadding and used twice: to widen static sizes and to pad the view. Some helpers change the
 * view's current layoutParams in place, so those views must already have params.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAnimation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAnimation.ZPAnimationType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItemType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPPadding
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen.ZPScreenConfiguration.ZPDetentState
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment.ZPSegmentAnimation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSize
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSize.ZPSizeValueType
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSizeAttribute
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSizeAttribute.ZPZStackPosition
import com.zoho.desk.platform.sdk.data.UiDataStore
import com.zoho.desk.platform.sdk.ui.classic.customviews.ProportionalLinearLayout
import com.zoho.desk.platform.sdk.ui.util.toLayoutWeight
import com.zoho.desk.platform.sdk.ui.util.toPixels
import com.zoho.desk.platform.sdk.ui.util.toPixelsAsInt
import java.util.Locale

object ClassicViewUtils {

    /**
     * Does nothing when getMinHeightPx returns null, which happens when the attribute is null or
     * the min-height type is none of the three handled kinds.
     */
    fun applyMinHeight(view: View, itemSizeAttribute: ZPSizeAttribute) {
        getMinHeightPx(view.context, itemSizeAttribute)?.let { minHeight ->
            view.minimumHeight = minHeight
        }
    }

    /**
     * Only a static min width is turned into pixels; any other type leaves the view's minimum
     * width alone. The min height is always handled next, whatever the width type was.
     */
    fun applyMinWidth(view: View, attribute: ZPSizeAttribute) {
        attribute.minWidth
            .takeIf { it.valueType == ZPSizeValueType.staticValue }
            ?.let { minWidth ->
                view.minimumWidth = minWidth.value.toPixelsAsInt(view.context)
            }

        applyMinHeight(view, attribute)
    }

    /**
     * Padding is passed as null, so static sizes are not widened by padding here, unlike
     * buildLayoutParams; a missing weight becomes 0f, which gives no share of the spare space.
     */
    fun buildLinearLayoutParams(view: View, itemSizeAttribute: ZPSizeAttribute): LinearLayout.LayoutParams {
        val (width, height, weight) = measureSize(view.context, itemSizeAttribute, null)
        applyMinWidth(view, itemSizeAttribute)
        return LinearLayout.LayoutParams(width, height, weight ?: 0f)
    }

    /**
     * Works on the padding alone and leaves layout params untouched; without a padding setting the
     * view keeps its current padding.
     */
    fun applyItemPadding(view: View, itemSizeAttribute: ZPSizeAttribute) {
        val padding = itemSizeAttribute.padding?.let { parsePadding(it, view.context) }
        applyPadding(view, padding)
    }

    /**
     * Changes and returns the view's current layoutParams object instead of a new one, so the view
     * must already have params. A missing height or an unknown type becomes WRAP_CONTENT.
     */
    fun applyHeight(view: View, itemSizeAttribute: ZPSizeAttribute): ViewGroup.LayoutParams {
        val height = itemSizeAttribute.height?.let { size ->
            when (size.valueType) {
                ZPSizeValueType.stretchToParent -> MATCH_PARENT
                ZPSizeValueType.wrapContent -> WRAP_CONTENT
                ZPSizeValueType.staticValue -> size.value.toPixelsAsInt(view.context)
                else -> WRAP_CONTENT
            }
        } ?: WRAP_CONTENT
        val layoutParams = view.layoutParams
        layoutParams.height = height
        return layoutParams
    }

    /**
     * Follows the same mapping as applyHeight, but for width. Both dimensions are written into the
     * group's current params object, which is never reassigned to the group.
     */
    fun applyLayoutWidth(group: ViewGroup, itemSizeAttribute: ZPSizeAttribute) {
        val width = itemSizeAttribute.width?.let { size ->
            when (size.valueType) {
                ZPSizeValueType.stretchToParent -> MATCH_PARENT
                ZPSizeValueType.wrapContent -> WRAP_CONTENT
                ZPSizeValueType.staticValue -> size.value.toPixelsAsInt(group.context)
                else -> WRAP_CONTENT
            }
        } ?: WRAP_CONTENT
        val layoutParams = group.layoutParams
        layoutParams.width = width
        // Height and min size are applied after width, so one call sets width, height, min width
        // and min height.
        applyHeight(group, itemSizeAttribute)
        applyMinWidth(group, itemSizeAttribute)
    }

    /**
     * A null padding leaves the view's current padding unchanged. Relative padding is used so
     * start and end swap sides in right-to-left layouts.
     */
    fun applyPadding(view: View, padding: Padding?) {
        if (padding != null) {
            view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom)
        }
    }

    /**
     * Reads the same padding setting that applyItemPadding uses, but writes it as outer margins.
     * Views whose params are not MarginLayoutParams are skipped.
     */
    fun applyItemMargins(view: View, itemSizeAttribute: ZPSizeAttribute) {
        val margin = itemSizeAttribute.padding?.let { parsePadding(it, view.context) }
        if (margin != null) {
            (view.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                setMargins(margin.start, margin.top, margin.end, margin.bottom)
                // setMargins writes left and right, and marginStart and marginEnd are then set as
                // well, so the margins also follow the layout direction.
                marginStart = margin.start
                marginEnd = margin.end
                // Assigning the params back to the view makes the framework relayout with the new
                // margins.
                view.layoutParams = this
            }
        }
    }

    /**
     * An "all" value wins over the single sides. For example, all = 8 gives the same pixel value
     * for all four sides, even if left or top are also set.
     */
    fun parsePadding(zpPadding: ZPPadding, context: Context): Padding {
        val padding = zpPadding.all.value.takeIf { zpPadding.hasAll() }
        if (padding != null) {
            val paddingInPixels = padding.toPixelsAsInt(context)
            return Padding(paddingInPixels, paddingInPixels, paddingInPixels, paddingInPixels)
        }
        // Sides that are not set become 0. The four values are passed in left, top, right, bottom
        // order, and applyPadding reads the first and third as start and end.
        val left = zpPadding.left.value.takeIf { zpPadding.hasLeft() }?.toPixelsAsInt(context) ?: 0
        val top = zpPadding.top.value.takeIf { zpPadding.hasTop() }?.toPixelsAsInt(context) ?: 0
        val right = zpPadding.right.value.takeIf { zpPadding.hasRight() }?.toPixelsAsInt(context) ?: 0
        val bottom = zpPadding.bottom.value.takeIf { zpPadding.hasBottom() }?.toPixelsAsInt(context) ?: 0
        return Padding(left, top, right, bottom)
    }

    fun getMinHeightPx(context: Context, zpSizeAttr: ZPSizeAttribute?): Int? {
        val minHeight = zpSizeAttr?.minHeight ?: return null

        return when (minHeight.valueType) {
            // Truncates with toInt() after toPixels, whereas the other sizes here go through
            // toPixelsAsInt.
            ZPSizeValueType.staticValue -> minHeight.value.toPixels(context).toInt()
            // The two layout constants are returned as they are, so callers get -2 or -1 instead
            // of a pixel count.
            ZPSizeValueType.wrapContent -> WRAP_CONTENT
            ZPSizeValueType.stretchToParent -> MATCH_PARENT
            else -> null
        }
    }

    /**
     * With the default null parent, createLayoutParams falls back to LinearLayout params.
     */
    fun buildLayoutParams(
        view: View,
        itemSizeAttribute: ZPSizeAttribute,
        parent: ViewGroup? = null
    ): ViewGroup.MarginLayoutParams {
        // Min width and min height are set on the view before its params are built.
        applyMinWidth(view, itemSizeAttribute)
        val padding = itemSizeAttribute.padding?.let { parsePadding(it, view.context) }
        // The same parsed padding widens static sizes and is then applied as view padding. For
        // example, a static width of 100 with start and end padding of 8 gives a width of px(100)
        // + px(8) + px(8).
        val (width, height, weight) = measureSize(view.context, itemSizeAttribute, padding)
        applyPadding(view, padding)
        return createLayoutParams(itemSizeAttribute, parent, Triple(width, height, weight))
    }

    /**
     * Changes the current params in place. Only full, halfExpandable and autoExpandable fill the
     * parent; every other detent state, including unrecognized ones, wraps its content.
     */
    fun applyDetentHeight(view: View, screenPresentation: ZPDetentState): ViewGroup.LayoutParams {
        return view.layoutParams.apply {
            height = when (screenPresentation) {
                ZPDetentState.full, ZPDetentState.halfExpandable, ZPDetentState.autoExpandable -> MATCH_PARENT
                else -> WRAP_CONTENT
            }
        }
    }

    /**
     * Left and right become START and END, so positions flip in right-to-left layouts. Any
     * position not listed, such as none, becomes BOTTOM.
     */
    fun toGravity(position: ZPZStackPosition): Int = when (position) {
        ZPZStackPosition.topLeft -> Gravity.TOP or Gravity.START
        ZPZStackPosition.topRight -> Gravity.TOP or Gravity.END
        ZPZStackPosition.bottomLeft -> Gravity.BOTTOM or Gravity.START
        ZPZStackPosition.bottomRight -> Gravity.BOTTOM or Gravity.END
        ZPZStackPosition.topCenter -> Gravity.TOP or Gravity.CENTER_HORIZONTAL
        ZPZStackPosition.bottomCenter -> Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        ZPZStackPosition.leftCenter -> Gravity.CENTER_VERTICAL or Gravity.START
        ZPZStackPosition.rightCenter -> Gravity.CENTER_VERTICAL or Gravity.END
        ZPZStackPosition.center -> Gravity.CENTER
        else -> Gravity.BOTTOM
    }

    /**
     * Each position in the item's child list is used as the child index in the layout, so the
     * views must have been added in the same order as itemsList.
     */
    fun applyHuggingPriorities(layout: ProportionalLinearLayout, zpItem: ZPItem) {
        // The strings are matched exactly and are case-sensitive. Any other value, including an
        // empty one, turns weighting off for that child with weight 0.
        zpItem.itemsList.forEachIndexed { index, zpItem ->
            when (zpItem.itemSizeAttribute.huggingPriority) {
                "Low" -> layout.setChildWeight(index, true, 1)
                "Medium" -> layout.setChildWeight(index, true, 2)
                "High" -> layout.setChildWeight(index, true, 3)
                else -> layout.setChildWeight(index, false, 0)
            }
        }
    }

    /**
     * Returns percent of the screen's real width or height, minus the rest of the percentage
     * applied to reduceByPx. For example, width 1080, percent 50 and reduceByPx 200 give 540 - 100
     * = 440.
     */
    fun percentToPixels(
        percent: Float,
        useHeight: Boolean,
        reduceByPx: Int,
        context: Activity?
    ): Float {
        // Real metrics cover the whole display. When the activity is null nothing fills dm, so the
        // total stays 0 and only the negative reduction term is returned.
        val dm = DisplayMetrics()
        // From API 30 the display comes from the activity; older versions read it through the
        // window manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context?.display?.getRealMetrics(dm)
        } else {
            @Suppress("DEPRECATION") context?.windowManager?.defaultDisplay?.getRealMetrics(dm)
        }

        val total = when {
            useHeight -> dm.heightPixels
            else -> dm.widthPixels
        }
        val normalized = percent / 100f
        return total * normalized - (100 - percent).div(100f) * reduceByPx
    }

    /**
     * Both dimensions default to WRAP_CONTENT when unset. Only static sizes are widened by
     * padding: width by start plus end, height by top plus bottom.
     */
    fun measureSize(
        context: Context,
        zpSizeAttr: ZPSizeAttribute,
        padding: Padding?
    ): Triple<Int, Int, Float?> {
        var width = WRAP_CONTENT
        var weight: Float? = null
        zpSizeAttr.width?.let { size ->
            when (size.valueType) {
                ZPSizeValueType.staticValue -> {
                    width = size.value.toPixelsAsInt(context) + padding.horizontalInset()
                }

                ZPSizeValueType.stretchToParent -> {
                    // A value that yields a weight takes zero width and shares the remaining space
                    weight = size.value.toLayoutWeight()
                    width = if (weight != null) 0 else MATCH_PARENT
                }

                ZPSizeValueType.wrapContent -> {
                    width = WRAP_CONTENT
                }

                else -> {
                    width = WRAP_CONTENT
                }
            }
        }


        var height = WRAP_CONTENT
        zpSizeAttr.height?.let { size ->
            when (size.valueType) {
                ZPSizeValueType.staticValue -> height =
                    size.value.toPixelsAsInt(context) + ((padding?.top ?: 0) + (padding?.bottom ?: 0))

                ZPSizeValueType.stretchToParent -> {
                    val heightWeight = size.value.toLayoutWeight()
                    height = if (heightWeight != null) 0 else MATCH_PARENT
                    // A weight from the height setting replaces one from the width setting.
                    // Otherwise the width weight is kept, so at most one weight is returned.
                    weight = heightWeight ?: weight
                }

                ZPSizeValueType.wrapContent -> height = WRAP_CONTENT
                else -> {}
            }
        }

        return Triple(width, height, weight)
    }

    /**
     * A null padding adds nothing, so callers can pass missing padding directly.
     */
    fun Padding?.horizontalInset(): Int {
        if (this == null) {
            return 0
        }
        return start + end
    }

    /**
     * Chooses the params type from the parent's runtime class and gives the width and height from
     * the triple to each type.
     */
    fun createLayoutParams(
        itemSizeAttribute: ZPSizeAttribute,
        parent: ViewGroup?,
        triple: Triple<Int, Int, Float?>
    ): ViewGroup.MarginLayoutParams = when (parent) {
        is ConstraintLayout -> ConstraintLayout.LayoutParams(triple.first, triple.second)

        is Toolbar -> Toolbar.LayoutParams(triple.first, triple.second).apply {
            gravity = toGravity(itemSizeAttribute.position)
        }

        is FrameLayout -> FrameLayout.LayoutParams(triple.first, triple.second).apply {
            gravity = toGravity(itemSizeAttribute.position)
        }

        else -> LinearLayout.LayoutParams(
            triple.first,
            triple.second,
            triple.third ?: 0f
        ).apply {
            gravity = toGravity(itemSizeAttribute.position)
        }
    }

    /**
     * Searches depth-first, checking each item before its children and children in list order, and
     * returns the first item whose type matches, or null.
     */
    fun findItemByType(item: ZPItem, itemType: ZPItemType): ZPItem? {
        if (item.itemType == itemType) {
            return item
        }
        var foundItem: ZPItem? = null
        for (zpItem in item.itemsList) {
            // foundItem is overwritten on each pass, so the loop must break on a match; otherwise
            // a later child that finds nothing would reset it to null.
            foundItem = findItemByType(zpItem, itemType)
            if (foundItem != null && foundItem.itemType == itemType) {
                break
            }
        }
        return foundItem
    }

    /**
     * Returns start and end offsets in pixels, and each edge is measured on its own. staticValue
     * is a pixel size, wrapContent is a percentage of containerWidth, and stretchToParent is a
     * percentage of the screen width, shifted by the view's position in its window.
     */
    fun measureEdges(
        currentView: View, activity: Activity?, containerWidth: Int, start: ZPSize, end: ZPSize
    ): Pair<Float, Float> {
        val startPosition = when (start.valueType) {
            // Without an activity a static edge becomes 0.
            ZPSizeValueType.staticValue -> activity?.let { start.value.toPixels(it) } ?: 0f
            ZPSizeValueType.wrapContent -> containerWidth * (start.value / 100f)
            ZPSizeValueType.stretchToParent -> {
                val offsets = IntArray(2)
                // For example, a screen width of 1080, value 25, containerWidth 400 and a window x
                // of 100 give 270 - 300 - 100 = -130.
                currentView.getLocationInWindow(offsets)
                percentToPixels(
                    start.value,
                    false,
                    containerWidth,
                    activity
                ) - offsets[0]
            }

            else -> 0f
        }
        val endPosition = when (end.valueType) {
            ZPSizeValueType.staticValue -> activity?.let { end.value.toPixels(it) } ?: 0f
            ZPSizeValueType.wrapContent -> containerWidth * (end.value / 100f)
            ZPSizeValueType.stretchToParent -> {
                val offsets = IntArray(2)
                currentView.getLocationInWindow(offsets)
                percentToPixels(
                    end.value,
                    false,
                    containerWidth,
                    activity
                ) - offsets[0]
            }

            else -> 0f
        }
        return startPosition to endPosition
    }

    /**
     * Both rules can fire, and then setMaxWidth is called twice; the maxWidth value, applied
     * second, is the last one set. Each limit includes the horizontal padding.
     */
    fun applyMaxWidth(
        view: View,
        itemSizeAttribute: ZPSizeAttribute,
        setMaxWidth: (Int) -> Unit
    ) {
        val padding = itemSizeAttribute.padding?.let { parsePadding(it, view.context) }
        itemSizeAttribute.width?.let { widthAttr ->
            if (widthAttr.valueType == ZPSizeValueType.wrapContent && widthAttr.value > 0) {
                setMaxWidth(widthAttr.value.toPixelsAsInt(view.context) + padding.horizontalInset())
            }
        }
        itemSizeAttribute.maxWidth?.let { widthAttr ->
            if (widthAttr.valueType == ZPSizeValueType.staticValue && widthAttr.value > 0) {
                setMaxWidth(widthAttr.value.toPixelsAsInt(view.context) + padding.horizontalInset())
            }
        }
    }

    fun applyLocaleDirection(view: View, locale: Locale) {
        // Text direction is set to match the layout direction found from the locale. Unexpected
        // values fall back to left-to-right text.
        val layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale)
        val textDirection = when (layoutDirection) {
            View.LAYOUT_DIRECTION_LTR -> View.TEXT_DIRECTION_LTR
            View.LAYOUT_DIRECTION_RTL -> View.TEXT_DIRECTION_RTL
            View.LAYOUT_DIRECTION_INHERIT -> View.TEXT_DIRECTION_INHERIT
            View.LAYOUT_DIRECTION_LOCALE -> View.TEXT_DIRECTION_LOCALE
            else -> View.TEXT_DIRECTION_LTR
        }
        view.layoutDirection = layoutDirection
        view.textDirection = textDirection
    }

    fun constrainToPosition(layout: ConstraintLayout, viewId: Int, position: ZPZStackPosition?) {
        // The ConstraintSet starts as a copy of the layout's current constraints. Sides not
        // connected here keep whatever connections they already had, and applyTo writes the result
        // back. viewId must be a direct child of the layout.
        ConstraintSet().apply {
            clone(layout)
            when (position) {
                // Linking all four sides to the parent centers the view on both axes.
                ZPZStackPosition.center -> {
                    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(
                        viewId,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(
                        viewId,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                    connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                // none and unrecognized positions are placed like topLeft. A null position goes to
                // the empty else branch and adds no constraints.
                ZPZStackPosition.topLeft, ZPZStackPosition.none, ZPZStackPosition.UNRECOGNIZED -> {
                    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(
                        viewId,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                }

                ZPZStackPosition.topRight -> {
                    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                ZPZStackPosition.bottomLeft -> {
                    connect(
                        viewId,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(
                        viewId,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                }

                ZPZStackPosition.bottomRight -> {
                    connect(
                        viewId,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                // Pinning both start and end while pinning only top centers the view horizontally
                // at the top edge.
                ZPZStackPosition.topCenter -> {
                    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(
                        viewId,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                    connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                ZPZStackPosition.bottomCenter -> {
                    connect(
                        viewId,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(
                        viewId,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                    connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                // Pinning top and bottom while pinning only start centers the view vertically
                // against the start edge.
                ZPZStackPosition.leftCenter -> {
                    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(
                        viewId,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(
                        viewId,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START
                    )
                }

                ZPZStackPosition.rightCenter -> {
                    connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                    connect(
                        viewId,
                        ConstraintSet.BOTTOM,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.BOTTOM
                    )
                    connect(viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
                }

                else -> {}
            }
        }.applyTo(layout)
    }

    /**
     * Returns the named patterns that resolve in the data store first, followed by the item's own
     * inline animations, and keeps only the requested animation types. A null store or an unknown
     * pattern name adds nothing, and duplicates are kept.
     */
    fun filterAnimations(
        animation: ZPSegmentAnimation,
        dataStore: UiDataStore?,
        vararg types: ZPAnimationType
    ): List<ZPAnimation> {
        val config = animation.animationPatternsList
            .mapNotNull { config ->
                dataStore
                    ?.animations
                    ?.get(config)
                    ?.takeIf { animation -> animation.animationType in types }
            }.toMutableList()
        val animations = animation.animationsList.filter { animation ->
            animation.animationType in types
        }
        // Inline animations are added after the pattern matches, so list order sets which group
        // comes first.
        config.addAll(animations)
        return config
    }
}

// Callers that use these with the view as receiver or by their plain names.
internal fun buildLayoutParams(view: View, itemSizeAttribute: ZPSizeAttribute, parent: ViewGroup? = null) =
    ClassicViewUtils.buildLayoutParams(view, itemSizeAttribute, parent)
/**
 * Lets a ConstraintLayout position one of its children as a method call on itself.
 */
internal fun ConstraintLayout.constrainToPosition(viewId: Int, position: ZPZStackPosition?) = ClassicViewUtils.constrainToPosition(this, viewId, position)
internal fun ViewGroup.applyLayoutWidth(itemSizeAttribute: ZPSizeAttribute) = ClassicViewUtils.applyLayoutWidth(this, itemSizeAttribute)
internal fun View.applyLocale(locale: Locale) = ClassicViewUtils.applyLocaleDirection(this, locale)
/**
 * The vararg is passed on with the spread operator so the requested types arrive as separate
 * arguments.
 */
internal fun getAnimations(animation: ZPSegmentAnimation, dataStore: UiDataStore?, vararg types: ZPAnimationType) =
    ClassicViewUtils.filterAnimations(animation, dataStore, *types)
/**
 * Passes no parent, so the view always gets LinearLayout params, with gravity and weight, whatever
 * its real container is.
 */
internal fun View.applySizeAttribute(itemSizeAttribute: ZPSizeAttribute) {
    layoutParams = ClassicViewUtils.buildLayoutParams(this, itemSizeAttribute)
}
