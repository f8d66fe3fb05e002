/*
 * Binds a Material TextInputLayout and its TextInputEditText to view data. bindTextInput first
 * applies the item's style through ViewStyles, which covers the outline box, corner radii, stroke,
 * and hint, text and cursor colors, each resolved against the manager's theme data and the data's
 * own color. It then copies the placeholder, icons, text and length limit from the data.
 * disableInteraction leaves a field that cannot be focused, clicked or show a cursor.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.setMaxLength
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.toColorIdOrNull

object TextInputBinder {

    fun bindTextInput(
        layout: TextInputLayout,
        data: ZPlatformViewData?,
        editText: TextInputEditText,
        item: ZPItem,
        manager: ZPlatformComponentListener?
    ) {

        ViewStyles.applyItemStyle(item, manager, data) { style ->
            val dataColor = data?.dataColor.toColorIdOrNull()

            style.borderStyle?.let { border ->
                val width = border.borderWidth.toColorIdOrNull()?.toFloat()
                if (width != null) {
                    // Outline mode, with the same stroke width whether or not the field has focus.
                    layout.boxBackgroundMode = TextInputLayout.BOX_BACKGROUND_OUTLINE
                    layout.boxStrokeWidth = width.toInt()
                    layout.boxStrokeWidthFocused = width.toInt()
                    // A single radius, taken from the style's all-corners value, is used for all
                    // four corners.
                    val radius = style.cornerRadius.all.value
                    layout.setBoxCornerRadii(radius, radius, radius, radius)
                    // The stroke color is set only when the border color resolves to a value.
                    ThemeColorResolver.resolveColor(border.borderColorId, manager?.zPlatformThemeData, dataColor)?.let {
                        // Same stroke color regardless of the enabled state
                        layout.setBoxStrokeColorStateList(
                            ColorStateList(
                                arrayOf(
                                    intArrayOf(-android.R.attr.state_enabled, android.R.attr.state_enabled),
                                    intArrayOf()
                                ),
                                intArrayOf(it, it, it)
                            )
                        )
                    }
                }
            }

            // The hint color follows the style's text color, as one color for every state.
            ThemeColorResolver.resolveColor(style.textStyle?.textColorId, manager?.zPlatformThemeData, dataColor)?.let {
                layout.setDefaultHintTextColor(
                    android.content.res.ColorStateList.valueOf(it)
                )
            }

            ViewStyles.applyTextStyle(editText, manager, style.textStyle, data?.dataColor.toColorIdOrNull())
            // The cursor tint comes from the style's tint color and is skipped when it does not
            // resolve.
            ThemeColorResolver.resolveColor(style.tintColorId, manager?.zPlatformThemeData, data?.dataColor.toColorIdOrNull())?.let {
                ViewStyles.tintCursor(editText, it)
            }
            ViewStyles.applyTextStyle(
                editText,
                manager,
                style.textStyle,
                data?.dataColor.toColorIdOrNull()
            )
        }

        // None of the following runs for null data, so the field keeps its previous hint, icons,
        // text and limit.
        data?.apply {
            dataValue?.placeHolderData?.let {
                layout.hint = it
            }
            // The start drawable is the raw image when it is a Drawable, otherwise none; the end
            // drawable is the placeholder icon, and top and bottom are cleared.
            imageValue?.apply {
                editText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    rawData as? Drawable, null, placeHolderIcon, null
                )
            }

            // The text is replaced on every bind, even when dataValue is null.
            editText.setText(dataValue?.data)
            editText.setMaxLength(maxCharacter)
        }
    }

    /**
     * Blocks focus, clicks and the cursor, while the text stays as it was set.
     */
    fun disableInteraction(text: TextInputEditText) {
        text.isFocusable = false
        text.isFocusableInTouchMode = false
        text.isClickable = false
        text.isCursorVisible = false
    }
}
