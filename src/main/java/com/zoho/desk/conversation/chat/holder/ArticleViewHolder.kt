/*
 * Renders a chat message that shares a knowledge-base article as a clickable card. The message
 * text is split so that its first line becomes the article URL and the rest becomes a quoted
 * description. bindContent styles the bubble and then calls bindArticle, which asks the action
 * listener to fetch the article's title and description asynchronously by URL. The reply is shown
 * only if its URL matches the one from the latest bind. Payload updates do nothing.
 */
package com.zoho.desk.conversation.chat.holder

import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.chat.util.DrawableStyles
import com.zoho.gc.gc_base.ZDThemeUtil

import org.json.JSONObject

internal class ArticleViewHolder(view: View, actionListener: ZDChatActionsInterface) :
    MessageViewHolder(view, actionListener) {

    private val descriptionView: TextView = itemView.findViewById(R.id.description)
    private val articleUrlView: TextView = itemView.findViewById(R.id.article_url)
    private val articleTitleView: TextView = itemView.findViewById(R.id.article_title)
    private val articleDescriptionView: TextView = itemView.findViewById(R.id.article_description)
    private val holderLayout: ConstraintLayout = itemView.findViewById(R.id.holder)
    /**
     * Holds the URL from the most recent bindArticle call, so that a fetch reply whose URL differs
     * from it (for example from an earlier bind of this recycled holder) is ignored.
     */
    private var boundArticleUrl: String? = null
    override fun bindContent() {
        container.background = null
        BubbleStyleApplier.applyBubbleStyle(
            messageModel,
            container,
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.LEFT_BUBBLE_COLOR
            )
        )
        bindArticle()
    }

    override fun bindPayloadUpdate() {}

    private fun bindArticle() {
        val chat = messageModel.message.chat

        // JSONObject throws JSONException if typeObject is not valid JSON, and getString throws if
        // the "message" key is absent.
        val jsonObj = JSONObject(chat.typeObject)
        val messageString = jsonObj.getString("message")
        // The first line carries the article URL, the remaining text is the description
        val articleUrl = messageString.substringBefore("\n")
        boundArticleUrl = articleUrl
        var description = messageString.substringAfter("\n")
        // Equal only when there was no newline, so the URL is not repeated as a description.
        if (articleUrl == description) {
            description = ""
        }
        holderLayout.setBackgroundColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND))
        // Tapping the card reports the "openKb" action for this message to the listener; the
        // fetched details are not used for this.
        holderLayout.setOnClickListener {
            actionListener.onAction(chat.sessionId, chat.messageId, "openKb")
        }
        holderLayout.isSelected = true
        DrawableStyles.createStrokeSelectorBackground(
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.WINDOW_BACKGROUND),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT),
            holderLayout
        )
        // Hidden until a matching fetch reply arrives, so a recycled holder never shows the
        // previous article's title or description in the meantime.
        articleTitleView.visibility = View.GONE
        articleDescriptionView.visibility = View.GONE

        actionListener.onDataFetch(
            chat.sessionId,
            chat.messageId,
            "getArticleDetail",
            hashMapOf("url" to articleUrl)
        ) {
            // toString on a missing key yields the text "null". A missing "articleUrl" then fails
            // the match below, and both views stay hidden.
            val dataUrl = it["articleUrl"].toString()
            val title = it["title"].toString()
            val articleDescription = it["description"].toString()
            if (dataUrl == boundArticleUrl) {
                articleTitleView.apply {
                    text = title
                    visibility = View.VISIBLE
                    setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                }
                articleDescriptionView.apply {
                    text = articleDescription
                    visibility = View.VISIBLE
                    setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY))
                }
            }
        }


        // A blank or whitespace-only description hides the view, but its text is still set below.
        descriptionView.visibility =
            if (description.trim().isEmpty()) View.GONE else View.VISIBLE
        // Prefixes an opening curly quote and a space to the description.
        descriptionView.text = "\u201C " + description
        descriptionView.setTextColor(
            ZDThemeUtil.getColor(
                ZDThemeUtil.ZDColorEnum.TEXT_COLOR_PRIMARY
            )
        )
        articleUrlView.text = articleUrl
        articleUrlView.setTextColor(ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT))


    }
}
