/*
 * Applies an item style to an EditText each time the style callback fires. The steps run in order:
 * text style, view style with defaults, cursor tint, tap actions, enabled state, single-line mode
 * and visibility. Each color-aware step gets the view data's color through
 * ColorUtils2.resolveDataColor. A null viewData hands that resolver null.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.widget.EditText
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

internal class EditTextItemBinder(
    private val editText: EditText,
    private val item: ZPlatformUIProto.ZPItem,
    private val context: ZPlatformComponentListener?,
    private val viewData: ZPlatformViewData?,
    private val singleLine: Boolean
) : (ZPlatformUIProto.ZPItemStyle) -> Unit {
    override fun invoke(style: ZPlatformUIProto.ZPItemStyle) {
        val textStyle = style.textStyle
        ViewStyles.applyTextStyle(editText, context, textStyle, dataColor = ColorUtils2.resolveDataColor(viewData?.dataColor))

        ViewStyles.applyViewStyleWithDefaults(
            editText,
            context,
            style,
            dataColor = ColorUtils2.resolveDataColor(viewData?.dataColor)
        )

        // The cursor is tinted only when resolveTintColor returns a color. A null result leaves
        // the cursor as it was.
        ThemeColorResolver.resolveTintColor(
            style.tintColorId,
            context?.zPlatformThemeData,
            ColorUtils2.resolveDataColor(viewData?.dataColor)
        )?.let {
            ViewStyles.tintCursor(editText, it)
        }

        ViewStyles.applyTextStyle(editText, context, style.textStyle, ColorUtils2.resolveDataColor(viewData?.dataColor))
        ViewStyles.applyTapActions(editText, item.actionsList)
        // Editing follows the editable flag of the current style on every call.
        editText.isEnabled = style.textStyle.isEditable
        // This flag can only turn single-line mode on. A false value leaves whatever mode the
        // EditText already has.
        if (singleLine) {
            editText.setSingleLine(true)
        }
        // Visibility is set last, from viewData, after all styling has been applied.
        ViewStyles.applyVisibility(editText, viewData)
    }
}
