/*
 * Matches each Layout of a message with the ChatLayout at the same index, both to pick out layouts
 * of one type and to change selection on media layouts. Both functions assume that message.layouts
 * and message.chatLayouts line up by index. updateLayoutSelection sets isSelected on the
 * ChatLayouts in place, then passes that same list to the view model.
 */
package com.zoho.desk.conversation.util

import com.zoho.desk.conversation.carousel.CarouselViewModel
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import org.json.JSONObject

object LayoutSelectionUtil {

    @JvmStatic
    fun filterLayoutsByType(message: Message, type: String?): Pair<ArrayList<Layout>, ArrayList<ChatLayout>> {
        val ld = ArrayList<Layout>()
        val cl = ArrayList<ChatLayout>()
        for ((index, it) in message.layouts.withIndex()) {
            if (it.type == type) {
                ld.add(it)
                cl.add(message.chatLayouts[index])
            }
        }
        return Pair(ld, cl)
    }

    @JvmStatic
    fun updateLayoutSelection(
        message: Message,
        ld: Layout,
        viewModel: CarouselViewModel?,
        selected: Boolean
    ) {
        val cl = message.chatLayouts
        val id = ld.id
        message.layouts.forEachIndexed { index, it ->
            val type = it.type
            // REPLY clears every other media layout and sets only the one whose id matches, while
            // SELECT changes just the match; getString throws if the content has no action.
            if (type == "AUDIO" || type == "IMAGE" || type == "VIDEO") {
                val jsonObject = JSONObject(it.content)
                if (jsonObject.getString("action") == "REPLY") {
                    cl[index].isSelected = (cl[index].id == id) && selected
                } else if (jsonObject.getString("action") == "SELECT") {
                    if (cl[index].id == id) {
                        cl[index].isSelected = selected
                    }
                }
            }
        }
        viewModel?.updateChatLayouts(cl)
    }
}
