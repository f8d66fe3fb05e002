/*
 * Provides Room type converters that store an ASAPUser and a list of tag strings as Gson JSON text
 * and read them back. Each from/to pair reverses the other, and a null input yields null.
 */
package com.zoho.desk.asap.kb.entities

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.response.ASAPUser

class DataConverter {
    var gson = Gson()

    @TypeConverter
    fun fromAuthor(user: ASAPUser?): String? {
        return user?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun fromTags(tags: List<String>?): String? {
        return tags?.let { gson.toJson(it) }
    }

    @TypeConverter
    fun toAuthor(authorString: String?): ASAPUser? {
        return authorString?.let {
            val type = object : TypeToken<ASAPUser?>() {}.type
            gson.fromJson(it, type)
        }
    }

    @TypeConverter
    fun toTags(tagsList: String?): List<String>? {
        return tagsList?.let {
            // The anonymous TypeToken subclass keeps List<String> available at runtime so Gson can
            // rebuild the generic list.
            val type = object : TypeToken<List<String>?>() {}.type
            gson.fromJson(it, type)
        }
    }
}
