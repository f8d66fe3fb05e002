/*
 * Renders a paged list of chat items in a RecyclerView, picking a layout and a holder for each
 * ChatItem subtype. getItemViewType maps each item's class to a layout resource ID.
 * onCreateViewHolder switches on that same ID to inflate the layout and build the matching holder.
 * onBindViewHolder then matches on the holder's class to cast the item back to its subtype and
 * hand it over. Because the view type is the layout ID, a new item kind needs a branch in all
 * three places, or it ends up in the empty fallback row.
 */
package com.zoho.desk.conversation.chat.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zoho.desk.conversation.R
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.chat.MessageDiffs
import com.zoho.desk.conversation.chat.holder.AgentMessageHolder
import com.zoho.desk.conversation.chat.holder.ArticleViewHolder
import com.zoho.desk.conversation.chat.holder.AssistanceHolder
import com.zoho.desk.conversation.chat.holder.AttachmentPreviewHolder
import com.zoho.desk.conversation.chat.holder.BottomSpaceHolder
import com.zoho.desk.conversation.chat.holder.FileAttachmentHolder
import com.zoho.desk.conversation.chat.holder.FileAttachmentViewHolder
import com.zoho.desk.conversation.chat.holder.NewInViewHolder
import com.zoho.desk.conversation.chat.holder.NewOutViewHolder
import com.zoho.desk.conversation.chat.holder.PreviewImageViewHolder
import com.zoho.desk.conversation.chat.holder.SyncHolder
import com.zoho.desk.conversation.chat.holder.TextMessageHolder
import com.zoho.desk.conversation.chat.holder.TransferHolder
import com.zoho.desk.conversation.chat.holder.VideoAttachmentHolder
import com.zoho.desk.conversation.chat.interfaces.ZDChatActionsInterface
import com.zoho.gc.gc_base.Logger

/**
 * Item identity and change payloads come from MessageDiffs.callback. actionListeners is
 * handed to every holder that has user interactions.
 */
internal class ChatMessageAdapter(val actionListeners: ZDChatActionsInterface) : PagingDataAdapter<ChatItem, RecyclerView.ViewHolder>(MessageDiffs.callback) {
    var enabled = false

    /**
     * The value returned is the layout resource ID itself, which onCreateViewHolder uses both as
     * its switch key and as the layout to inflate. Example: a ChatItem.TextOutMessage at position
     * 5 yields R.layout.chat_text_out_message, so the row is built as a TextMessageHolder and
     * later bound with getItem(5) cast to TextOutMessage.
     */
    override fun getItemViewType(position: Int): Int {
        // PagingDataAdapter.getItem also reports this access to Paging so it can load nearby
        // pages, and it returns null while the position is still a placeholder.
        val messageItem = getItem(position)
        if (messageItem == null) {
            // A null item is only logged here, and the when below still produces a view type for
            // it.
            Logger.checkAndLogMessage("getItemViewType/getItem returns null")
        }
        // Kotlin takes the first is-check that matches, so branch order decides the layout only
        // when one listed ChatItem subtype extends another.
        return when (messageItem) {
            is ChatItem.OutMessage -> R.layout.chat_out_message
            is ChatItem.InMessage -> R.layout.chat_in_message
            is ChatItem.InAttachmentMessage -> return R.layout.zd_chat_attachment
            is ChatItem.InAudioAttachmentMessage -> return R.layout.zd_chat_attachment_audio
            is ChatItem.InFileAttachmentMessage -> return R.layout.zd_chat_attachment_files
            is ChatItem.ActionMessage -> return R.layout.chat_action_message
            is ChatItem.InfoMessage -> return R.layout.zd_chat_item_info
            is ChatItem.TextOutMessage -> return R.layout.chat_text_out_message
            is ChatItem.OutAttachmentMessage -> R.layout.chat_attachment_out_message
            is ChatItem.OutOtherAttachmentMessage -> return R.layout.zd_chat_out_attachment_files
            is ChatItem.TextSingleArticleOutMessage -> return R.layout.zd_chat_out_single_article
            is ChatItem.SyncMessage -> return R.layout.zd_sync_view
            is ChatItem.SubmitTicketOutMessage -> R.layout.chat_submit_ticket_view
            is ChatItem.SpaceMessage -> return R.layout.zd_chat_item_bottom_space

            else -> {
                // This covers null placeholders and any ChatItem subtype not listed above. It
                // pairs with FallbackViewHolder, which binds nothing.
                R.layout.zd_chat_adapter_item
            }
        }
    }

    /**
     * The holder's class was chosen from the item's class through the view type, so each cast
     * expects the same subtype that getItemViewType matched for this position. BottomSpaceHolder
     * and FallbackViewHolder have no branch here and receive no item data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is NewOutViewHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.OutMessage)
            }
            is NewInViewHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.InMessage)
            }
            is AttachmentPreviewHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.InAttachmentMessage)
            }
            is VideoAttachmentHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.InAudioAttachmentMessage)
            }
            is FileAttachmentHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.InFileAttachmentMessage)
            }
            is TransferHolder -> {
                val message = getItem(position)
                holder.bind(message as ChatItem.ActionMessage)
            }
            is AgentMessageHolder -> {
                val message = getItem(position)
                holder.bind(message as ChatItem.InfoMessage)
            }
            is TextMessageHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.TextOutMessage)
            }
            is PreviewImageViewHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.OutAttachmentMessage)
            }
            is FileAttachmentViewHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.OutOtherAttachmentMessage)
            }
            is ArticleViewHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.TextSingleArticleOutMessage)
            }
            is SyncHolder -> {
                val message = getItem(position)
                holder.bind(message as ChatItem.SyncMessage)
            }
            is AssistanceHolder -> {
                val message = getItem(position)
                holder.bindMessage(message as ChatItem.SubmitTicketOutMessage)
            }
        }
    }

    /**
     * RecyclerView calls this overload with the change payloads gathered for this position. Each
     * holder's payload method decides which parts of the row to refresh instead of redrawing all
     * of it.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if(payloads.isEmpty()){
            // RecyclerView.Adapter's default for this overload forwards to the two-argument
            // onBindViewHolder, so an empty payload list means a full bind.
            super.onBindViewHolder(holder, position, payloads)
        }else {
            // TransferHolder and AgentMessageHolder ignore payloads and keep their earlier
            // binding. AssistanceHolder, BottomSpaceHolder and FallbackViewHolder fall into the
            // empty else branch, so a payload-only change to any of these rows leaves it as it
            // was.
            when (holder) {
                is NewOutViewHolder -> {
                    val message = getItem(position)
                    holder.bindMessageWithPayloads(
                        payloads,
                        message as ChatItem.OutMessage
                    )
                }
                is NewInViewHolder -> {
                    val message = getItem(position)
                    holder.bindPayloads(payloads, message as ChatItem.InMessage)
                }
                is AttachmentPreviewHolder -> {
                    val message = getItem(position)
                    holder.bindPayloads(payloads, message as ChatItem.InAttachmentMessage)
                }
                is VideoAttachmentHolder -> {
                    val message = getItem(position)
                    holder.bindPayloads(payloads, message as ChatItem.InAudioAttachmentMessage)
                }
                is FileAttachmentHolder -> {
                    val message = getItem(position)
                    holder.bindPayloads(payloads, message as ChatItem.InFileAttachmentMessage)
                }
                is TransferHolder,
                is AgentMessageHolder -> {
                }
                is TextMessageHolder -> {
                    val message = getItem(position)
                    holder.bindMessageWithPayloads(
                        payloads,
                        message as ChatItem.TextOutMessage
                    )
                }
                is PreviewImageViewHolder -> {
                    val message = getItem(position)
                    holder.bindMessageWithPayloads(payloads, message as ChatItem.OutAttachmentMessage)
                }
                is FileAttachmentViewHolder -> {
                    val message = getItem(position)
                    holder.bindMessageWithPayloads(
                        payloads,
                        message as ChatItem.OutOtherAttachmentMessage
                    )
                }
                is ArticleViewHolder -> {
                    val message = getItem(position)
                    holder.bindMessageWithPayloads(
                        payloads,
                        message as ChatItem.TextSingleArticleOutMessage
                    )
                }
                is SyncHolder -> {
                    // SyncHolder has no payload-aware method, so any payload triggers its normal
                    // full bind with the current item.
                    val message = getItem(position)
                    holder.bind(message as ChatItem.SyncMessage)
                }
                else -> {}
            }
        }
    }

    /**
     * viewType is one of the layout IDs produced by getItemViewType. Each branch inflates that
     * layout with attachToRoot false, because RecyclerView attaches the row view to parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.chat_out_message -> {
                val view = inflater.inflate(R.layout.chat_out_message, parent, false)
                NewOutViewHolder(view, actionListeners)
            }
            R.layout.chat_in_message -> {
                val view = inflater.inflate(R.layout.chat_in_message, parent, false)
                NewInViewHolder(view, actionListeners)
            }
            R.layout.zd_chat_attachment -> {
                val view = inflater.inflate(R.layout.zd_chat_attachment, parent, false)
                AttachmentPreviewHolder(view, actionListeners)
            }
            R.layout.zd_chat_attachment_audio -> {
                val view = inflater.inflate(R.layout.zd_chat_attachment_audio, parent, false)
                VideoAttachmentHolder(view, actionListeners)
            }
            R.layout.zd_chat_attachment_files -> {
                val view = inflater.inflate(R.layout.zd_chat_attachment_files, parent, false)
                FileAttachmentHolder(view, actionListeners)
            }
            R.layout.chat_action_message -> {
                val view = inflater.inflate(R.layout.chat_action_message, parent, false)
                // TransferHolder, AgentMessageHolder and BottomSpaceHolder are built without
                // actionListeners, so their rows cannot route user actions through that interface.
                TransferHolder(view)
            }
            R.layout.zd_chat_item_info -> {
                val view = inflater.inflate(R.layout.zd_chat_item_info, parent, false)
                AgentMessageHolder(view)
            }
            R.layout.chat_text_out_message -> {
                val view = inflater.inflate(R.layout.chat_text_out_message, parent, false)
                TextMessageHolder(view, actionListeners)
            }
            R.layout.chat_attachment_out_message -> {
                val view = inflater.inflate(R.layout.chat_attachment_out_message, parent, false)
                PreviewImageViewHolder(view, actionListeners)
            }
            R.layout.zd_chat_out_attachment_files -> {
                val view = inflater.inflate(R.layout.zd_chat_out_attachment_files, parent, false)
                FileAttachmentViewHolder(view, actionListeners)
            }
            R.layout.zd_chat_out_single_article -> {
                val view = inflater.inflate(R.layout.zd_chat_out_single_article, parent, false)
                ArticleViewHolder(view, actionListeners)
            }
            R.layout.zd_sync_view -> {
                val view = inflater.inflate(R.layout.zd_sync_view, parent, false)
                SyncHolder(view, actionListeners)
            }
            R.layout.chat_submit_ticket_view -> {
                val view = inflater.inflate(R.layout.chat_submit_ticket_view, parent, false)
                AssistanceHolder(view, actionListeners)
            }
            R.layout.zd_chat_item_bottom_space -> {
                val view = inflater.inflate(R.layout.zd_chat_item_bottom_space, parent, false)
                // BottomSpaceHolder has no branch in either onBindViewHolder, so this row shows
                // only what its layout defines.
                BottomSpaceHolder(view)
            }
            else -> {
                // Reached for the fallback layout ID and for any view type not listed above, so an
                // unmatched ID still produces a row instead of failing.
                val view = inflater.inflate(R.layout.zd_chat_adapter_item, parent, false)
                FallbackViewHolder(view)
            }
        }
    }

    /**
     * A bare holder with no binding logic. It only keeps the inflated fallback view, and both bind
     * methods leave it untouched.
     */
    class FallbackViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
