/*
 * Builds the pages of a media carousel: each page is a fragment for one layout of a message,
 * picked by the layout's type. Each fragment also gets the chat layout at the same index and a
 * position label. updateMessage replaces the lists with a filtered pair and forces every page to
 * be rebuilt.
 */
package com.zoho.desk.conversation.carousel

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout
import com.zoho.desk.conversation.pojo.Message
import com.zoho.desk.conversation.util.LayoutSelectionUtil

import java.util.ArrayList

/**
 * fragmentManager must be non-null. isClickable is passed unchanged to every page fragment.
 */
internal class CarouselPagerAdapter(fragmentManager: FragmentManager?, private val isClickable: Boolean) : FragmentStatePagerAdapter(fragmentManager!!) {

    lateinit var message: Message
    var layouts: ArrayList<Layout> = ArrayList()
    var chatLayouts: ArrayList<ChatLayout> = ArrayList()

    /**
     * layouts and chatLayouts are read at the same index, so the two lists must stay the same
     * length. For i = 0 of 3 layouts the label is "1/3". VIDEO and AUDIO pages also receive the
     * type and the index. Every other type uses CarouselFragment.
     */
    override fun getItem(i: Int): Fragment {
        return if (layouts[i].type == "IMAGE") {
            CarouselFragment.Companion.Factory.newInstance(
                layouts[i],
                message,
                chatLayouts[i],
                isClickable,
                (i + 1).toString() + "/" + layouts.size
            )
        } else if (layouts[i].type == "VIDEO" || layouts[i].type == "AUDIO") {
            VideoCarouselFragment.newInstance(
                layouts[i], message, chatLayouts[i], isClickable, (i + 1).toString() + "/" + layouts.size, layouts[i].type, i)
        } else {
            // on default case
            CarouselFragment.Companion.Factory.newInstance(
                layouts[i],
                message,
                chatLayouts[i],
                isClickable,
                (i + 1).toString() + "/" + layouts.size
            )
        }
    }

    /**
     * Until this runs, layouts is empty and getCount is 0, so getItem never reads the lateinit
     * message before it is set.
     */
    fun updateMessage(message: Message, type: String?) {
        this.message = message
        val filtered = LayoutSelectionUtil.filterLayoutsByType(message, type)
        layouts = filtered.first
        chatLayouts = filtered.second
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return layouts.size
    }

    /**
     * POSITION_NONE makes the pager discard and recreate each page on notifyDataSetChanged, so no
     * page keeps a fragment built from a previous message.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
