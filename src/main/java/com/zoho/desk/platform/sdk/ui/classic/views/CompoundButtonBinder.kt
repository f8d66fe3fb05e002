/*
 * Styles and binds a checkbox or switch from a UI item and its view data, then reports user
 * toggles to the input action bridge. The style callback sets the enabled state, then the tints:
 * track and thumb for switches, the button tint otherwise. It then applies the general view style
 * and visibility. After that callback, the checked-change listener is attached and the checked
 * value is written.
 */
package com.zoho.desk.platform.sdk.ui.classic.views

import android.graphics.Color
import android.os.Build
import android.widget.CompoundButton
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.CompoundButtonCompat
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.classic.ViewStyles
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener
import com.zoho.desk.platform.sdk.ui.classic.bindCheckedChange
import com.zoho.desk.platform.sdk.ui.theme.ThemeColorResolver
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2

internal object CompoundButtonBinder {

    fun bindCompoundButton(
        button: CompoundButton,
        data: ZPlatformViewData?,
        recordId: String?,
        key: String,
        holder: ZPlatformComponentListener?,
        item: ZPlatformUIProto.ZPItem,
    ) {
        ViewStyles.applyItemStyle(item, holder, data, { styleRes ->
            button.isEnabled = styleRes.textStyle.isEditable
            if (styleRes.checkBoxStyle.checkBoxType == ZPlatformUIProto.ZPCheckBoxStyle.ZPCheckBoxType.switchButton) {
                // Throws if the style says switchButton but the view is not a SwitchCompat.
                val switchButton = button as SwitchCompat
                // The unchecked track is light grey and the checked track uses the themed
                // background colour. A colour that fails to resolve leaves the existing tint.
                styleRes.bgColorId?.let { bgColorId ->
                    ThemeColorResolver.resolveColor(bgColorId, holder?.zPlatformThemeData)?.let { bgColor ->
                        switchButton.trackTintList = ViewStyles.createCheckedColorStateList(Color.LTGRAY, bgColor.toInt())
                    }
                }
                styleRes.tintColorId?.let { tintColorId ->
                    ThemeColorResolver.resolveColor(tintColorId, holder?.zPlatformThemeData)?.let { tintColor ->
                        switchButton.thumbTintList = ViewStyles.createCheckedColorStateList(Color.WHITE, tintColor.toInt())
                    }
                }
            } else {
                styleRes.tintColorId?.let { tintColorId ->
                    ThemeColorResolver.resolveColor(tintColorId, holder?.zPlatformThemeData)?.let { tintColor ->
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // The unchecked box is grey and the checked box takes the themed tint.
                            button.buttonTintList = ViewStyles.createCheckedColorStateList(
                                Color.GRAY,
                                tintColor.toInt()
                            )
                        } else {
                            // Tints the button drawable directly on older releases; with no
                            // drawable, nothing is tinted.
                            CompoundButtonCompat.getButtonDrawable(button)?.let { drawable ->
                                DrawableCompat.setTintList(
                                    drawable,
                                    ViewStyles.createCheckedColorStateList(
                                        Color.GRAY,
                                        tintColor.toInt()
                                    )
                                )
                            }
                        }
                    }
                }
            }
            ViewStyles.applyViewStyle(
                button,
                holder,
                styleRes,
                ColorUtils2.resolveDataColor(data?.dataColor)
            )
            // Runs after applyViewStyle, so any background that call set is replaced by
            // transparent.
            button.setBackgroundResource(android.R.color.transparent)
            ViewStyles.applyVisibility(button, data)
        })
        // With null data, no listener is attached and the checked state is left as it was.
        data?.let {
            // A missing record id is reported as an empty string.
            button.bindCheckedChange { isChecked ->
                holder?.zPlatformInputActionBridge?.onCheckedChange(recordId ?: "", key, isChecked)
            }
            // Any raw value that is not a Boolean, including null, unchecks the button.
            button.isChecked = (it.dataValue?.rawData as? Boolean) ?: false
        }
    }
}
