/*
 * A chat layout entry: an id, its message id, a value text and a selected flag, mapped from JSON
 * by Gson through the serialized names. It can travel in a Parcel through CREATOR, writeToParcel
 * and the Parcel constructor, which must keep the same field order. clone makes a field-for-field
 * copy.
 */
package com.zoho.desk.conversation.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.zoho.desk.conversation.chat.ChatTextFactory;

public class ChatLayout implements Cloneable, Parcelable {
    /**
     * Rebuilds instances through the Parcel constructor and makes typed arrays for the Parcelable
     * framework.
     */
    public static final Parcelable.Creator<ChatLayout> CREATOR = new Parcelable.Creator<ChatLayout>() {
        @Override
        public final ChatLayout createFromParcel(Parcel parcel) {
            return new ChatLayout(parcel);
        }

        @Override
        public final ChatLayout[] newArray(int i) {
            return new ChatLayout[i];
        }
    };
    @SerializedName("id")
    public String id = "";
    /**
     * Unlike id and value, messageId has no default and stays null until set.
     */
    @SerializedName("messageId")
    public String messageId;
    @SerializedName("value")
    public String value = "";
    @SerializedName("isSelected")
    public boolean isSelected = false;

    @Override
    public String toString() {
        // Builds a readable dump of all four fields, quoting the strings.
        return ChatTextFactory.startBuilder("ChatLayout{id='").append(this.id).append('\'').append(", messageId='").append(this.messageId).append('\'')
                .append(", value='").append(this.value).append('\'').append(", isSelected=").append(this.isSelected).append('}').toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return this.id;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setMessageId(String str) {
        this.messageId = str;
    }

    public void setSelected(boolean z) {
        this.isSelected = z;
    }

    public void setValue(String str) {
        this.value = str;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Fields are written in the order id, messageId, value, selected, and the Parcel
        // constructor reads them back in that same order; reordering only one side would shift
        // every value.
        parcel.writeString(this.id);
        parcel.writeString(this.messageId);
        parcel.writeString(this.value);
        // The flag is stored as one byte, 1 for true and 0 for false.
        parcel.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public ChatLayout() {
    }

    public ChatLayout(Parcel parcel) {
        this.id = parcel.readString();
        this.messageId = parcel.readString();
        this.value = parcel.readString();
        // Any nonzero byte reads back as true.
        this.isSelected = parcel.readByte() != 0;
    }

    @Override
    public ChatLayout clone() throws CloneNotSupportedException {
        // Object.clone copies the fields directly; since they are strings and a boolean, the copy
        // is independent for every field.
        return (ChatLayout) super.clone();
    }
}
