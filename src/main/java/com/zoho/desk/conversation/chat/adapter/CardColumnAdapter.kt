/*
 * Shows the columns of one card as a RecyclerView list, choosing a holder for each column from its
 * type string. updateColumns is the single way data enters: it diffs the stored columns and
 * chatLayout against the new ones with CardColumnDiff, dispatches the result, then stores the new
 * columns, message, layout and chatLayout that the bind methods read. Button holders also get the
 * message, layout and chatLayout so they can reflect selection, while other holders bind only
 * their column's JSON object.
 */
package com.zoho.desk.conversation.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.CardColumnDiff
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.holder.columnholder.ButtonHolder
import com.zoho.desk.conversation.chat.holder.columnholder.ImageHolder
import com.zoho.desk.conversation.chat.holder.columnholder.LabelHolder
import com.zoho.desk.conversation.chat.holder.columnholder.LinkButtonViewHolder
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout

import org.json.JSONArray

class CardColumnAdapter(val actionListener: ZDChatActionsInterface) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts empty, so getItemCount is zero and no bind runs until updateColumns has stored a
     * message; this keeps the messageModel!! calls in binding from meeting null.
     */
    private var columns = JSONArray()
    private var messageModel: ChatItem? = null
    private var layout = Layout()
    private var chatLayout: ChatLayout = ChatLayout()


    fun updateColumns(
        messageModel: ChatItem, layoutDetail: Layout, chatLayout: ChatLayout,
        cardColumnList: JSONArray
    ) {
        // The callback must be built before the fields below are replaced, because it compares the
        // stored columns and chatLayout with the new arguments.
        val diffCallback = CardColumnDiff(
            oldList = columns,
            newList = cardColumnList,
            oldLayout = this.chatLayout,
            newLayout = chatLayout
        )
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        diffResult.dispatchUpdatesTo(this) // Dispatch changes to RecyclerView

        this.columns = cardColumnList
        this.messageModel = messageModel
        this.layout = layoutDetail
        this.chatLayout = chatLayout

    }

    override fun getItemCount(): Int = columns.length()

    override fun getItemViewType(position: Int): Int {
        // View types are layout resource ids, so onCreateViewHolder inflates the same id; a type
        // string outside the four cases gives -1 and a DummyViewHolder, and a column without a
        // type key throws JSONException.
        return when (columns.getJSONObject(position).getString("type")) {
            "TEXT" -> R.layout.zd_card_labels
            "IMAGE" -> R.layout.zd_card_img
            "BUTTON" -> R.layout.zd_card_button
            "URL_BUTTON" -> R.layout.zd_card_url_button
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val jsonObject = columns.getJSONObject(position)
        when (holder) {
            is LabelHolder -> holder.bindText(jsonObject.getJSONObject("text"), position)
            is ImageHolder -> holder.loadImage(jsonObject.getJSONObject("image"))
            is ButtonHolder -> holder.bindButton(
                messageModel!!, layout, chatLayout,
                jsonObject.getJSONObject("button")
            )

            is LinkButtonViewHolder -> holder.bind(jsonObject.getJSONObject("url_button"))
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload the call falls through to the full bind above; a payload comes from
        // CardColumnDiff when only chatLayout.isSelected changed, for example flipping from false
        // to true with identical columns, and then only button columns rerun bindSelection while
        // label, image and link columns keep their views.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val jsonObject = columns.getJSONObject(position)
            // Only button columns are partially rebound
            when (holder) {
                is ButtonHolder -> {
                            holder.bindSelection(
                                messageModel!!, layout, chatLayout,
                                jsonObject.getJSONObject("button")
                            )
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.zd_card_labels -> LabelHolder(
                inflater.inflate(
                    R.layout.zd_card_labels,
                    parent,
                    false
                )
            )

            R.layout.zd_card_img -> ImageHolder(
                inflater.inflate(
                    R.layout.zd_card_img,
                    parent,
                    false
                )
            )

            R.layout.zd_card_button -> ButtonHolder(
                inflater.inflate(
                    R.layout.zd_card_button,
                    parent, false
                ), actionListener
            )

            R.layout.zd_card_url_button -> LinkButtonViewHolder(
                inflater.inflate(
                    R.layout.zd_card_url_button,
                    parent, false
                )
            )

            else -> DummyViewHolder(inflater.inflate(R.layout.chat_dummy, parent, false))
        }
    }

    class DummyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
