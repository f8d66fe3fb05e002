package com.quanevo.dominiclub

import android.content.ContentValues
import android.net.Uri

import androidx.fragment.app.FragmentActivity

/**
 * Key/value access to the config table of one DCContentProvider (ours or a sibling game's) through
 * the ContentResolver. onReady runs on the main thread after the constructor has returned.
 */
class DBHelper(fragmentActivity: FragmentActivity, private val m_uri: Uri, onReady: () -> Unit) {
    private val m_resolver = fragmentActivity.contentResolver

    companion object staticFields {
        enum class dbKeys(private val m_key: String) {
            USER_ID("userId");

            fun get_key(): String {
                return m_key
            }
        }
    }

    init {
        Helper.runOnMainThread(onReady)
    }

    private fun keyUri(key: String): Uri {
        return m_uri.buildUpon().appendPath(key).build()
    }

    /** The value under key, or null when the key is absent or the provider can't be read. */
    fun getValue(key: String): String? {
        try {
            m_resolver.query(keyUri(key), arrayOf(DCContentProvider.Companion.dbFields._value), null, null, null)?.use {
                if (it.moveToFirst()) {
                    return it.getString(0)
                }
            }
        } catch (e: Exception) {
            System.out.print(e.localizedMessage)
        }
        return null
    }

    fun setValue(key: String, value: String) {
        val values = ContentValues()
        values.put(DCContentProvider.Companion.dbFields._key, key)
        values.put(DCContentProvider.Companion.dbFields._value, value)
        m_resolver.insert(m_uri, values)
    }

    fun removeValue(key: String) {
        m_resolver.delete(keyUri(key), null, null)
    }
}
