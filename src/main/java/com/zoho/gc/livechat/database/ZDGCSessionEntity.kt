/*
 * Describes one session row in the zd_gc_sessions table; its fields also carry Gson names, so the
 * same object can be read from or written as JSON.
 */
package com.zoho.gc.livechat.database

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "zd_gc_sessions")
class ZDGCSessionEntity {
    @SerializedName("isInitiated")
    @ColumnInfo(name = "isInitiated")
    var initiated = false

    /**
     * sessionId is the primary key, so each session id maps to at most one row.
     */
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
