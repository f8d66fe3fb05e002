/*
 * An attachment record with creation time, id, name, type, size and url, all kept as strings and
 * mapped from JSON by Gson through the serialized names. It can travel in a Parcel, where
 * writeToParcel and the Parcel constructor must use one fixed field order. clone gives a
 * field-for-field copy.
 */
package com.zoho.desk.conversation.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ZDAttachment implements Parcelable, Cloneable {
    /**
     * Rebuilds attachments from a Parcel through the Parcel constructor and makes typed arrays for
     * the framework.
     */
    public static final Parcelable.Creator<ZDAttachment> CREATOR = new Parcelable.Creator<ZDAttachment>() {
        @Override
        public final ZDAttachment createFromParcel(Parcel parcel) {
            return new ZDAttachment(parcel);
        }

        @Override
        public final ZDAttachment[] newArray(int i) {
            return new ZDAttachment[i];
        }
    };
    @SerializedName("createdTime")
    public String createdTime = "";
    @SerializedName("id")
    public String id = "";
    @SerializedName("name")
    public String name = "";
    /**
     * type alone has no default, so it stays null until set, while the other fields start empty.
     */
    @SerializedName("type")
    public String type;
    /**
     * Size is held as text, not as a number.
     */
    @SerializedName("size")
    public String size = "";
    @SerializedName("url")
    public String url = "";

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCreatedTime() {
        return this.createdTime;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getSize() {
        return this.size;
    }

    public String getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public void setCreatedTime(String str) {
        this.createdTime = str;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setSize(String str) {
        this.size = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setUrl(String str) {
        this.url = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order is name, size, type, createdTime, id, url, which differs from the field
        // declaration order; the Parcel constructor must read in exactly this order.
        parcel.writeString(this.name);
        parcel.writeString(this.size);
        parcel.writeString(this.type);
        parcel.writeString(this.createdTime);
        parcel.writeString(this.id);
        parcel.writeString(this.url);
    }

    public ZDAttachment() {
    }

    /**
     * Reads the six strings back in the same order that writeToParcel wrote them.
     */
    public ZDAttachment(Parcel parcel) {
        this.name = parcel.readString();
        this.size = parcel.readString();
        this.type = parcel.readString();
        this.createdTime = parcel.readString();
        this.id = parcel.readString();
        this.url = parcel.readString();
    }

    @Override
    public ZDAttachment clone() throws CloneNotSupportedException {
        return (ZDAttachment) super.clone();
    }
}
