/*
 * Describes one chat message record: session and message ids, time, text, direction, status, type
 * details, actor, app and meta. Gson loads it from JSON, and it is parcelled between components.
 * The companion constants name the table and its columns. index is the only nullable field and
 * goes through writeValue and readValue, so a null survives the round trip.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Chat() : Parcelable, Cloneable {
    @SerializedName("sessionId")
    var sessionId : String = ""
    @SerializedName("messageId")
    var messageId : String = ""
    @SerializedName("createdTime")
    var createdTime : String = ""
    @SerializedName("index")
    var index : Long ?= null
    @SerializedName("message")
    var message : String = ""
    @SerializedName("type")
    var type : String = ""
    @SerializedName("direction")
    var direction : String = ""
    @SerializedName("status")
    var status : String = ""
    @SerializedName("typeObject")
    var typeObject : String = ""
    @SerializedName("actorId")
    var actorId : String = ""
    @SerializedName("appId")
    var appId : String = ""
    @SerializedName("meta")
    var meta : String = ""

    /**
     * Must mirror writeToParcel exactly: index first, then the eleven strings in the same order.
     * readValue returns null when null was written, and the safe cast to Long keeps that null
     * instead of throwing.
     */
    constructor(parcel : Parcel):this() {
        index = parcel.readValue(Long::class.java.classLoader) as? Long
        sessionId = parcel.readString() ?: ""
        messageId = parcel.readString() ?: ""
        createdTime = parcel.readString() ?: ""
        message = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        direction = parcel.readString() ?: ""
        status = parcel.readString() ?: ""
        typeObject = parcel.readString() ?: ""
        actorId = parcel.readString() ?: ""
        appId = parcel.readString() ?: ""
        meta = parcel.readString() ?: ""
    }

    /**
     * Makes a shallow copy. The fields are Strings or a boxed Long, none of which can change in
     * place, so editing a field on the copy leaves the original as it was.
     */
    public override fun clone(): Chat= super.clone() as Chat

    override fun describeContents(): Int = 0

    override fun toString(): String {
        return "Chat{" +
                "index=" + index +
                ", sessionId='" + sessionId + '\''.toString() +
                ", messageId='" + messageId + '\''.toString() +
                ", createdTime='" + createdTime + '\''.toString() +
                ", message='" + message + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", direction='" + direction + '\''.toString() +
                ", status='" + status + '\''.toString() +
                ", typeObject='" + typeObject + '\''.toString() +
                ", actorId='" + actorId + '\''.toString() +
                ", appId='" + appId + '\''.toString() +
                ", meta='" + meta + '\''.toString() +
                '}'
    }

    /**
     * writeValue tags the value with its type, so a null index is written as a null marker and
     * read back as null rather than 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(index)
        parcel.writeString(sessionId)
        parcel.writeString(messageId)
        parcel.writeString(createdTime)
        parcel.writeString(message)
        parcel.writeString(type)
        parcel.writeString(direction)
        parcel.writeString(status)
        parcel.writeString(typeObject)
        parcel.writeString(actorId)
        parcel.writeString(appId)
        parcel.writeString(meta)
    }

    companion object {
        /**
         * These are the table and column names. FIELD_INDEX carries backticks so the quoted name
         * is ready for SQL text, because index is an SQL keyword.
         */
        const val TABLE_NAME = "newchats"
        const val FIELD_INDEX = "`index`"
        const val FIELD_SESSION_ID = "sessionId"
        const val FIELD_MESSAGE_ID = "messageId"
        const val FIELD_CREATED_TIME = "createdTime"
        const val FIELD_MESSAGE = "message"
        const val FIELD_TYPE = "type"
        const val FIELD_DIRECTION = "direction"
        const val FIELD_STATUS = "status"
        const val FIELD_TYPE_OBJECT = "typeObject"
        const val FIELD_ACTOR_ID = "actorId"
        const val FIELD_APP_ID = "appId"
        const val FIELD_META = "meta"

        @JvmField
        val CREATOR = object : Parcelable.Creator<Chat> {
            override fun createFromParcel(parcel: Parcel): Chat {
                return Chat(parcel)
            }

            override fun newArray(size: Int): Array<Chat?> {
                return arrayOfNulls(size)
            }
        }
    }
}
