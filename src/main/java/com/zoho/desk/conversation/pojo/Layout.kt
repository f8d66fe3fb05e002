/*
 * Describes one layout block of a message: id, type, row position, an optional arrangement and a
 * content string. Gson maps it from JSON, and it is parcelled between components. Both parcel
 * methods use the order id, type, rowIndex, arrangement, content.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Layout() : Parcelable, Cloneable {
    @SerializedName("id")
    var id : String = ""
    @SerializedName("type")
    var type : String = ""
    /**
     * This is nullable, unlike the other strings. So the parcel constructor keeps a null that is
     * read back instead of falling back to an empty string.
     */
    @SerializedName("arrangement")
    var arrangement : String? = ""
    @SerializedName("rowIndex")
    var rowIndex : Int = 0

    @SerializedName("content")
    var content : String = ""

    /**
     * rowIndex is read with readInt between the strings. Moving it on one side only would shift
     * every later field and garble it.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        rowIndex = parcel.readInt()
        arrangement = parcel.readString()
        content = parcel.readString() ?: ""
    }

    override fun toString(): String {
        return "Layout{" +
                "id='" + id + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", rowIndex=" + rowIndex +
                ", arrangement='" + arrangement + '\''.toString() +
                ", content='" + content + '\''.toString() +
                '}'
    }

    /**
     * Makes a shallow copy. The fields are Strings and an Int, so the copy changes independently
     * of the original.
     */
    public override fun clone(): Layout = super.clone() as Layout


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeInt(rowIndex)
        parcel.writeString(arrangement)
        parcel.writeString(content)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Layout> {
            override fun createFromParcel(parcel: Parcel): Layout {
                return Layout(parcel)
            }

            override fun newArray(size: Int): Array<Layout?> {
                return arrayOfNulls(size)
            }
        }
    }
}
