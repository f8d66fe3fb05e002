/*
 * Turns each PagingData<Message> from the data store into PagingData<ChatItem> by mapping every
 * message to a row type, then chaining five insertSeparators passes before emitting the result.
 * The passes run in order, and each later pass sees the separators inserted by earlier ones, so
 * submit-ticket rows take part in grouping and sync checks. Several passes set flags such as
 * isHighlighted, top and bottom directly on the shared ChatItem objects rather than returning
 * separators, so final flags depend on which neighbour pairs have been visited.
 */
package com.zoho.desk.conversation.chat.view

import androidx.paging.PagingData
import androidx.paging.insertSeparators
import androidx.paging.map
import com.zoho.desk.conversation.chat.ChatItem
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.Message
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import org.json.JSONArray
import org.json.JSONObject

class PagingFlowWrapper(private val flow: Flow<PagingData<Message>>,private val viewModel: ChatMessagesViewModel) : Flow<PagingData<ChatItem>> {

    override suspend fun collect(collector: FlowCollector<PagingData<ChatItem>>) {


        flow.collect { message ->

            message.map {
                // Direction picks the family: "in" and "out" are classified by type, and any other
                // direction, including an empty one, falls back to OutMessage.
                when {
                    it.chat.direction == "in" -> {
                        when (it.chat.type) {
                            "ATTACHMENT" -> {

                                // typeObject is parsed as JSON and its "type" string is matched by
                                // substring: "audio/mpeg" gives the audio row, "image/png" or
                                // "video/mp4" gives the media row, and anything else gives the
                                // file row.
                                if (JSONObject(it.chat.typeObject).getString("type").contains("audio/"))
                                    ChatItem.InAudioAttachmentMessage(it)
                                else if (JSONObject(it.chat.typeObject).getString("type").contains("image/") || JSONObject(it.chat.typeObject).getString("type").contains("video/"))
                                    ChatItem.InAttachmentMessage(it)
                                else ChatItem.InFileAttachmentMessage(it)
                            }

                            "INFO" -> {
                                ChatItem.InfoMessage(it)
                            }

                            else -> {

                                ChatItem.InMessage(it)
                            }
                        }
                    }

                    it.chat.direction == "out" -> {
                        when (it.chat.type) {
                            "ATTACHMENT" -> {
                                // Outgoing attachments distinguish only images, so video and audio
                                // go to OutOtherAttachmentMessage.
                                if (JSONObject(it.chat.typeObject).getString("type").contains("image/"))
                                    ChatItem.OutAttachmentMessage(it)
                                else ChatItem.OutOtherAttachmentMessage(it)
                            }

                            "INFO", "EXTERNAL_INFO" -> {
                                ChatItem.InfoMessage(it)
                            }

                            "TEXT" -> {
                                // meta is a JSON array string. Only an array with exactly one
                                // entry whose object is named DESK_KB_ARTICLE_TRANSLATION_ID gets
                                // the single-article row; an empty string or empty array falls
                                // through to TextOutMessage.
                                if (it.chat.meta.length > 0) {
                                    val arr = JSONArray(it.chat.meta)
                                    val metaLengh = arr.length()
                                    if (metaLengh > 0) {
                                        val obj = arr.getJSONObject(0)
                                        if (metaLengh == 1 && obj.has("name") && obj.get("name") == "DESK_KB_ARTICLE_TRANSLATION_ID") {
                                            ChatItem.TextSingleArticleOutMessage(it)
                                        } else
                                            ChatItem.TextOutMessage(it)
                                    } else
                                        ChatItem.TextOutMessage(it)
                                } else
                                    ChatItem.TextOutMessage(it)
                            }

                            "ACTION" -> {
                                ChatItem.ActionMessage(it)
                            }

                            else -> {
                                // For the remaining outgoing types, the first meta object must
                                // carry both "name" and "value". BOT_REPLY_STATUS with NO_ANSWER
                                // rewrites typeObject in place with the canned reply, so the
                                // change persists on the Message itself.
                                if (it.chat.meta.length > 0) {
                                    val data = JSONArray(it.chat.meta).getJSONObject(0)
                                    val name = data.getString("name")
                                    val value = data.getString("value")
                                    if (name == "BOT_REPLY_STATUS" && value == "NO_ANSWER") {
                                        it.chat.typeObject = "{\"message\":\"Sorry! I don't have enough info to answer this query.\"}"
                                        ChatItem.SubmitTicketOutMessage(it)
                                    } else {
                                        ChatItem.OutMessage(it)
                                    }
                                } else {
                                    ChatItem.OutMessage(it)
                                }
                            }
                        }
                    }

                    else -> {

                        ChatItem.OutMessage(it)
                    }
                }
            // Highlights only the last item
            }.insertSeparators<ChatItem, ChatItem> { before, after ->
                when {
                    before == null && after == null -> null
                    // after is null only past the final item, which is marked highlighted. Any
                    // item with a successor is cleared, so when a later page appends items, the
                    // previous last item loses its highlight.
                    after == null -> null.also {
                        if (before != null)
                            before.isHighlighted = true
                    }

                    before == null -> {

                        null
                    }

                    else -> {
                        before.isHighlighted = false
                        null
                    }
                }
            }
                // Inserts a submit-ticket prompt after a message whose reaction meta is "0"
                .insertSeparators { item: ChatItem?, previous: ChatItem? ->


                    if (item != null && item.message.chat.meta.length > 0) {
                        // The first lambda argument is the item above the gap, so the prompt lands
                        // directly after the reacted message. It copies that message's actor and
                        // takes its index plus one.
                        val data = JSONArray(item.message.chat.meta).getJSONObject(0)
                        val name = data.getString("name")
                        val value = data.getString("value")
                        if (name == "REACTION" && value == "0") {
                            val itemMessage: Message = ChatMessagesViewModel.createSubmitTicketMessage(viewModel,item.message)
                            ChatItem.SubmitTicketOutMessage(itemMessage)
                        } else {
                            null
                        }

                    } else {
                        null
                    }


                }
                // Sets the top/bottom grouping flags of consecutive messages from the same sender
                .insertSeparators { previous: ChatItem?, next: ChatItem? ->
                when {
                    previous == null && next == null -> null
                    next == null -> {
                        previous?.bottom = true
                        null
                    }

                    previous == null -> {
                        next.top = true
                        null
                    }

                    else -> {
                        // The grouping key is actor id and name, plus the direction when photoUrl
                        // is an empty string. For example, actor 7 "Bot" with an empty photo gives
                        // "7_Botin" or "7_Botout", so same-actor messages in opposite directions
                        // split. A null actor gives "null_null", so consecutive actorless messages
                        // group together.
                        val ab1 = "${previous.message.actor?.id}_${previous.message.actor?.name}".plus(if(previous.message.actor?.photoUrl?.isEmpty()==true) previous.message.chat.direction else "")
                        val ab2 = "${next.message.actor?.id}_${next.message.actor?.name}".plus(if(next.message.actor?.photoUrl?.isEmpty()==true) next.message.chat.direction else "")
                        when {
                            // An INFO or EXTERNAL_INFO row above always starts a new group below
                            // it, and an EXTERNAL_INFO row below closes the group above. A plain
                            // INFO row below is compared by key like any other message.
                            previous.message.chat.type == "EXTERNAL_INFO" || previous.message.chat.type == "INFO" -> {
                                next.top = true
                                null
                            }

                            next.message.chat.type == "EXTERNAL_INFO" -> {
                                previous?.bottom = true
                                null
                            }

                            else -> {
                                if (ab1 == ab2) {
                                    previous?.bottom = false
                                    next.top = false
                                    null
                                } else {
                                    previous?.bottom = true
                                    next.top = true
                                    null
                                }
                            }
                        }
                    }
                }
            }
                // Inserts a sync marker holding the number of missing indices between two messages
                .insertSeparators<ChatItem, ChatItem> { before, before1 ->

                    try {
                        if (before != null && before1 != null) {


                            if (before1.message.chat.index != null && before.message.chat.index != null) {

                                // Indices are expected to rise down the list. For example, 3 then
                                // 7 yields a marker with 7 − 3 − 1 = 3 missing indices, 3 then 4
                                // is contiguous, and an equal or decreasing pair gives nothing.
                                if (before.message.chat.index!! >= before1.message.chat.index!!
                                ) {
                                    null
                                } else if (before.message.chat.index == before1.message.chat.index!! - 1) {
                                    null
                                } else {
                                    // The marker wraps the message below the gap and uses its
                                    // timestamp field to carry the gap count.
                                    val message: ChatItem = ChatItem.SyncMessage(before1.message)
                                    message.timestamp =
                                        before1.message.chat.index!! - before.message.chat.index!! - 1
                                    message
                                }
                            } else
                                null
                        } else
                            null
                    } catch (e: Exception) {

                        // Any exception while comparing yields no marker instead of failing the
                        // page.
                        null
                    }

                // Appends a spacer item after the last item
                }.insertSeparators { before: ChatItem?, next: ChatItem? ->
                    when {
                        before != null && next == null -> {
                            // The spacer carries index Long.MAX_VALUE, which no message index
                            // exceeds.
                            ChatItem.SpaceMessage(Message().also {
                                it.chat = Chat().also { it.index = Long.MAX_VALUE }
                            })
                        }
                        else -> null
                    }
                }.let {
                    // Each upstream PagingData is emitted once, fully transformed, and collection
                    // ends only when the source flow completes.
                    collector.emit(it)
                }

        }


    }


}
