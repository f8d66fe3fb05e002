/*
 * Holds an article's URL, title and description. toString builds its text with a builder from
 * ChatTextFactory.createBuilder, which starts with the class prefix.
 */
package com.zoho.desk.conversation.pojo

import com.zoho.desk.conversation.chat.ChatTextFactory

data class ZDArticleMeta(var articleUrl : String, var title : String, var description : String){
    override fun toString(): String =
       ChatTextFactory.createBuilder("ZDArticleMeta(articleUrl=").append(articleUrl)
           .append(", title=").append(title)
           .append(", description=").append(description).append(')').toString()
}
