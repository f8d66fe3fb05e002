package com.zoho.desk.asap.common.utils

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * Represents an attachment involved in various stages of file handling.
 *
 * @property url                  The local or remote URL associated with the attachment.
 * @property size                 The size of the attachment in bytes.
 * @property name                 The name of the file (e.g., "document.pdf").
 * @property bitmap               The preview bitmap.
 * @property uri                  The URI of the file if it's selected locally.
 * @property isFileSizeExceeded   True if the attachment size exceeds the allowed limit.
 * @property id                   The internal identifier.
 * @property isUploaded           True if the file has been uploaded successfully.
 * @property responseId           The response ID from the server.
 * @property progress             The upload or download progress.
 * @property isUploadFailed       True if the attachment upload has failed.
 */
data class Attachment(
        var url: String = "",
        var size: Long = 0,
        var name: String = "",
        val bitmap: Bitmap? = null,
        var uri: Uri? = null,
        var isFileSizeExceeded: Boolean = false,
        var id: String = "",
        var isUploaded: Boolean = false,
        var responseId: String = "",
        var progress: Float = 0f,
        var isUploadFailed: Boolean = false
) : Parcelable {

    /**
     * Returns 0. No special content description needed.
     */
    override fun describeContents() = 0

    /**
     * Writes the Attachment data to a Parcel for serialization.
     *
     * @param parcel The Parcel to write to.
     * @param flags Additional flags for marshalling.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Field order here is the wire format; createFromParcel must read the same types in
        // exactly this order, or every later field is misread.
        parcel.writeString(url)
        parcel.writeLong(size)
        parcel.writeString(name)
        // A bitmap is written in full, so large previews can push the parcel past the binder
        // transaction size limit.
        parcel.writeParcelable(bitmap, flags)
        parcel.writeParcelable(uri, flags)
        // Booleans go out as Int 1 or 0 and are read back as true for any nonzero value.
        parcel.writeInt(if (isFileSizeExceeded) 1 else 0)
        parcel.writeString(id)
        parcel.writeInt(if (isUploaded) 1 else 0)
        parcel.writeString(responseId)
        parcel.writeFloat(progress)
        parcel.writeInt(if (isUploadFailed) 1 else 0)
    }

    /**
     * Companion object that implements the Parcelable.Creator required for serialization.
     */
    companion object CREATOR : Parcelable.Creator<Attachment> {

        /**
         * The non-null assertions fail if a string was written as null; the defaults are non-null,
         * but the properties are var so callers cannot set null.
         */
        override fun createFromParcel(parcel: Parcel): Attachment {
            return Attachment(
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readParcelable(Attachment::class.java.classLoader),
                    parcel.readParcelable(Attachment::class.java.classLoader),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readFloat(),
                    parcel.readInt() != 0
            )
        }

        /**
         * Parcelable.Creator contract: an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }
}
