// Stand-in for the help-desk SDK's tickets database (not in the bundled SDK, and no Room processor runs here), written from its callers: SQLite tables of entity JSON.
package com.zoho.desk.asap.asap_tickets.localdata

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteProgram
import com.google.gson.Gson
import com.zoho.desk.asap.api.response.TicketThread
import com.zoho.desk.asap.asap_tickets.entities.ConversationItem
import com.zoho.desk.asap.asap_tickets.entities.DepartmentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity
import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity

/** The tickets module's cache: tickets per list filter, threads and comments per ticket, departments. */
class DeskTicketsDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "DeskTicketsDatabase.db", null, 1) {

    private val gson = Gson()

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE DeskTickets (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, filterStatus TEXT, filterType TEXT, departmentId TEXT, accountId TEXT, json TEXT)")
        db.execSQL("CREATE TABLE TicketThreads (id TEXT PRIMARY KEY, ticketId TEXT, json TEXT)")
        db.execSQL("CREATE TABLE TicketComments (id TEXT PRIMARY KEY, ticketId TEXT, json TEXT)")
        db.execSQL("CREATE TABLE ASAPDepartments (id TEXT PRIMARY KEY, json TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun <T> select(cls: Class<T>, sql: String, vararg args: Any?): List<T> {
        val list = ArrayList<T>()
        readableDatabase.rawQuery(sql, args.map { it?.toString() }.toTypedArray()).use { c ->
            val col = c.getColumnIndexOrThrow("json")
            while (c.moveToNext()) list.add(gson.fromJson(c.getString(col), cls))
        }
        return list
    }

    fun put(table: String, id: String?, ticketId: String?, item: Any) {
        val values = ContentValues()
        values.put("id", id)
        if (ticketId != null) values.put("ticketId", ticketId)
        values.put("json", gson.toJson(item))
        writableDatabase.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private val tickets = object : TicketDAO() {
        override fun insertTicketsList(ticketsList: List<TicketEntity>) {
            for (t in ticketsList) {
                val values = ContentValues()
                values.put("id", t.id)
                values.put("filterStatus", t.filterStatus)
                values.put("filterType", t.filterType)
                values.put("departmentId", t.departmentId)
                values.put("accountId", t.accountId)
                values.put("json", gson.toJson(t))
                writableDatabase.insert("DeskTickets", null, values)
            }
        }

        override fun updateTicket(ticketEntity: TicketEntity) {
            val values = ContentValues()
            values.put("json", gson.toJson(ticketEntity))
            writableDatabase.update("DeskTickets", values, "id=?", arrayOf(ticketEntity.id))
        }

        // Each row's json column is read by select, so the SQL must return a column named json or
        // getColumnIndexOrThrow throws. A Room raw query instead fills the entity from its own
        // columns.
        override fun getTicketsWithRawQuery(query: SimpleSQLiteQuery): List<TicketEntity> {
            val args = BoundArgs().also { query.bindTo(it) }
            return select(TicketEntity::class.java, query.sql, *args.values())
        }

        override fun getTickets(filterStatus: String, filterType: String): List<TicketEntity> =
            select(TicketEntity::class.java, "SELECT json FROM DeskTickets WHERE filterStatus=? AND filterType=? ORDER BY _id", filterStatus, filterType)

        override fun getTickets(filterStatus: String, filterType: String, departmentId: String): List<TicketEntity> =
            select(TicketEntity::class.java, "SELECT json FROM DeskTickets WHERE filterStatus=? AND filterType=? AND departmentId=? ORDER BY _id", filterStatus, filterType, departmentId)

        override fun getTicket(id: Long): TicketEntity? =
            select(TicketEntity::class.java, "SELECT json FROM DeskTickets WHERE id=? ORDER BY _id DESC LIMIT 1", id).firstOrNull()

        override fun deleteTicketsList() {
            writableDatabase.delete("DeskTickets", null, null)
        }

        override fun deleteTicketsList(filterStatus: String, filterType: String) {
            writableDatabase.delete("DeskTickets", "filterStatus=? AND filterType=?", arrayOf(filterStatus, filterType))
        }

        override fun deleteTicketsList(filterStatus: String, filterType: String, departmentId: String) {
            writableDatabase.delete("DeskTickets", "filterStatus=? AND filterType=? AND departmentId=?", arrayOf(filterStatus, filterType, departmentId))
        }

        override fun deleteTicketsWithRawQuery(query: SimpleSQLiteQuery): Int {
            val args = BoundArgs().also { query.bindTo(it) }
            val statement = writableDatabase.compileStatement(query.sql)
            args.values().forEachIndexed { i, v -> if (v == null) statement.bindNull(i + 1) else statement.bindString(i + 1, v.toString()) }
            return statement.executeUpdateDelete()
        }
    }

    private val departments = object : DepartmentDAO() {
        override fun deleteDepartments() {
            writableDatabase.delete("ASAPDepartments", null, null)
        }

        override fun insertDepartments(departmentsList: List<DepartmentEntity>) {
            departmentsList.forEach { put("ASAPDepartments", it.id, null, it) }
        }

        override fun getDeptNameInCustPortal(deptId: String?): DepartmentEntity? =
            select(DepartmentEntity::class.java, "SELECT json FROM ASAPDepartments WHERE id=?", deptId).firstOrNull()
    }

    private val threads = TicketThreadDAO(this)
    private val comments = TicketCommentDAO(this)

    fun ticketDAO(): TicketDAO = tickets
    fun departmentDao(): DepartmentDAO = departments
    fun ticketThreadDAO(): TicketThreadDAO = threads
    fun ticketCommentDAO(): TicketCommentDAO = comments

    /** Keeps a page of a ticket's conversation; the first page replaces what was kept before. */
    fun saveConversations(ticketId: String, pageIndex: Int, conversations: List<ConversationItem>) {
        if (pageIndex == 1) {
            threads.deleteTicketThreads(ticketId)
            comments.deleteTicketComments(ticketId)
        }
        for (item in conversations) {
            item.ticketId = ticketId
            when (item) {
                is TicketThreadEntity -> threads.insertTicketThread(item)
                is TicketCommentEntity -> comments.insertTicketComment(item)
            }
        }
    }

    /** Stores a thread's details under its id, keeping the ticket it was listed for. */
    fun insertTicketThread(thread: TicketThread) {
        val entity = gson.fromJson(gson.toJson(thread), TicketThreadEntity::class.java)
        val kept = threads.getTicketThread(thread.id)
        entity.type = "thread"
        entity.ticketId = kept?.ticketId
        entity.isShowing = true
        threads.insertTicketThread(entity)
    }

    fun cacheThreadDetails(thread: TicketThread) = insertTicketThread(thread)

    /** Collects the values a SimpleSQLiteQuery binds, in placeholder order. */
    private class BoundArgs : SupportSQLiteProgram {
        private val args = sortedMapOf<Int, Any?>()
        fun values(): Array<Any?> = args.values.toTypedArray()
        override fun bindNull(index: Int) { args[index] = null }
        override fun bindLong(index: Int, value: Long) { args[index] = value }
        override fun bindDouble(index: Int, value: Double) { args[index] = value }
        override fun bindString(index: Int, value: String) { args[index] = value }
        override fun bindBlob(index: Int, value: ByteArray) { args[index] = value }
        override fun clearBindings() = args.clear()
        override fun close() {}
    }

    companion object {
        @Volatile
        private var instance: DeskTicketsDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): DeskTicketsDatabase =
            instance ?: synchronized(this) {
                instance ?: DeskTicketsDatabase(context.applicationContext).also { instance = it }
            }
    }
}
