/*
 * Turns declarative item styles into Android view state: backgrounds, corners, borders, text,
 * image tint, visibility and touch ripples. applyItemStyle chooses a style, either a conditional
 * one matched against the view data's conditional value or the item's base style, and hands it to
 * a view-specific applier. Every item applier routes through applyViewStyle, which edits or
 * replaces a single gradient background in a fixed order before assigning it. Text, tint, tap
 * ripple and visibility are then layered on top. Color ids are resolved through the listener's
 * theme data, with the view data's color passed along, and ViewStyles forwards to these extensions
 * with the receiver as the first argument.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.VectorDrawable
import android.content.res.ColorStateList
import android.os.Build
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EdgeEffect
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.zoho.desk.image.ZDGradientDrawable
import com.zoho.desk.image.ZDImageView
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants
import com.zoho.desk.platform.sdk.data.ThemeLoader
import com.zoho.desk.platform.sdk.ui.classic.customviews.PersistentScrollView
import com.zoho.desk.platform.sdk.ui.theme.getColor
import com.zoho.desk.platform.sdk.ui.theme.toFont
import com.zoho.desk.platform.sdk.ui.theme.toFontStyle
import com.zoho.desk.platform.sdk.ui.util.ColorRippleDrawable
import com.zoho.desk.platform.sdk.ui.util.takeIfValid
import com.zoho.desk.platform.sdk.ui.util.toDp
import com.zoho.desk.platform.sdk.ui.util.toDpFloat
import com.zoho.desk.platform.sdk.ui.util.toFloatSafe
import com.zoho.desk.platform.sdk.ui.util.toIntSafe
import com.zoho.desk.platform.sdk.ui.util.updateGradient
import java.lang.reflect.Field

/**
 * Maps only the regular and bold weights to Typeface style constants. A null style or any other
 * weight yields null, and callers then leave the current weight untouched.
 */
internal fun ZPlatformUIProto.ZPFontStyle?.toFontWeightValue(): Int? =
    when(this?.fontWeight) {
        ZPlatformUIProtoConstants.ZPFontWeightType.regular -> Typeface.NORMAL
        ZPlatformUIProtoConstants.ZPFontWeightType.bold -> Typeface.BOLD
        else -> null
    }

internal fun ZPlatformUIProto.ZPImageStyle.ZPImageContentType.toScaleType() = when(this) {
    // Cover and fill both crop to the center, center shrinks the image to fit inside, and any
    // other content type fits it to the center.
    ZPlatformUIProto.ZPImageStyle.ZPImageContentType.cover ->
        ImageView.ScaleType.CENTER_CROP
    ZPlatformUIProto.ZPImageStyle.ZPImageContentType.fill ->
        ImageView.ScaleType.CENTER_CROP
    ZPlatformUIProto.ZPImageStyle.ZPImageContentType.center ->
        ImageView.ScaleType.CENTER_INSIDE
    else ->
        ImageView.ScaleType.FIT_CENTER
}

internal fun ZPlatformUIProto.ZPItem.findConditionalItemStyle(
    zListener: ZPlatformComponentListener?,
    valueId: String?,
): ZPlatformUIProto.ZPItemStyle? {
    // Returns null whenever any input is missing, so applyItemStyle falls back to the item's base
    // style.
    if (valueId == null) return null
    val listener = zListener ?: return null
    val zPlatformUIData = listener.zPlatformUIData ?: return null
    val metaStyleId = conditionalStyleUid ?: return null
    // Looks in the per-UI-data cache first; on a miss it scans the app's conditional style list by
    // uid and stores the hit, so later lookups for the same uid skip the scan.
    val conditionalStyle = zPlatformUIData
        .conditionalStyles[metaStyleId]
        ?: (zPlatformUIData
            .app
            ?.conditionalStylesList
            ?.firstOrNull {
                it.uid == metaStyleId
            })
            ?.also {
                zPlatformUIData.conditionalStyles[metaStyleId] = it
            }
    val conditionalOptions = conditionalStyle?.optionsList ?: return null

    // Options are tested in list order and the first match wins; for example, valueId "open-high"
    // against [startsWith "closed", contains "high"] returns the second option's style.
    val matched = conditionalOptions.firstOrNull {
        when(it.condition) {
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.contains ->
                valueId.contains(it.value)
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.notContains ->
                !valueId.contains(it.value)
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.`is` ->
                valueId == it.value
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.isNot ->
                valueId != it.value
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.empty ->
                valueId.isEmpty()
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.notEmpty ->
                valueId.length > 0
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.startsWith ->
                valueId.startsWith(it.value)
            ZPlatformUIProto.ZPConditionalOption.ZPCondition.endsWith ->
                valueId.endsWith(it.value)
            else -> false
        }
    }
    return matched?.style
}

/**
 * The edge effect factory is replaced only when the color id resolves; otherwise the RecyclerView
 * keeps whatever factory it had.
 */
internal fun RecyclerView.applyEdgeEffectColor(colorId: String?, themeData: ThemeLoader?) {
    colorId?.getColor(themeData, null)?.let {
        edgeEffectFactory = ColorEdgeEffectFactory(it)
    }
}

internal fun View.applyViewStyle(zListener: ZPlatformComponentListener?,
                        style: ZPlatformUIProto.ZPItemStyle,
                        dataColor: Int? = null, isBackgroundHandledSeparately: Boolean = false) {
    // Only an existing ZDGradientDrawable background is reused; any other background kind starts
    // from null and is left in place unless a later step produces a drawable.
    var gradientBg = background as? ZDGradientDrawable

    // Unresolved gradient color ids are dropped. If the list is empty, the inner let yields null,
    // so the run branch also runs and clears the colors of the existing drawable.
    style.gradientStyle?.let { gradientStyle ->
        val interpolatedColors = gradientStyle.colorIdList
            .takeIf { it.isNotEmpty() }
            ?.map {
                it.getColor(zListener?.zPlatformThemeData, dataColor)
            }
            ?.filterNotNull()
            ?.toIntArray()
        // Only a vertical direction yields top-to-bottom; every other direction, including none,
        // becomes left-to-right.
        val orientation = when(gradientStyle.direction) {
            ZPlatformUIProto.ZPDirection.vertical -> GradientDrawable.Orientation.TOP_BOTTOM
            else -> GradientDrawable.Orientation.LEFT_RIGHT
        }
        interpolatedColors?.let {
            gradientBg = ZDGradientDrawable(orientation, it)
        }
    } ?: run {
        gradientBg?.colors = null
    }

    // A positive uniform radius takes precedence. Otherwise per-corner radii apply, but only when
    // some corner is positive and the background color resolves. In every other case the radii of
    // an existing drawable are reset to zero.
    style.cornerRadius?.takeIf { it.all.value > 0 }?.let { cornerRadius ->
        gradientBg = gradientBg.updateGradient { drawable ->
            style.bgColorId.getColor(zListener?.zPlatformThemeData, dataColor)?.let { drawable.setColor(it) }
            drawable.cornerRadius = cornerRadius.all.value.toDp(context)
        }
    } ?: run {
        style.cornerRadius?.takeIf { it.topRight.value > 0
                || it.topLeft.value > 0
                || it.bottomLeft.value > 0
                || it.bottomRight.value > 0 }
            ?.let { style.bgColorId.getColor(zListener?.zPlatformThemeData, dataColor) }
            ?.let { bgColor ->
                gradientBg = gradientBg.updateGradient { drawable ->
                    drawable.setColor(bgColor)
                    // Each corner's value appears twice because GradientDrawable takes an x and a
                    // y radius per corner.
                    val topLeft = style.cornerRadius.topLeft.value.toDp(context)
                    val topRight = style.cornerRadius.topRight.value.toDp(context)
                    val bottomLeft = style.cornerRadius.bottomLeft.value.toDp(context)
                    val bottomRight = style.cornerRadius.bottomRight.value.toDp(context)
                    // Radii order: top-left, top-right, bottom-right, bottom-left
                    drawable.cornerRadii = floatArrayOf(topLeft, topLeft, topRight, topRight,
                        bottomRight, bottomRight, bottomLeft, bottomLeft)
                }
            } ?: run {
            if(gradientBg != null) {
                gradientBg?.cornerRadius = 0f
                gradientBg?.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            }
        }
    }
    // The border is skipped when the caller draws the background itself. In that case, and when
    // the width string does not parse, the run branch sets an existing drawable's stroke to zero.
    style.borderStyle?.takeIf { !isBackgroundHandledSeparately }?.let { borderStyle ->
        borderStyle.borderWidth.toFloatSafe()?.let { width ->
            gradientBg = gradientBg.updateGradient { drawable ->
                style.bgColorId.getColor(zListener?.zPlatformThemeData, dataColor)?.let { drawable.setColor(it) }
                drawable.cornerRadius = style.cornerRadius.all.value.toDp(context)
                borderStyle.borderColorId.getColor(zListener?.zPlatformThemeData, dataColor)?.let {
                    // The parsed width is truncated to an Int, so "1.8" gives a 1-pixel stroke.
                    drawable.setStroke(width.toInt(), it)
                }
            }
        }
    } ?: run {
        gradientBg?.setStroke(0, 0)
    }
    // Runs after the corner and border steps so the fill color is the last value set. An
    // unresolved color sets 0, a fully transparent fill.
    style.bgColorId.getColor(zListener?.zPlatformThemeData, dataColor)?.let { color ->
        gradientBg = gradientBg.updateGradient { drawable -> drawable.setColor(color) }
    } ?: run {
        gradientBg?.setColor(0)
    }
    gradientBg?.run(this::setBackground)

    // An INVISIBLE view keeps that state; otherwise isHide selects GONE over VISIBLE.
    if(visibility != View.INVISIBLE) visibility = when {
        style.isHide -> View.GONE
        else -> View.VISIBLE
    }

}

internal fun ZDImageView.applyZoomImageStyle(zPlatformComponentListener: ZPlatformComponentListener?,
                                            zpItem: ZPlatformUIProto.ZPItem,
                                            viewStyle: ZPlatformUIProto.ZPItemStyle,
                                            viewData: ZPlatformViewData?) {
    // The background and visibility are styled first, and the image-specific settings below are
    // applied over them.
    applyViewStyle(zPlatformComponentListener, viewStyle, (viewData?.dataColor).toIntSafe())

    val contentType = viewStyle.imageStyle.contentType

    // A radius is passed only when the uniform corner value is positive.
    viewStyle.cornerRadius?.all?.value?.takeIf { it > 0 }?.let {
        setRadius(it.takeIf {  it != 0f })
    }

    this.setPlaceHolderTintColor(viewStyle.tintColorId.getColor(zPlatformComponentListener?.zPlatformThemeData,
        (viewData?.dataColor).toIntSafe()))

    // Zooming and size retention on zoom both follow the same isZoomEnabled flag.
    setZoomable(viewStyle.scrollStyle.isZoomEnabled)

    setRetainSizeOnZoom(viewStyle.scrollStyle.isZoomEnabled)

    val textStyle = viewStyle.textStyle
    val color = (viewData?.dataColor).toIntSafe()
    // Font family, weight and size come from the resolved text style, while the color is resolved
    // separately from the raw text style.
    val style = textStyle.toFontStyle(zPlatformComponentListener?.zPlatformThemeData)
    style?.run {
        toFont(zPlatformComponentListener?.zPlatformThemeData)?.let(this@applyZoomImageStyle::setTypeFace)
        toFontWeightValue()?.let(this@applyZoomImageStyle::setFontWeight)
        fontSize.toIntSafe()?.let {
            setFontSize(it.toFloat().toDp(context))
        }
    }
    (textStyle?.textColorId.getColor(zPlatformComponentListener?.zPlatformThemeData, color))
        ?.let(this::setFontColor)

    applyTapActions(zpItem.actionsList)

    applyVisibility(viewData)
    // The scale type is set on the wrapper and also on its inner imageView when one exists.
    setScaleType(contentType.toScaleType())
    imageView?.scaleType = contentType.toScaleType()
}

internal fun ViewGroup.applyGroupStyleWithDefaults(zListener: ZPlatformComponentListener?,
                                     style: ZPlatformUIProto.ZPItemStyle,
                                     color: Int? = null,
                                     isBackgroundHandledSeparately: Boolean = false) {
    // Only forwards to applyViewStyle, passing isBackgroundHandledSeparately through.
    when(this) {
        is View -> applyViewStyle(zListener, style, color, isBackgroundHandledSeparately)
    }
}

internal fun ZPlatformUIProto.ZPItem.applyItemStyle(listener: ZPlatformComponentListener?,
                            viewData: ZPlatformViewData?,
                            applyStyle: (ZPlatformUIProto.ZPItemStyle) -> Unit) {
    // A matched conditional style replaces the base style as a whole; the two are not merged.
    findConditionalItemStyle(listener, viewData?.conditionalValue)
        ?.run(applyStyle)
        ?: applyStyle(style)
}

internal fun ViewGroup.applyContainerStyle(zpItem: ZPlatformUIProto.ZPItem,
                                  zPlatformComponentListener: ZPlatformComponentListener?,
                                  viewStyle: ZPlatformUIProto.ZPItemStyle,
                                  viewData: ZPlatformViewData?) {
    applyGroupStyleWithDefaults(zPlatformComponentListener, viewStyle, viewData?.dataColor.toIntSafe())
    with(viewStyle.shadowStyle) {
        val itemStyle = zpItem.itemSizeAttribute
        val offset = offset.height

        // Only a shadow whose vertical offset exceeds 2 gets item margins, cleared padding, a
        // ripple and an elevation. Smaller offsets leave the group as styled above.
        if(offset >2) {
            ClassicViewUtils.applyItemMargins(this@applyContainerStyle,
                itemStyle
            )
            setPadding(0,0,0,0)
            // Runs after applyGroupStyleWithDefaults, so the ripple wraps the gradient background
            // that call just set.
            applyRippleBackground()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The elevation comes from the shadow radius converted to density-scaled units.
                elevation  = shadowRadius.toDpFloat(context)
            }
        }

    }

    applyTapActions(zpItem.actionsList)
    applyVisibility(viewData)
}

internal fun ImageView.applyImageStyle(zpItem: ZPlatformUIProto.ZPItem,
                               zPlatformComponentListener: ZPlatformComponentListener?,
                               viewStyle: ZPlatformUIProto.ZPItemStyle,
                               viewData: ZPlatformViewData?) {
    applyViewStyle(zPlatformComponentListener, viewStyle, viewData?.dataColor.toIntSafe())
    // A resolved tint is applied both as an SRC_IN color filter and as the image tint list.
    // Without one, only the color filter is cleared.
    viewStyle.tintColorId.getColor(zPlatformComponentListener?.zPlatformThemeData,
        viewData?.dataColor.toIntSafe())?.let {
        setColorFilter(it, PorterDuff.Mode.SRC_IN)
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(it))
    } ?: clearColorFilter()
    applyVisibility(viewData)
    // Tap ripples are added only when takeIfValid keeps the background color id.
    if (viewStyle.bgColorId?.takeIfValid() != null) {
        applyTapActions(zpItem.actionsList)
    }
}

internal fun TextView.applyTextStyle(zPlatformComponentListener: ZPlatformComponentListener?,
                                     style: ZPlatformUIProto.ZPTextStyle,
                                     color: Int?) {
    // Only mapped weights are applied, on top of whatever typeface is current at that point, which
    // may be the font just set.
    style.toFontStyle(zPlatformComponentListener?.zPlatformThemeData)?.run {
        toFont(zPlatformComponentListener?.zPlatformThemeData)?.let(this@applyTextStyle::setTypeface)
        toFontWeightValue()?.let {
            setTypeface(typeface, it)
        }
        // The font size is read as whole scale-independent pixels; a value that does not parse
        // leaves the size unchanged.
        fontSize.toIntSafe()?.let {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
    }

    when (style.alignment) {
        ZPlatformUIProto.ZPAlignment.right -> Gravity.END
        ZPlatformUIProto.ZPAlignment.left -> Gravity.START
        ZPlatformUIProto.ZPAlignment.center -> Gravity.CENTER
        ZPlatformUIProto.ZPAlignment.top -> Gravity.TOP
        ZPlatformUIProto.ZPAlignment.bottom -> Gravity.BOTTOM
        // Justified maps to 0, which is Gravity.NO_GRAVITY, and unknown alignments fall back to
        // START.
        ZPlatformUIProto.ZPAlignment.justified -> 0
        else -> Gravity.START
    }.let(this::setGravity)

    // setMaxLines is called only when the parsed value differs from the current one.
    style.maxLines.toIntSafe()?.takeIf {
        maxLines != it
    }?.let(this::setMaxLines)

    style.textColorId.getColor(zPlatformComponentListener?.zPlatformThemeData, color)?.let { textColor ->
        setTextColor(textColor)
        // The hint uses the text color with alpha 76 out of 255.
        setHintTextColor(ColorUtils.setAlphaComponent(textColor, 76))
    }

    // Extra line spacing is converted through toDp while the multiplier stays 1, so only the added
    // spacing changes.
    setLineSpacing(style.lineSpacing.toDp(context), 1.0f)
}

internal fun TextView.applyTextItemStyle(zpItem: ZPlatformUIProto.ZPItem, zPlatformComponentListener: ZPlatformComponentListener?,
                                viewStyle: ZPlatformUIProto.ZPItemStyle, viewData: ZPlatformViewData?) {
    // Text properties are set before the shared view style, and both use the same data color.
    applyTextStyle(zPlatformComponentListener, viewStyle.textStyle, viewData?.dataColor.toIntSafe())
    applyViewStyle(zPlatformComponentListener, viewStyle, viewData?.dataColor.toIntSafe())
    applyTapActions(zpItem.actionsList)
    applyVisibility(viewData)
}

/**
 * The first spec matches the not-checked state and the second matches the checked state;
 * ColorStateList picks the first spec that matches.
 */
internal fun createCheckBoxColorStateList(@ColorInt uncheckedColor: Int, @ColorInt checkedColor: Int) =
    ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        ),
        intArrayOf(
            uncheckedColor,
            checkedColor
        )
    )


internal fun compatCursorColor(
    v: TextView,
    @ColorInt color: Int
) {
        // The highlight keeps the color's red, green and blue and scales its alpha by 0x1e/100, so
        // an opaque 255 becomes 76.
        val r = Color.red(color)
        val b = Color.blue(color)
        val g = Color.green(color)
        v.highlightColor = Color.argb(0x1e * Color.alpha(color) / 100, r, g, b)

    // From Q on, the public cursor drawable setter is used with a solid color bar one sp wide and
    // one text size tall. The early return keeps the reflection path below from running.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        v.textCursorDrawable = GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP,
            intArrayOf(color, color)
        ).apply {
            setSize(
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP, 1f, v.context.resources.displayMetrics
                ).toInt(), v.textSize.toInt()
            )
        }
        return
    }

    // Older platforms keep the cursor drawable in private fields, reached by reflection
    var editorClass: Any = v
    // These defaults apply when no editor field exists: the cursor fields are then read from and
    // written to the TextView itself.
    var holderClass: Class<*> = TextView::class.java

    val d = try {
        val f = findDeclaredField(TextView::class.java, "mEditor")
        editorClass = f?.get(v) ?: v
        // When the editor field exists, the cursor fields are looked up on the editor object's own
        // class.
        holderClass = if (f != null) editorClass.javaClass else TextView::class.java
        val resField = findDeclaredField(TextView::class.java, "mCursorDrawableRes")
        // A missing resource field or drawable returns from the whole function, and so does any
        // throwable, leaving the cursor untouched.
        val id = resField?.getInt(v) ?: return
        val base = ContextCompat.getDrawable(v.context, id) ?: return
        // Vector drawables are tinted directly. Other drawables are wrapped, tinted and unwrapped
        // back to the base drawable.
        when {
            base is VectorDrawableCompat -> base.apply { setTintList(ColorStateList.valueOf(color)) }
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && base is VectorDrawable ->
                base.apply { setTintList(ColorStateList.valueOf(color)) }
            else -> {
                val wrapped = DrawableCompat.wrap(base)
                DrawableCompat.setTint(wrapped, color)
                DrawableCompat.unwrap<Drawable>(wrapped)
            }
        }
    } catch (_: Throwable) {
        return
    }

    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val mDrawableForCursor = findDeclaredField(holderClass, "mDrawableForCursor")
            mDrawableForCursor?.set(editorClass, d)
        } else {
            // Both array slots get the same tinted drawable. The array field is tried first as
            // mCursorDrawable and then as mDrawableForCursor.
            val two = Array(2) { d }
            val arrayField = findDeclaredField(holderClass, "mCursorDrawable", "mDrawableForCursor")
            arrayField?.set(editorClass, two)
        }
    } catch (_: Throwable) {

    }
}

// Returns the first declared field found among the given names, made accessible
internal fun findDeclaredField(clazz: Class<*>, vararg names: String): Field? {
    // getDeclaredField sees only fields declared on that exact class, not inherited ones. Failures
    // are swallowed and the next name is tried, and null means no name matched.
    for (n in names) {
        try {
            return clazz.getDeclaredField(n).apply { isAccessible = true }
        } catch (_: Throwable) {}
    }
    return null
}

// Tints the overscroll glow of the scroll view, creating the edge effects when absent
internal fun PersistentScrollView.tintEdgeGlow(@ColorInt color: Int) {
    try {
        val clsNestedScrollView = NestedScrollView::class.java
        val fEdgeTop = findDeclaredField(clsNestedScrollView, "mEdgeGlowTop")
        val fEdgeBottom = findDeclaredField(clsNestedScrollView, "mEdgeGlowBottom")

        // When a glow field holds no EdgeEffect, a new one is created and stored so the color has
        // somewhere to go. Any exception leaves the glow as it was.
        val top = fEdgeTop?.get(this) as? EdgeEffect ?: EdgeEffect(context).also { fEdgeTop?.set(this, it) }
        top.color = color
        val bottom = fEdgeBottom?.get(this) as? EdgeEffect ?: EdgeEffect(context).also { fEdgeBottom?.set(this, it) }
        bottom.color = color
    } catch (_: Exception) {
    }
}

internal fun View.applyTapActions(actions: List<ZPlatformUIProto.ZPAction>?) {
    // Any tap or longPress action triggers the ripple. A null or empty list leaves the view
    // unchanged.
    actions?.find {
        it.uiActionType in arrayOf(ZPlatformUIProto.ZPAction.ZPActionType.tap,
            ZPlatformUIProto.ZPAction.ZPActionType.longPress)
    }?.run {
        applyRippleBackground()
    }
}

internal fun View.applyVisibility(viewData: ZPlatformViewData?) {
    // An INVISIBLE view keeps that state, and a null viewData leaves visibility unchanged.
    if(visibility != View.INVISIBLE) viewData?.let {
        visibility = when {
            viewData.isHide -> View.GONE
            else -> View.VISIBLE
        }
    }
}

internal fun View.applyRippleBackground() {
    val originalBackground = background
    // The ripple is added only to clickable views, and never on top of an existing RippleDrawable,
    // so repeated calls do not stack ripples.
    if(isClickable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        && originalBackground !is RippleDrawable) {
        val rippleColor = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                // A single empty state spec matches every state, so the ripple is always gray. The
                // previous background is passed in together with a null third argument.
                val colorStateList = ColorStateList(
                    arrayOf(intArrayOf()),
                    intArrayOf(Color.GRAY)
                )
                ColorRippleDrawable(
                    colorStateList,
                    originalBackground,
                    null
                )
            }
            else -> null
        }
        rippleColor?.run {
            background = this
        }
    }
}

// Callers reach the style functions above through this object, with the receiver first.
internal fun View.applyViewStyleWithDefaults(zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, dataColor: Int? = null) =
    applyViewStyle(zListener, style, dataColor)

/**
 * Each method forwards to the matching extension with the receiver moved to the first argument.
 * applyViewStyle and applyGroupStyleWithDefaults leave isBackgroundHandledSeparately at its
 * default of false.
 */
internal object ViewStyles {
    fun findConditionalItemStyle(item: ZPlatformUIProto.ZPItem, zListener: ZPlatformComponentListener?, valueId: String?) =
        item.findConditionalItemStyle(zListener, valueId)
    fun setEdgeEffectColor(recyclerView: RecyclerView, colorId: String?, themeData: ThemeLoader?) =
        recyclerView.applyEdgeEffectColor(colorId, themeData)
    fun applyViewStyle(view: View, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, valueColor: Int? = null) =
        view.applyViewStyle(zListener, style, valueColor)
    fun applyViewStyleWithDefaults(view: View, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, dataColor: Int? = null) =
        view.applyViewStyleWithDefaults(zListener, style, dataColor)
    fun applyZoomImageStyle(view: ZDImageView, zpItem: ZPlatformUIProto.ZPItem, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, viewData: ZPlatformViewData?) =
        view.applyZoomImageStyle(zListener, zpItem, style, viewData)
    fun applyGroupStyleWithDefaults(group: ViewGroup, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, dataColor: Int? = null) =
        group.applyGroupStyleWithDefaults(zListener, style, dataColor)
    fun applyItemStyle(item: ZPlatformUIProto.ZPItem, listener: ZPlatformComponentListener?, viewData: ZPlatformViewData?, applyStyle: (ZPlatformUIProto.ZPItemStyle) -> Unit) =
        item.applyItemStyle(listener, viewData, applyStyle)
    fun applyContainerStyle(group: ViewGroup, zpItem: ZPlatformUIProto.ZPItem, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, viewData: ZPlatformViewData?) =
        group.applyContainerStyle(zpItem, zListener, style, viewData)
    fun applyImageStyle(view: ImageView, zpItem: ZPlatformUIProto.ZPItem, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, viewData: ZPlatformViewData?) =
        view.applyImageStyle(zpItem, zListener, style, viewData)
    fun applyTextStyle(view: TextView, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPTextStyle, dataColor: Int?) =
        view.applyTextStyle(zListener, style, dataColor)
    fun applyTextItemStyle(view: TextView, zpItem: ZPlatformUIProto.ZPItem, zListener: ZPlatformComponentListener?, style: ZPlatformUIProto.ZPItemStyle, viewData: ZPlatformViewData?) =
        view.applyTextItemStyle(zpItem, zListener, style, viewData)
    fun createCheckedColorStateList(@ColorInt uncheckedColor: Int, @ColorInt checkedColor: Int) =
        createCheckBoxColorStateList(uncheckedColor, checkedColor)
    // Delegates to compatCursorColor, which picks the public setter or the reflection path by API
    // level.
    fun tintCursor(view: TextView, @ColorInt color: Int) = compatCursorColor(view, color)
    fun tintEdgeGlow(view: PersistentScrollView, @ColorInt color: Int) = view.tintEdgeGlow(color)
    fun applyTapActions(view: View, actions: List<ZPlatformUIProto.ZPAction>?) = view.applyTapActions(actions)
    fun applyVisibility(view: View, viewData: ZPlatformViewData?) = view.applyVisibility(viewData)
}
