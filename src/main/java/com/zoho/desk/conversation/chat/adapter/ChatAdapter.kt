/*
 * Shows the layouts of one outgoing chat message as RecyclerView rows, one row per entry in the
 * message's layouts list. submitMessage diffs the held model against a new one and dispatches the
 * changes. getItemViewType maps each layout's type to a layout resource id, and onCreateViewHolder
 * inflates that resource into a matching holder. The two onBindViewHolder overloads then feed each
 * holder its layout and the chatLayouts entry at the same index. Rows whose type has no mapping
 * become DummyViewHolder rows.
 */
package com.zoho.desk.conversation.chat.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.MessageLayoutDiff
import com.zoho.desk.conversation.chat.holder.columnholder.ArticleFeedbackHolder
import com.zoho.desk.conversation.chat.holder.columnholder.AttachmentViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.CardColumnHolder
import com.zoho.desk.conversation.chat.holder.columnholder.DateTimeHolder
import com.zoho.desk.conversation.chat.holder.columnholder.DateViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.FileAttachmentViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.LocationViewHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SliderHolder
import com.zoho.desk.conversation.chat.holder.columnholder.TextInputHolder
import com.zoho.desk.conversation.chat.holder.columnholder.SelectableButtonHolder
import com.zoho.desk.conversation.chat.holder.columnholder.UrlLinkHolder
import com.zoho.desk.conversation.chat.holder.columnholder.TextButtonHolder
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.desk.conversation.pojo.Message

import org.json.JSONObject

class ChatAdapter(val actionListener: ZDChatActionsInterface):RecyclerView.Adapter<ViewHolder>() {
    /**
     * Model currently shown. Every count, view type and bind reads this field, and submitMessage
     * is the only method that replaces it.
     */
    private var outMessageModel:ChatItem = ChatItem.OutMessage(Message())
  /**
   * Becomes true when a full bind meets a holder it does not list, which is the DummyViewHolder.
   * It is then passed to every later AttachmentViewHolder full bind and is never reset here.
   */
  private var unknownHolderSeen = false

    /**
     * Diffs the held model against the new one with MessageLayoutDiff and dispatches the resulting
     * change calls to this adapter. It then stores the new model so that later counts and binds
     * read it.
     */
    fun submitMessage(outMessageModel: ChatItem){
        val diff = MessageLayoutDiff(this.outMessageModel,outMessageModel)
        val diffInfo = DiffUtil.calculateDiff(diff)
        diffInfo.dispatchUpdatesTo(this)
        this.outMessageModel = outMessageModel
    }


    override fun getItemCount(): Int {
        return outMessageModel.message.layouts.size
    }

    /**
     * View types are layout resource ids, so onCreateViewHolder can switch on the same constants.
     * -1 marks rows that have nothing to draw.
     */
    override fun getItemViewType(position: Int): Int {
        val layout = outMessageModel.message.layouts[position]
       return when(layout.type){
            "URL" -> R.layout.zd_url_view
            "URL_LAST" -> R.layout.zd_url_rating_view
            "URL_BUTTON" -> R.layout.chat_url_button_view
            "BUTTON","EMOJI" ->{
                // A button or emoji whose id is Skip gets -1, so it becomes an empty dummy row
                // instead of a button.
                if(layout.id != "Skip"){
                    R.layout.chat_button_view
                }else{
                    -1
                }
            }
            "IMAGE","AUDIO","VIDEO"->R.layout.zd_image_item
            "CARD"->R.layout.zd_new_card_item
            "INPUT"->{
                // INPUT rows choose a view from the type field of their JSON content. For example,
                // a type of DATE gives zd_date_view, and an unlisted type falls back to the text
                // input view. JSONObject throws JSONException if the content is not valid JSON or
                // has no type field.
                val subType = JSONObject(layout.content).getString("type")
                when(subType){
                    "TEXT"->R.layout.zd_input_view
                    "SLIDER"->R.layout.zd_seek_bar
                    "DATE"->R.layout.zd_date_view
                    "DATETIME"->R.layout.zd_date_time_view
                    "LOCATION"->R.layout.zd_location_view
                    "FILE"->R.layout.zd_input_file
                    else -> R.layout.zd_input_view
                }
            }
            else->-1

        }

    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val chatItem = outMessageModel.message
        val layout = chatItem.layouts[position]
        // Both lists are read at the same index, so chatLayouts must hold at least as many entries
        // as layouts.
        val chatLayout = chatItem.chatLayouts[position]
        when(holder){
            is TextButtonHolder -> holder.bindLayout(layout,chatLayout)
            is SelectableButtonHolder -> holder.bindLayout(layout,chatLayout)
            is SliderHolder -> holder.bindLayout(layout,chatLayout)
            is TextInputHolder -> holder.bindLayout(layout,chatLayout)
            is DateViewHolder -> holder.bindLayout(layout,chatLayout)
            is DateTimeHolder -> holder.bindLayout(layout,chatLayout)
            is LocationViewHolder -> holder.applyStyle(layout,chatLayout)
            is FileAttachmentViewHolder -> holder.bindLayout(layout,chatLayout)
            is CardColumnHolder -> holder.bindLayout(layout,chatLayout)
            is AttachmentViewHolder -> holder.bindDetails(unknownHolderSeen,layout,chatLayout)
            is UrlLinkHolder -> holder.bindLayout(layout)
            is ArticleFeedbackHolder -> holder.bindLayout(layout)
            else -> unknownHolderSeen = true
        }

    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // With no payload, the base class forwards to the two-argument overload, which gives a
        // full rebind.
        if(payloads.isEmpty()){
            super.onBindViewHolder(holder, position, payloads)
        }else{
            // The payload contents are never inspected. Any non-empty payload refreshes the holder
            // from the whole current model plus its layout pair.
            val holderLayout = outMessageModel.message
            val layout = holderLayout.layouts[position]
            val chatLayout = holderLayout.chatLayouts[position]
           // DummyViewHolder has no branch here, so a partial update leaves it untouched and does
           // not set unknownHolderSeen.
           when(holder){
                is TextButtonHolder -> holder.bindMessage(outMessageModel,layout,chatLayout)
                is SelectableButtonHolder -> holder.bindWithModel(outMessageModel,layout,chatLayout)
                is SliderHolder -> holder.bindLayoutWithModel(outMessageModel,layout,chatLayout)
                is TextInputHolder -> holder.bindLayoutWithModel(outMessageModel,layout,chatLayout)
                is DateViewHolder -> holder.bindData(outMessageModel,layout,chatLayout)
                is DateTimeHolder -> holder.bindMessage(outMessageModel,layout,chatLayout)
                is LocationViewHolder -> holder.bind(outMessageModel,layout,chatLayout)
                is FileAttachmentViewHolder -> holder.rebind(outMessageModel,layout,chatLayout)
                is CardColumnHolder -> holder.bindMessage(outMessageModel, layout,chatLayout)
                is AttachmentViewHolder -> holder.bind(outMessageModel,layout,chatLayout)
               // plain URL rows have nothing to refresh on a partial update
               is UrlLinkHolder -> {
               }
               is ArticleFeedbackHolder ->  holder.bindWithModel(outMessageModel,layout)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater =  LayoutInflater.from(parent.context)
        // Each holder receives the model held at creation time, a view inflated without attaching
        // it to the parent, and the action listener. Partial binds later pass the current model
        // explicitly. Any unmatched view type, including -1, gets a dummy row.
        return when(viewType){
            R.layout.chat_button_view -> TextButtonHolder(outMessageModel,inflater.inflate(R.layout.chat_button_view,parent,false),actionListener)
            R.layout.chat_url_button_view -> SelectableButtonHolder(outMessageModel,inflater.inflate(R.layout.chat_url_button_view,parent,false),actionListener)
            R.layout.zd_seek_bar -> SliderHolder(outMessageModel,inflater.inflate(R.layout.zd_seek_bar,parent,false),actionListener)
            R.layout.zd_input_view -> TextInputHolder(outMessageModel,inflater.inflate(R.layout.zd_input_view,parent,false),actionListener)
            R.layout.zd_date_view -> DateViewHolder(outMessageModel,inflater.inflate(R.layout.zd_date_view,parent,false),actionListener)
            R.layout.zd_date_time_view-> DateTimeHolder(outMessageModel,inflater.inflate(R.layout.zd_date_time_view,parent,false),actionListener)
            R.layout.zd_location_view-> LocationViewHolder(outMessageModel,inflater.inflate(R.layout.zd_location_view,parent,false),actionListener)
            R.layout.zd_input_file-> FileAttachmentViewHolder(outMessageModel,inflater.inflate(R.layout.zd_input_file,parent,false),actionListener)
            R.layout.zd_image_item->AttachmentViewHolder(outMessageModel,inflater.inflate(R.layout.zd_image_item,parent,false),actionListener)
            R.layout.zd_new_card_item-> CardColumnHolder(outMessageModel,inflater.inflate(R.layout.zd_new_card_item,parent,false),actionListener)
            R.layout.zd_url_view-> UrlLinkHolder(outMessageModel,inflater.inflate(R.layout.zd_url_view,parent,false),actionListener)
            R.layout.zd_url_rating_view-> ArticleFeedbackHolder(outMessageModel,inflater.inflate(R.layout.zd_url_rating_view,parent,false),actionListener)
            else -> DummyViewHolder(inflater.inflate(R.layout.chat_dummy,parent,false))
        }

    }
}
