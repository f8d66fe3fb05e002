/*
 * Holds who sent a chat message (name, id, type, service and photo URL). Gson maps it from JSON by
 * the serialized names, and it is passed between Android components as a Parcelable. The parcel
 * constructor and writeToParcel must handle the fields in the same order, and a null string read
 * back becomes an empty string.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Actor() : Parcelable, Cloneable {
    @SerializedName("name")
    var name : String = ""
    @SerializedName("id")
    var id : String = ""
    @SerializedName("type")
    var type : String = ""
    @SerializedName("service")
    var service : String = ""
    @SerializedName("photoUrl")
    var photoUrl : String = ""

    /**
     * Reads in the same order that writeToParcel writes: name, id, type, service, photoUrl. Adding
     * a field means changing both methods in step.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString() ?: ""
        id = parcel.readString() ?: ""
        type = parcel.readString() ?: ""
        service = parcel.readString() ?: ""
        photoUrl = parcel.readString() ?: ""
    }

    override fun toString(): String {
        return "Actor{" +
                "name='" + name + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", service='" + service + '\''.toString() +
                ", photoUrl='" + photoUrl + '\''.toString() +
                '}'
    }

    /**
     * Makes a shallow copy through Object.clone. Every field is an immutable String, so changing a
     * field on the copy never touches the original.
     */
    public override fun clone(): Actor = super.clone() as Actor

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(id)
        parcel.writeString(type)
        parcel.writeString(service)
        parcel.writeString(photoUrl)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Actor> {
            override fun createFromParcel(parcel: Parcel): Actor {
                return Actor(parcel)
            }

            override fun newArray(size: Int): Array<Actor?> {
                return arrayOfNulls(size)
            }
        }
    }
}
