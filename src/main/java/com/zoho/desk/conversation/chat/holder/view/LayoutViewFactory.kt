/*
 * Creates or reuses the child views for a message layout entry inside a LinearLayout: a submit
 * button, an HTML text view whose links open in a custom tab, or a rich text editor. Each view is
 * tagged with the entry's id and looked up by that tag first, so binding the same entry again
 * returns the existing view instead of adding a duplicate.
 */
package com.zoho.desk.conversation.chat.holder.view

import android.app.Activity
import android.os.Build
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.ZDRichTextEditor
import com.zoho.desk.conversation.chat.util.ZDUtil
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.gc.gc_base.ZDThemeUtil

import org.json.JSONObject

object LayoutViewFactory {

    /**
     * Only a newly inflated button is inserted into the parent; its label and click handling are
     * not set here.
     */
    fun getOrCreateButton(
        layoutInflater: LayoutInflater,
        layoutDetail: Layout,
        parent: LinearLayout,
        direction: Int,
    ): Button {
        var button = parent.findViewWithTag<Button>(layoutDetail.id)
        if (button == null) {
            button =
                layoutInflater.inflate(R.layout.zd_submit_button, parent, false) as Button
            button.tag = layoutDetail.id
            // With direction 1 and exactly one existing child, the button goes after that child at
            // index 1; in every other case it goes first at index 0.
            if (direction == 1 && parent.childCount == 1) {
                parent.addView(button, direction)
            } else {
                parent.addView(button, 0)
            }
        }
        return button
    }

    /**
     * A reused view comes back unchanged, so a different textToRender passed later does not
     * replace its text.
     */
    fun getOrCreateTextView(layoutInflater: LayoutInflater, layoutDetail: Layout, parent: LinearLayout, textToRender: String):TextView {
        var textView = parent.findViewWithTag<TextView>(layoutDetail.id)

        if (textView == null) {
            textView = layoutInflater.inflate(R.layout.chat_text_view, parent, false) as TextView
            textView.tag = layoutDetail.id
            // API 24 and up takes the mode flag; older releases only have the one-argument
            // fromHtml.
            val span = if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                Html.fromHtml(textToRender, Html.FROM_HTML_MODE_LEGACY)
            }else{
                Html.fromHtml(textToRender)
            }
            // The rendered text is trimmed at both ends, and the spannable buffer keeps the link
            // spans that the movement method below reads.
            textView.setText(span.trim(), TextView.BufferType.SPANNABLE)
            textView.movementMethod =
                ZDUtil.LinkClickMovementMethod(object : ZDUtil.LinkClickMovementMethod.LinkClickListener {
                    override fun onLinkClicked(url: String?) {
                        // This cast needs the view's context to be an Activity; a null url is
                        // passed on as an empty string.
                        ZDUtil.openCustomTab(textView.context as Activity, url ?: "")
                    }
                })
            textView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
            parent.addView(textView, 0)
        }
        return textView
    }

    fun addRichTextEditor(layoutInflater: LayoutInflater,layoutDetail:Layout,parent: LinearLayout) {
        if (parent.findViewWithTag<ZDRichTextEditor>(layoutDetail.id) == null){
            val  richTextEditor = layoutInflater.inflate(R.layout.zd_richtext, parent, false) as ZDRichTextEditor
            richTextEditor.tag = layoutDetail.id
            // The content must parse as a JSON object. When it has both "text" and "source", an
            // escaped link is built with source as the href and text as the label, so
            // {"text":"Docs","source":"a.com?x=1&y=2"} gives <a href="a.com?x=1&amp;y=2">Docs</a>.
            // Otherwise source is used as HTML.
            val richTxtObj = JSONObject(layoutDetail.content)
            var html = ""
            if (richTxtObj.has("text") && richTxtObj.has("source")) {
                val url = richTxtObj.getString("text")
                html = "<a href=\"" + TextUtils.htmlEncode(richTxtObj.getString("source")) + "\">" + TextUtils.htmlEncode(url) + "</a>"
            } else {
                html = richTxtObj.getString("source")
            }
            richTextEditor.setContent(html)
            richTextEditor.setOnEditListener(RichTextEditorListener(richTextEditor))
            parent.addView(richTextEditor, 0)
        }

    }
}
