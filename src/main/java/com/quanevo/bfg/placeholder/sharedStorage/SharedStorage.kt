/*
 * Keeps a key/value store that merges its own provider with providers exposed by other installed
 * packages. Those packages must be signed with the same certificate and have an authority that
 * matches the pattern. The first call builds a single instance: it collects the content URIs (its
 * own first), queries each one, and keeps, for each key, the record whose updated string compares
 * greatest. Reads come from that in-memory map. Writes update the map and insert only into this
 * app's own provider.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.app.Activity
import android.content.ContentValues
import android.content.pm.PackageManager
import android.net.Uri

class SharedStorage (activity: Activity) {
    companion object staticMethods {
        val TAG = SharedStorage::class.java.simpleName

        @Volatile
        private var m_instance: SharedStorage? = null

        /**
         * Double-checked lazy singleton. Only the activity passed on the first call is used to
         * build the merged map; later calls reuse that map.
         */
        private fun getInstance(activity: Activity): SharedStorage {
            return m_instance ?: synchronized(SharedStorage::class) {
                m_instance ?: SharedStorage(activity).also { m_instance = it }
            }
        }

        @JvmStatic
        fun hasKey(activity: Activity, _key: String): Boolean {
            // True only for keys found while building the map or set since then in this process.
            return getInstance(activity).m_allSharedStorageRecords.containsKey(_key)
        }

        @JvmStatic
        fun getValue(activity: Activity, _key: String): String {
            // Returns "" both for a missing key and for a stored empty value, so hasKey is needed
            // to tell them apart.
            return getInstance(activity).m_allSharedStorageRecords[_key]?.m_value ?: ""
        }

        @JvmStatic
        fun setValue(activity: Activity, _key: String, _value: String) {
            // Whole seconds. The same number goes into memory as a string and into the provider as
            // a long.
            val now = System.currentTimeMillis()/1000
            val record = SharedStorageRecord().apply {
                this.m_value = _value
                this.m_updated = now.toString()
            }
            getInstance(activity).m_allSharedStorageRecords[_key] = record

            val contentValues = ContentValues().apply {
                put(SharedStorageProvider.dbFields._key, _key)
                put(SharedStorageProvider.dbFields._value, _value)
                put(SharedStorageProvider.dbFields._updated, now)
            }
            // Writes only to this app's provider, whose insert uses replace, so an existing row
            // for the key is overwritten. Other packages see the value when they next merge.
            activity.contentResolver.insert(SharedStorageProvider.CONTENT_URI, contentValues)
        }

        private fun getAllDBRecords(activity: Activity, contentUri: Uri): Map<String, SharedStorageRecord> {
            val ret = mutableMapOf<String, SharedStorageRecord>()
            // A null cursor yields an empty map, so that provider adds nothing.
            val cursor = activity.contentResolver.query(contentUri, null, null, null, null)
            if (cursor == null) { return ret }
            cursor.moveToFirst()
            // On an empty cursor moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            while (!cursor.isAfterLast) {
                val record = SharedStorageRecord().apply {
                    // Columns are read by index, in the provider's table order: key, value, updated.
                    m_value = cursor.getString(1)
                    m_updated = cursor.getString(2)
                }
                val key = cursor.getString(0)
                ret[key] = record
                cursor.moveToNext()
            }
            cursor.close()
            return ret
        }

        // check all installed packages for SharedStorageProvider and return list of their content uris
        private fun getSharedStorageContentProviders(activity: Activity): ArrayList<String> {
            val ret = ArrayList<String>()
            val currentAuthority = SharedStorageProvider.AUTHORITY
            val packageInfos = activity.packageManager.getInstalledPackages(PackageManager.GET_PROVIDERS)
            for (packageInfo in packageInfos) {
                // Skips every package not signed with the same certificate as this app.
                if (activity.packageManager.checkSignatures(activity.packageName, packageInfo.packageName) != PackageManager.SIGNATURE_MATCH) {
                    continue
                }
                packageInfo.providers?.forEach {
                    if (it != null && it.authority != null) {
                        // Matches any authority containing the literal prefix, then anything, then
                        // the provider's simple class name.
                        val sharedStorageProviderMatcher = Regex("com\\.quanevo\\..*" + SharedStorageProvider::class.java.simpleName)
                        val packageAuth = it.authority
                        // Leaves out this app's own authority, which is instead inserted at index
                        // 0 below.
                        if (packageAuth != null && !packageAuth.equals(currentAuthority) && sharedStorageProviderMatcher.containsMatchIn(packageAuth)) {
                            ret.add(SharedStorageProvider.fullContentPathFromAuthority(packageAuth))
                        }
                    }
                }
            }
            // Reading this app's provider first means a tie on updated keeps this app's value,
            // because replacement needs a strictly greater value.
            ret.add(0, SharedStorageProvider.CONTENT_STR)
            return ret
        }
    }

    /**
     * Filled in init and changed by setValue; it has no synchronization of its own.
     */
    private val m_allSharedStorageRecords: MutableMap<String, SharedStorageRecord> = mutableMapOf()

    class SharedStorageRecord {
        var m_value = ""
        var m_updated = ""
    }

    init {
        val contentUris = getSharedStorageContentProviders(activity)
        for (contentUriStr in contentUris) {
            val contentUri = Uri.parse(contentUriStr)
            val dbRecords = getAllDBRecords(activity, contentUri)
            for (record in dbRecords) {
                if (!m_allSharedStorageRecords.containsKey(record.key)) {
                    m_allSharedStorageRecords[record.key] = record.value
                } else {
                    // Compares strings, not numbers. Example: a stored "100" is replaced by an
                    // incoming "250", but not by another "100".
                    if (m_allSharedStorageRecords[record.key]!!.m_updated < record.value.m_updated) {
                        m_allSharedStorageRecords[record.key] = record.value
                    }
                }
            }
        }
    }
}
