// Stand-in for the help-desk SDK's image cache signature (com.zoho.desk.image), written from its caller LoadImageWithGlide.
package com.zoho.desk.image

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * Glide cache key part made of a string: a changed signature makes Glide fetch the image again.
 */
class ZDStringSignature(private val signature: String) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(signature.toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean = other is ZDStringSignature && other.signature == signature

    override fun hashCode(): Int = signature.hashCode()
}
