/*
 * Gives the rich text editor its bubble colour, its text colours and its bubble side as strings,
 * reading the current theme colour on each call.
 */
package com.zoho.desk.conversation.chat.holder.view

import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat

import com.zoho.desk.conversation.ZDEditorUtils
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.util.ZDColorUtil
import com.zoho.gc.gc_base.ZDThemeUtil

class RichTextEditorListener(val editor: ZDRichTextEditor) : ZDEditorUtils.EditorListener{

    override fun bubbleBackground(): String {
        // The alpha byte is masked off and six lowercase hex digits are printed, so 0xFF1A2B3C
        // gives "#1a2b3c".
        return String.format("#%06x", ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR) and 0xffffff)
    }

    override fun bubbleDirection(): String {
        // Left-to-right locales get "left"; every other direction gets "right".
        if (TextUtilsCompat.getLayoutDirectionFromLocale(editor.resources.configuration.locale) == ViewCompat.LAYOUT_DIRECTION_LTR) {
            return "left"
        }else{
            return "right"
        }
    }

    override fun editorTextColor(): String {
        return ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
    }

    override fun showMoreTextColor(): String {
        return ZDColorUtil.getColorString(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))
    }
}
