/*
 * Gson type token for reading a JSON array into an ArrayList of KBArticleEntity.
 */
package com.zoho.desk.asap.kb.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.kb.entities.KBArticleEntity

class ArticleListTypeToken : TypeToken<java.util.ArrayList<KBArticleEntity>>()
