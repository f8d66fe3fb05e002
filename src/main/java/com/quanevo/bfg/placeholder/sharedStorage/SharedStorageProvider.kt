/*
 * Serves one SQLite table of key, value and updated rows through a content provider, reachable at
 * a whole-table URI and at a per-key URI. onCreate only creates the open helper; each operation
 * fetches the writable database when it runs. insert accepts only the table URI and replaces any
 * row with the same key. query, update and delete narrow a per-key URI with a key condition, and
 * the mutating calls send change notifications. The companion holds the names, create statement
 * and authority; SharedStorage builds other packages' URIs with fullContentPathFromAuthority.
 */
package com.quanevo.bfg.placeholder.sharedStorage

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.util.Log

class SharedStorageProvider : ContentProvider() {
    private var m_db: SQLiteDatabase? = null
    private var m_dbHelper: DBHelper? = null
    private val TAG = SharedStorageProvider::class.java.simpleName

    // matcher to check uri
    private val sUriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        // "shared_storage" maps to WHOLE_TABLE and "shared_storage/<anything>" maps to ROW_BY_KEY.
        // Any other path returns NO_MATCH (-1).
        addURI(AUTHORITY, m_dbName, requestType.WHOLE_TABLE)
        addURI(AUTHORITY, "$m_dbName/*", requestType.ROW_BY_KEY)
    }

    override fun onCreate(): Boolean {
        Log.d(TAG, "onCreate")
        // initialize database
        context ?: return false
        // Without a context, onCreate returns false earlier and m_dbHelper stays null, so later
        // operations get a null database.
        m_dbHelper = DBHelper(context!!)
        return true
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        Log.d(TAG, "insert: $uri")
        // check correct uri
        if (sUriMatcher.match(uri) != requestType.WHOLE_TABLE) {
            throw IllegalArgumentException("Wrong URI: $uri")
        }

        m_db = m_dbHelper?.writableDatabase
        // replace performs INSERT OR REPLACE. Because _key is the primary key, a second write for
        // the same key overwrites the row. It yields null only when the helper or database is
        // null.
        val rowId = m_db?.replace(m_dbName, null, values)
        if (rowId == null) {
            throw IllegalArgumentException("Unable to insert into db: $uri")
        }

        // notify listeners and return uri with inserted row
        val resultUri = ContentUris.withAppendedId(CONTENT_URI, rowId)
        context?.contentResolver?.notifyChange(resultUri, null)
        return resultUri
    }

    override fun query(uri: Uri, projection: Array<String?>?, selection: String?,
                       selectionArgs : Array<String>?, sortOrder: String?): Cursor? {
        Log.d(TAG, "query: $uri")
        val qb = SQLiteQueryBuilder()
        qb.tables = m_dbName

        // Set projection map
        val projectionMap: MutableMap<String?, String?> = mutableMapOf()
        projectionMap[dbFields._key] = dbFields._key
        projectionMap[dbFields._value] = dbFields._value
        projectionMap[dbFields._updated] = dbFields._updated
        // Limits output to the three table columns; a null projection selects all of them.
        qb.projectionMap = projectionMap

        var where: String? = null
        var args: Array<String?>? = null
        // Any other URI falls through to a whole-table query. The caller's selection, arguments
        // and sort order are not passed to the query.
        when (sUriMatcher.match(uri)) {
            requestType.WHOLE_TABLE -> { // whole table
                Log.d(TAG, "WHOLE_TABLE")
            }
            requestType.ROW_BY_KEY -> { // get one row by key
                Log.d(TAG, "ROW_BY_KEY")
                val key = uri.lastPathSegment ?: ""
                where = "${dbFields._key} = ?"
                args = arrayOf(key)
            }
            else -> {
            }
        }

        // execute query to get data
        m_db = m_dbHelper?.writableDatabase
        val c = qb.query(m_db, projection, where, args, null, null, null)

        // register to watch a content URI for changes
        c.setNotificationUri(context?.contentResolver, uri)
        // return cursor with data
        return c
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int {
        Log.d(TAG, "update: $uri")

        var where = selection
        var whereArgs = selectionArgs
        when (sUriMatcher.match(uri)) {
            requestType.WHOLE_TABLE -> {
                Log.d(TAG, "WHOLE_TABLE")
            }
            requestType.ROW_BY_KEY -> {
                Log.d(TAG, "ROW_BY_KEY")
                val rowID = uri.lastPathSegment
                Log.d(TAG, "row id = $rowID")
                where = if (selection.isNullOrEmpty()) {
                    "${dbFields._key} = ?"
                } else {
                    "$selection AND ${dbFields._key} = ?"
                }
                whereArgs = (selectionArgs ?: emptyArray()) + (rowID ?: "")
            }
            else -> {throw IllegalArgumentException("Wrong URI: $uri")}
        }

        m_db = m_dbHelper?.writableDatabase
        val cnt = m_db?.update(m_dbName, values, where, whereArgs)

        // notify listeners
        context?.contentResolver?.notifyChange(uri, null)

        // Number of rows changed, or 0 when no database is available.
        return cnt ?: 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        Log.d(TAG, "delete: $uri")

        var where = selection
        var whereArgs = selectionArgs
        when (sUriMatcher.match(uri)) {
            requestType.WHOLE_TABLE -> {
                Log.d(TAG, "WHOLE_TABLE")
            }
            requestType.ROW_BY_KEY -> {
                Log.d(TAG, "ROW_BY_KEY")
                val rowID = uri.lastPathSegment
                Log.d(TAG, "row id = $rowID")
                where = if (selection.isNullOrEmpty()) {
                    "${dbFields._key} = ?"
                } else {
                    "$selection AND ${dbFields._key} = ?"
                }
                whereArgs = (selectionArgs ?: emptyArray()) + (rowID ?: "")
            }
            else -> {throw IllegalArgumentException("Wrong URI: $uri")}
        }

        m_db = m_dbHelper?.writableDatabase
        // On the table URI with a null selection, this deletes every row.
        val cnt = m_db?.delete(m_dbName, where, whereArgs)

        // notify listeners
        context?.contentResolver?.notifyChange(uri, null)

        return cnt ?: 0
    }

    override fun getType(uri: Uri): String? {
        Log.d(TAG, "getType: $uri")
        // A per-key URI gets the item type; the table URI gets the same string with ".item"
        // replaced by ".dir".
        val contentStr = "vnd.android.cursor.item/vnd." + AUTHORITY + ".$m_dbName"
        when (sUriMatcher.match(uri)) {
            requestType.ROW_BY_KEY -> return contentStr
            requestType.WHOLE_TABLE -> return contentStr.replace(".item", ".dir")
            else -> return null
        }
    }

    private class DBHelper(context: Context) :
        SQLiteOpenHelper(context, m_dbName, null, m_dbVersion) {
        override fun onCreate(db: SQLiteDatabase?) {
            // IF NOT EXISTS keeps this harmless if the table already exists. _updated falls back
            // to current_timestamp when an insert leaves it out.
            db?.execSQL(m_dbCreateQuery)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        }
    }

    /**
     * Column names shared by the create statement, the projection map and SharedStorage's
     * ContentValues.
     */
    object dbFields {
        val _key = "_key"
        val _value = "_value"
        val _updated = "_updated"
    }

    /**
     * Codes returned by sUriMatcher.match.
     */
    object requestType {
        const val WHOLE_TABLE = 1
        const val ROW_BY_KEY = 2
    }

    companion object staticFields {
        /**
         * Used as the database file name, the table name and the URI path segment.
         */
        val m_dbName = "shared_storage"
        val m_dbVersion = 1

        val m_dbCreateQuery = "CREATE TABLE IF NOT EXISTS `$m_dbName` (\n" +
        "  `${dbFields._key}` varchar(255) primary key,\n" +
        "  `${dbFields._value}` varchar(255),\n" +
        "  `${dbFields._updated}` timestamp default current_timestamp\n" +
        ");"

        fun fullContentPathFromAuthority(authority: String): String {
            return "content://$authority/$m_dbName"
        }


        /**
         * Ends with the provider's simple class name, which is the suffix SharedStorage's pattern
         * uses to find other packages' providers.
         */
        val AUTHORITY = "com.quanevo.sl1.free2play." + SharedStorageProvider::class.java.simpleName
        val CONTENT_STR = SharedStorageProvider.fullContentPathFromAuthority(AUTHORITY)
        val CONTENT_URI = Uri.parse(CONTENT_STR)
    }
}
