/*
 * Renders an incoming chat message in a RecyclerView row, showing either a single text view or a
 * horizontal nested list depending on the message's chat type. bindData reads messageModel from
 * the MessageHolder base. For TEXT, LOCATION and most LAYOUT messages it puts HTML-parsed text
 * into textView. LAYOUT messages that contain a CARD layout are handed to a nested ChatAdapter in
 * columnList instead. LayoutTextMapper turns each layout into text, both to make that choice and
 * for display. The visible view then gets the accent bubble style, and LOCATION text opens a geo:
 * URI when tapped.
 */
package com.zoho.desk.conversation.chat.holder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.adapter.ChatAdapter
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.chat.util.BubbleStyleApplier
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.util.ZDUIUtil
import com.zoho.gc.gc_base.ZDThemeUtil
import org.json.JSONObject
import java.util.Locale

class NewInViewHolder(
    view: View,
    actionListener: ZDChatActionsInterface
) : MessageHolder(view, actionListener) {

    /**
     * Nested adapter that fills columnList when a LAYOUT message contains a card; one instance is
     * reused across binds of this holder.
     */
    private val adapter = ChatAdapter(actionListener)

    val textView = container.findViewById<TextView>(R.id.text_view)

    val columnList = container.findViewById<RecyclerView>(R.id.column_list)

    override fun bindData() {

        val inflater = LayoutInflater.from(itemView.context)

        val chat = messageModel.message.chat
        val layouts = messageModel.message.layouts
        val isCarouselLayout = layouts.any { it.arrangement == "carousel" }

        val myLinearLayoutManager = MyLinearLayoutManager(itemView.context)

        // Rows are recycled, so a tap listener left by an earlier LOCATION bind is cleared here;
        // only the LOCATION branch sets a new one.
        textView.setOnClickListener(null)

        // The view that receives the bubble style; unknown chat types are not rendered
        val styledView: View = when (chat.type) {

            "TEXT" -> {
                textView.visibility = View.VISIBLE
                columnList.visibility = View.GONE
                val jsonObject = JSONObject(chat.typeObject)
                // getString throws JSONException when the key is absent, so a TEXT payload without
                // "message" aborts the whole bind.
                val message = jsonObject.getString("message")
                // The flagged fromHtml overload exists only from API 24. Older devices use the
                // single-argument form, which parses the same way.
                textView.text = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(message)
                }).trim()
                textView.setTextColor(
                    ZDThemeUtil.getColor(
                        ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
                    )
                )
                textView
            }

            "LAYOUT" -> {
                // Joins each layout's text with the default ", " separator. For example, a BUTTON
                // layout with text "Yes" followed by one with text "No" gives "Yes, No". A layout
                // type the mapper does not know adds an empty entry, so it contributes only a
                // separator.
                val content =
                    layouts.joinToString(transform = LayoutTextMapper.INSTANCE)
                // A CARD layout anywhere in the list makes the joined text contain the marker,
                // which switches the whole message to the horizontal nested list.
                if (content.contains("card112233")) {
                    textView.visibility = View.GONE
                    columnList.visibility = View.VISIBLE
                    columnList.setPadding(
                        ZDUIUtil.convertDpToPxInt(16f, columnList.context),
                        ZDUIUtil.convertDpToPxInt(16f, columnList.context),
                        ZDUIUtil.convertDpToPxInt(6f, columnList.context),
                        ZDUIUtil.convertDpToPxInt(16f, columnList.context)
                    )
                    columnList.adapter = adapter
                    // A new layout manager is built on each bind. RecyclerView does not allow one
                    // manager instance to be attached to two lists.
                    columnList.layoutManager = myLinearLayoutManager
                    adapter.submitMessage(messageModel)
                    columnList
                } else {
                    columnList.visibility = View.GONE
                    textView.visibility = View.VISIBLE
                    textView.text = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        Html.fromHtml(content)
                    }).trim()
                    textView.setTextColor(
                        ZDThemeUtil.getColor(
                            ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
                        )
                    )
                    textView
                }
            }

            "LOCATION" -> {
                textView.visibility = View.VISIBLE
                columnList.visibility = View.GONE
                val jsonObject = JSONObject(chat.typeObject)

                // The text shown is the raw latitude and longitude strings joined by a comma,
                // while the tap handler re-reads them as doubles.
                val renderText = jsonObject.getString("latitude") + ", " + jsonObject.getString("longitude")
                textView.text = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(renderText, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    Html.fromHtml(renderText)
                }).trim()
                textView.setTextColor(
                    ZDThemeUtil.getColor(
                        ZDThemeUtil.ZDColorEnum.COLOR_ON_PRIMARY
                    )
                )

                textView.setOnClickListener {
                    openGeoLocation(jsonObject, textView, it)
                }
                textView
            }

            else -> return
        }

        BubbleStyleApplier.applyBubbleStyle(
            messageModel,
            styledView,
            ZDThemeUtil.getColor(ZDThemeUtil.ZDColorEnum.COLOR_ACCENT)
        )
    }

    override fun updatePayload() {

    }

    /**
     * Lays out the nested card list horizontally, in normal (non-reversed) order.
     */
    class MyLinearLayoutManager(context: Context) : LinearLayoutManager(
        context, LinearLayoutManager.HORIZONTAL, false
    )

    /**
     * Maps a single layout to display text for joinToString. EMOJI gives "<labels.emoji> <text>",
     * the media and button types give their "text" field, and CARD gives the marker checked in
     * bindData.
     */
    class LayoutTextMapper : Function1<Layout, CharSequence> {
        override fun invoke(layout: Layout): CharSequence {
            when(layout.type) {
                "EMOJI" -> {
                    val jsonObject = JSONObject(layout.content)
                    return jsonObject.getJSONObject("labels").getString("emoji") + " " + jsonObject.getString("text")
                }

                "BUTTON", "VIDEO", "IMAGE", "AUDIO", "URL_BUTTON" -> return JSONObject(layout.content).getString("text")
                // Marker that makes card layouts render in the column list
                "CARD" -> return "card112233"
            }
            return ""
        }

        companion object {
            /**
             * The mapper holds no state, so one shared instance serves every bind.
             */
            val INSTANCE = LayoutTextMapper()
        }

    }

    companion object {
        fun openGeoLocation(jsonObject: JSONObject, textView: TextView, view: View) {
            // Locale.ENGLISH keeps the decimal point a dot on every device. %f prints six
            // decimals, so latitude 12.5 becomes "12.500000" in the URI.
            val url = String.format(
                Locale.ENGLISH, "geo:%f,%f",
                jsonObject.getDouble("latitude"),
                jsonObject.getDouble("longitude")
            )
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            textView.context.startActivity(intent)
        }
    }
}
