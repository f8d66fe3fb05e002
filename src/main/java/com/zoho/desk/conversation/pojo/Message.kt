/*
 * Bundles a chat record, its actor and two parallel lists, layouts and chatLayouts. The whole
 * group moves through a Parcel as nested Parcelables, read back in the same order writeToParcel
 * writes them.
 */
package com.zoho.desk.conversation.pojo

import android.os.Parcel
import android.os.Parcelable
import kotlin.Pair

class Message() : Parcelable, Cloneable {
    var chat: Chat = Chat()
    var chatLayouts: List<ChatLayout> = listOf()
    var layouts: List<Layout> = listOf()
    var actor: Actor? = Actor()

    /**
     * Makes a shallow copy. The clone shares the same Chat, Actor and list instances, so changing
     * a field of chat on the copy also changes the original.
     */
    public override fun clone(): Message = super.clone() as Message

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(chat, flags)
        parcel.writeTypedList(chatLayouts)
        parcel.writeTypedList(layouts)
        parcel.writeParcelable(actor, flags)
    }

    /**
     * Pairs each layout with the chat layout at the same position. zip stops at the shorter list,
     * so 3 layouts and 2 chat layouts give only 2 pairs.
     */
    fun combineLayout():List<Pair<Layout, ChatLayout>>{
        return layouts.zip(chatLayouts)
    }

    constructor(parcel: Parcel) : this() {
        chat = parcel.readParcelable(Chat::class.java.classLoader)!!
        chatLayouts = parcel.createTypedArrayList(ChatLayout.CREATOR)!!
        layouts = parcel.createTypedArrayList(Layout.CREATOR)!!
        actor = parcel.readParcelable(Actor::class.java.classLoader)
    }

    override fun toString(): String {
        return "Message{" +
                "chat=" + chat +
                ", chatLayouts=" + chatLayouts +
                ", layouts=" + layouts +
                ", actor=" + actor +
                '}'
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message {
                return Message(parcel)
            }

            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }
    }
}
