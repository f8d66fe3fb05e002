/*
 * Options for the feedback form on an article dislike, each carrying a lowercase string key.
 */
package com.zoho.desk.asap.api.util

enum class ArticleFeedbackFormOnDislike (val key: String){
    HIDE("hide"),
    SHOW("show"),
    ANONYMOUS("anonymous")
}
