package com.zoho.gc.livechat.database

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

/**
 * Gson keys and Room columns both come from this class; sessionId is the row key.
 */
@Entity
class ZDGCSessionEntity {
    /**
     * Serialized as "isInitiated", while the property is named initiated.
     */
    @SerializedName("isInitiated")
    var initiated = false

    @SerializedName("sessionId")
    @PrimaryKey
    @NonNull
    var sessionId = ""

    @SerializedName("scopeId")
    var scopeId = ""

    @SerializedName("appId")
    var appId = ""

    @SerializedName("wmsId")
    var wmsId = ""

    @SerializedName("type")
    var type = ""
}
