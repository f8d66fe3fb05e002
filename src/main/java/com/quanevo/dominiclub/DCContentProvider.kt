/*
 * Stores string key/value settings in a single SQLite table and exposes them through a content
 * provider, with the authority derived from the current game id. The companion object holds the
 * schema, the URI matching and helpers that build this provider's content address or list matching
 * providers in other installed packages. The provider opens the database once in onCreate, and
 * insert, query, update and delete all work through that handle. Each write operation notifies the
 * content resolver, and query registers its cursor for those notifications.
 */
package com.quanevo.dominiclub

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri

class DCContentProvider : ContentProvider() {
    companion object {
        object dbFields {
            val _key = "_key"
            val _value = "_value"
        }
        object dbStuff {
            val m_dbName = "DClub"
            val m_tableName = "config"
            val m_dbVersion = 1

            /**
             * Each key is unique as the primary key, so writing an existing key through replace
             * overwrites its value rather than adding a row.
             */
            val m_createDbTable =
                "CREATE TABLE " + m_tableName + " " +
                        "(" +
                        dbFields._key + " CHAR(64) PRIMARY KEY NOT NULL, " +
                        dbFields._value + " CHAR(128) NOT NULL" +
                        ");"

            val m_dropDbTable = "DROP TABLE IF EXISTS " + m_tableName

            /**
             * Shared by every query call; query rebuilds it each time before use.
             */
            var m_keysProjectionMap: HashMap<String, String> = HashMap()
        }

        object Matcher {
            /**
             * Builds a fresh matcher on every call, keyed to the incoming URI's own authority, so
             * only the path decides the result: "config" gives CONFIG and "config/volume" gives
             * CONFIG_BY_KEY.
             */
            fun get(uri: Uri) : UriMatcher {
                val matcher = UriMatcher(UriMatcher.NO_MATCH)
                matcher.addURI(contentProviderStuff.getProviderNameByUri(uri), dbStuff.m_tableName, possilbleRequests.CONFIG)
                matcher.addURI(contentProviderStuff.getProviderNameByUri(uri), dbStuff.m_tableName + "/*", possilbleRequests.CONFIG_BY_KEY)
                return matcher
            }
        }

        object possilbleRequests {
            const val CONFIG = 1
            const val CONFIG_BY_KEY = 2
        }

        class DatabaseHelper(context: Context?, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
                SQLiteOpenHelper(context, name, factory, version) {
            override fun onCreate(daBase: SQLiteDatabase?) {
                if (daBase == null)
                    return
                daBase.execSQL(dbStuff.m_createDbTable)
            }

            /**
             * Upgrading discards all stored rows, because the table is dropped and recreated
             * empty.
             */
            override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
                if (database == null)
                    return
                database.execSQL(dbStuff.m_dropDbTable)
                onCreate(database)
            }
        }

        fun isOurProvider(inProvider : String) : Boolean {
            return getFullProviderPath(contentProviderStuff.getProviderNameByGameInfo()) == inProvider
        }

        private fun getFullProviderPath(shortPath : String): String {
            return "content://" + shortPath + "/" + dbStuff.m_tableName
        }

        @Throws(PackageManager.NameNotFoundException::class)
        fun getDCContentProviders(context: Context): ArrayList<String> {
            val result = arrayListOf<String>()
            val currentProvider = contentProviderStuff.getProviderNameByGameInfo()

            val pattern = "com\\.quanevo\\..*DCContentProvider".toRegex()

            val packageManager = context.packageManager
            val packages: List<PackageInfo> = packageManager.getInstalledPackages(0)

            for (pkgInfo in packages) {
                if (pkgInfo.packageName.startsWith("com.quanevo.")) {
                    val currObject: PackageInfo =
                        packageManager.getPackageInfo(pkgInfo.packageName, PackageManager.GET_PROVIDERS)
                    val providers = currObject.providers
                    if (providers != null) {
                        for (provider in providers) {
                            if (provider == null || provider.authority == null)
                                continue
                            val authority = provider.authority
                            // Skips this game's own authority and any authority not matching the
                            // provider-name pattern, so only other games' providers are collected
                            // here.
                            if (authority == null || authority == currentProvider || !pattern.containsMatchIn(authority))
                                continue
                            result.add(getFullProviderPath(authority))
                        }
                    }
                }
            }
            // The current provider is always placed first, whether or not it was seen in the scan.
            result.add(0,getFullProviderPath(currentProvider))
            return result
        }
        object contentProviderStuff {
            fun getProviderNameByUri(uri: Uri) : String {
                return uri.authority ?: ""
            }
            fun getProviderNameByGameInfo() : String {
                // For game id "g" this yields "g.DCContentProvider", the authority used
                // throughout.
                return Helper.m_gameInfo.m_gameId + "." + DCContentProvider::class.simpleName
            }

            val CURSOR_DIR = "vnd.android.cursor.dir"
            val CURSOR_ITEM = "vnd.android.cursor.item"
            fun getURL() : String {
                return "content://" + getProviderNameByGameInfo() + "/" + dbStuff.m_tableName
            }
            fun getContentUri(): Uri {
                return Uri.parse(getURL())
            }
        }
    }

    override fun onCreate(): Boolean {
        // Opening a writable database here runs DatabaseHelper.onCreate on first use; a null
        // result makes the provider report failure.
        var daHelper = DatabaseHelper(context, dbStuff.m_dbName, null, dbStuff.m_dbVersion)
        db = daHelper.writableDatabase
        return db != null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        var rowId : Long? = -1
        try {
            // replace performs an insert-or-replace on the primary key; it returns -1 on error,
            // and db is null if onCreate failed, which leaves rowId null.
            rowId = db?.replace(dbStuff.m_tableName, "", values)
        } catch (ex : Exception){
            print(ex.localizedMessage)
        }
        if (rowId == null)
            return null
        // A positive row id is appended to the content URI, e.g. row 5 gives ".../config/5", and
        // observers of that URI are notified.
        if (rowId > 0) {
            // If record is added successfully
            val _uri = ContentUris.withAppendedId(contentProviderStuff.getContentUri(), rowId)
            context?.contentResolver?.notifyChange(_uri, null)
            return _uri
        }
        // When no positive row id came back, the same values are applied as an update on the
        // caller's URI instead.
        update(uri, values, null, null)
        return uri
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        var qb = SQLiteQueryBuilder()
        qb.tables = dbStuff.m_tableName
        dbStuff.m_keysProjectionMap = HashMap<String, String>()
        dbStuff.m_keysProjectionMap.put(dbFields._key, dbFields._key)
        dbStuff.m_keysProjectionMap.put(dbFields._value, dbFields._value)

        qb.projectionMap = dbStuff.m_keysProjectionMap

        var _selection : String? = null
        var _selectionArgs : Array<String?>? = null

        // A key URI such as ".../config/volume" restricts the query to the row whose key equals
        // the second path segment; a plain table URI or an unmatched one reads all rows.
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> {
                qb.projectionMap = null
            }

            possilbleRequests.CONFIG_BY_KEY -> {
                _selection = dbFields._key + " = ?"
                _selectionArgs = arrayOfNulls(1)
                _selectionArgs[0] = uri.pathSegments[1]

                qb.projectionMap = null
            }

            else -> {
                // If not match
            }
        }
        var cursor = qb.query(db, projection, _selection, _selectionArgs, null, null, sortOrder)
        // Registering the cursor on the request URI lets notifyChange calls from the write methods
        // refresh it.
        cursor.setNotificationUri(context?.contentResolver, uri)
        return cursor
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        var count : Int? = 0
        // Unmatched URIs change nothing and return 0, yet a change notification is still sent.
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> {
                count = db?.update(dbStuff.m_tableName, values, selection, selectionArgs)
            }

            possilbleRequests.CONFIG_BY_KEY -> {
                val _id = uri.pathSegments[1]
                // The key from the URI replaces any selection the caller passed.
                count = db?.update(dbStuff.m_tableName, values, dbFields._key + " = ?", arrayOf(_id))
            }
        }
        context?.contentResolver?.notifyChange(uri, null)
        return count?:0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        var count : Int? = 0
        // For the table URI a null selection deletes every row.
        when (Matcher.get(uri).match(uri)) {
            possilbleRequests.CONFIG -> {
                count = db?.delete(dbStuff.m_tableName, selection, selectionArgs)
            }
            possilbleRequests.CONFIG_BY_KEY -> {
                val id = uri.pathSegments[1]
                count = db?.delete(
                    dbStuff.m_tableName, dbFields._key +  " = ?",
                    arrayOf(id)
                )
            }
        }
        context?.contentResolver?.notifyChange(uri, null)
        return count?:0
    }

    override fun getType(uri: Uri): String? {
        // To get the type of the uri
        return when (Matcher.get(uri).match(uri)) {
            // Whole config table
            possilbleRequests.CONFIG -> "${contentProviderStuff.CURSOR_DIR}/vnd.quanevo.${dbStuff.m_dbName}"

            // Single config entry
            possilbleRequests.CONFIG_BY_KEY -> "${contentProviderStuff.CURSOR_ITEM}/vnd.quanevo.${dbStuff.m_dbName}"

            else -> throw IllegalArgumentException("Unsupported URI: $uri")

        }
    }

    /**
     * Set only in onCreate; every operation uses safe calls, so a failed open yields null or zero
     * results.
     */
    private var db: SQLiteDatabase? = null
}
