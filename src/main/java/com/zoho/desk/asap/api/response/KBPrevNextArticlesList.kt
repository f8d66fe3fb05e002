/*
 * Gson response carrying previous and next KBArticle lists from the JSON keys of the same names,
 * both starting empty.
 */
package com.zoho.desk.asap.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class KBPrevNextArticlesList {
    @Expose
    @SerializedName("previousArticles")
    var previousArticles: ArrayList<KBArticle> = ArrayList()

    @Expose
    @SerializedName("nextArticles")
    var nextArticles: ArrayList<KBArticle> = ArrayList()
}
