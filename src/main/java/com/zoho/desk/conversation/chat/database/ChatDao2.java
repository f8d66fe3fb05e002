/*
 * Implements the chat data-access layer on a Room database and turns rows of the newchats table
 * into Message objects. Each write method runs in its own transaction, which commits only when the
 * work returns without throwing, and uses an entity adapter or shared statement built once in the
 * constructor. The methods that build Messages walk their cursor twice. The first pass gathers
 * messageIds and actorIds as map keys. Then fetchChatLayouts, fetchLayouts and fetchActors fill
 * those maps in batches of at most 999 keys, and the second pass builds one Message per row from
 * the filled maps. Two reads return a Flow that reruns its query whenever chatLayout, newlayout,
 * actor or newchats changes.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.pojo.Actor;
import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

/**
 * A concrete DAO tied to one RoomDatabase. The insertMessages and insertMessage overrides delegate
 * to ChatDao's own implementations and wrap each call in a transaction.
 */
public final class ChatDao2 extends ChatDao {
    /**
     * The constructor builds these helpers once, and every call shares them. Each one ties a
     * single entity type to one fixed SQL statement.
     */
    public final ChatDeletionAdapter chatDeletionAdapter;
    public final ActorInsertionAdapter actorInsertionAdapter;
    public final ChatLayoutInsertionAdapter chatLayoutInsertionAdapter;
    public final LayoutInsertionAdapter layoutInsertionAdapter;
    public final ChatInsertionAdapter chatInsertionAdapter;
    public final ChatUpdateAdapter chatUpdateAdapter;
    public final ChatLayoutUpdateAdapter chatLayoutUpdateAdapter;
    /**
     * These shared statements take raw arguments instead of an entity. Each use must acquire a
     * statement and release it again, as updateChatMessage and deleteApp do in their finally
     * blocks.
     */
    public final ChatUpdateStatement chatUpdateStatement;
    public final DeleteChatsByAppStatement deleteChatsByAppStatement;
    /**
     * Every adapter, statement, query and transaction in this class runs against this database.
     */
    public final RoomDatabase database;

    /**
     * Bulk-inserts layouts in one transaction. setTransactionSuccessful is reached only if insert
     * returns normally. If insert throws for any element, endTransaction in the finally block
     * rolls back the rows already written for earlier elements, and the exception reaches the
     * caller. assertNotSuspendingTransaction is Room's check that this blocking call is not made
     * from inside a coroutine-based transaction. The same assert, begin, mark and end shape
     * repeats in the write methods below. Rows that clash with an existing key are replaced,
     * because the adapter uses INSERT OR REPLACE.
     */
    @Override
    public void insertLayouts(List<Layout> layouts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            layoutInsertionAdapter.insert(layouts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores chat layout rows through the INSERT OR REPLACE adapter. The wildcard list type lets
     * callers pass a list of any ChatLayout subtype.
     */
    @Override
    public void insertChatLayouts(List<? extends ChatLayout> chatLayouts) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatLayoutInsertionAdapter.insert(chatLayouts);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the newchats row whose messageId equals the chat's messageId, and no other field of
     * the chat is used. A chat with a null messageId removes nothing, because SQL `= NULL` never
     * matches. This statement leaves chatLayout, newlayout and actor rows alone.
     */
    @Override
    public void deleteChat(Chat chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatDeletionAdapter.handle(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Rewrites all twelve columns of the newchats row that matches the chat's messageId. Because
     * the adapter uses UPDATE OR IGNORE, a row whose new values would break a constraint stays as
     * it was instead of failing the call. A chat with no matching row changes nothing.
     */
    @Override
    public void updateChat(Chat chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatUpdateAdapter.handle(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The whole list is written in one transaction. Either every chat is stored, or, if any insert
     * throws, none of them stays stored.
     */
    @Override
    public void insertChats(List<Chat> chats) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatInsertionAdapter.insert(chats);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A single-row form of insertChats with the same replace-on-conflict behaviour.
     */
    @Override
    public void insertChat(Chat chat) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatInsertionAdapter.insert(chat);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Updates each chat layout that matches its own messageId and id pair. handleMultiple runs the
     * adapter's statement once per element, all inside this single transaction, so a failure part
     * way through undoes the earlier updates.
     */
    @Override
    public void updateChatLayout(List<? extends ChatLayout> chatLayout) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            chatLayoutUpdateAdapter.handleMultiple(chatLayout);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Overwrites the newchats row whose messageId equals message_id with the given values, which
     * lets a stored message take a new id. message_id chooses the row (placeholder 13), while
     * messageId is the value written (placeholder 3). For example, message_id "temp-1" with
     * messageId "42" leaves the former temp-1 row stored under id 42. Following the placeholder
     * order of ChatUpdateStatement, msgStatus is written to the status column and actorDetail to
     * the typeObject column.
     */
    @Override
    public void updateChatMessage(Long index, String sessionId, String messageId, String message_id, String createdTime, String message, String type, String direction, String msgStatus, String actorDetail, String actorId, String appId, String meta) {
        database.assertNotSuspendingTransaction();
        // acquire hands out the statement kept by ChatUpdateStatement. It must be given back with
        // release, which the finally block below does after the transaction ends.
        SupportSQLiteStatement _stmt = chatUpdateStatement.acquire();
        // Placeholders 1 to 12 follow the SET column order of the shared query. Each null argument
        // is stored as SQL NULL in its column, and a non-null index is unboxed into bindLong.
        if (index == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindLong(1, index);
        }
        if (sessionId == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, sessionId);
        }
        if (messageId == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, messageId);
        }
        if (createdTime == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, createdTime);
        }
        if (message == null) {
            _stmt.bindNull(5);
        } else {
            _stmt.bindString(5, message);
        }
        if (type == null) {
            _stmt.bindNull(6);
        } else {
            _stmt.bindString(6, type);
        }
        if (direction == null) {
            _stmt.bindNull(7);
        } else {
            _stmt.bindString(7, direction);
        }
        if (msgStatus == null) {
            _stmt.bindNull(8);
        } else {
            _stmt.bindString(8, msgStatus);
        }
        if (actorDetail == null) {
            _stmt.bindNull(9);
        } else {
            _stmt.bindString(9, actorDetail);
        }
        if (actorId == null) {
            _stmt.bindNull(10);
        } else {
            _stmt.bindString(10, actorId);
        }
        if (appId == null) {
            _stmt.bindNull(11);
        } else {
            _stmt.bindString(11, appId);
        }
        if (meta == null) {
            _stmt.bindNull(12);
        } else {
            _stmt.bindString(12, meta);
        }
        // Placeholder 13 is the WHERE value, so this binding decides which row is updated, not
        // messageId.
        if (message_id == null) {
            _stmt.bindNull(13);
        } else {
            _stmt.bindString(13, message_id);
        }
        // The update runs in its own transaction. The changed-row count from executeUpdateDelete
        // is discarded, so a call that matches no row returns without any sign of it.
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            chatUpdateStatement.release(_stmt);
        }
    }

    /**
     * Removes every newchats row whose appId equals the argument, using the shared
     * DeleteChatsByAppStatement. The statement touches only newchats, not chatLayout, newlayout or
     * actor rows.
     */
    @Override
    public void deleteApp(String appId) {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = deleteChatsByAppStatement.acquire();
        // A null appId binds SQL NULL, and because `appId=NULL` is never true, no row is deleted.
        if (appId == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, appId);
        }
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteChatsByAppStatement.release(_stmt);
        }
    }

    /**
     * Stores one actor, replacing any stored actor it clashes with on a key, as
     * ActorInsertionAdapter's INSERT OR REPLACE does.
     */
    @Override
    public void insertActor(Actor actor) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            actorInsertionAdapter.insert(actor);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Wraps the inherited insertMessages in one outer transaction. Transactions begun by nested
     * calls on this database and thread join this one, so everything the inherited code writes
     * commits together. If that code throws, setTransactionSuccessful is skipped and all of its
     * writes are rolled back.
     */
    @Override
    public void insertMessages(List<Message> messages) {
        database.beginTransaction();
        try {
            super.insertMessages(messages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The single-message form of insertMessages. It uses the same outer transaction, so a failure
     * part way through leaves nothing of the message stored.
     */
    @Override
    public void insertMessage(Message message) {
        database.beginTransaction();
        try {
            super.insertMessage(message);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Stores a list of actors in one transaction, so either all of them are written or, if any
     * insert throws, none of them stays stored.
     */
    @Override
    public void insertActors(ArrayList<Actor> actors) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            actorInsertionAdapter.insert(actors);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }


    /**
     * Builds every adapter and shared statement once, all against the same database, so later
     * calls reuse them instead of creating helpers per call.
     */
    public ChatDao2(RoomDatabase __db) {
        database = __db;
        chatInsertionAdapter = new ChatInsertionAdapter(__db);
        actorInsertionAdapter = new ActorInsertionAdapter(__db);
        chatLayoutInsertionAdapter = new ChatLayoutInsertionAdapter(__db);
        layoutInsertionAdapter = new LayoutInsertionAdapter(__db);
        chatDeletionAdapter = new ChatDeletionAdapter(__db);
        chatUpdateAdapter = new ChatUpdateAdapter(__db);
        chatLayoutUpdateAdapter = new ChatLayoutUpdateAdapter(__db);
        chatUpdateStatement = new ChatUpdateStatement(__db);
        new ChatLayoutUpdateStatement(__db);
        deleteChatsByAppStatement = new DeleteChatsByAppStatement(__db);
    }

    /**
     * Returns the newest message of one session and app as a list of zero or one element. Rows are
     * ranked by createdTime, then index, then messageId, all descending. The chosen row's chat
     * layouts, layouts and actor are attached before the list is returned. The call blocks and
     * must not be made inside a suspending transaction.
     */
    @Override
    public ArrayList<Message> fetchLastMessage(String sessionId, final String appId) {
        // Example: rows with createdTime "10" and index 3, and with createdTime "10" and index 5,
        // tie on createdTime, so index breaks the tie and the index 5 row is returned. LIMIT 1
        // keeps only that row.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime DESC,`index` DESC, messageId DESC  LIMIT 1 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        database.assertNotSuspendingTransaction();
        // The true flag lets Room copy the result into memory when needed, so the cursor can be
        // walked twice: once to gather keys and again after the relation lookups.
        final Cursor _cursor = DBUtil.query(database, _statement, true, null);
        try {
            // getColumnIndexOrThrow fails at once if the result lacks any of the twelve columns
            // read below, instead of mapping a shifted column later.
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTypeObject = CursorUtil.getColumnIndexOrThrow(_cursor, "typeObject");
            final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
            // Three maps collect what the rows refer to: chat layouts and layouts keyed by
            // messageId, and the actor keyed by actorId. ArrayMap keeps its keys unique, so an id
            // that repeats across rows is looked up only once.
            final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
            final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
            final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                // Each messageId gets an empty list here, and fetchChatLayouts fills it in place.
                // The same list object later becomes the message's chatLayouts, so these must be
                // the list instances read back below.
                ArrayList<ChatLayout> _tmpRelation = _collectionChatLayouts.get(_tmpKey);
                if (_tmpRelation == null) {
                    _tmpRelation = new ArrayList<ChatLayout>();
                    _collectionChatLayouts.put(_tmpKey, _tmpRelation);
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                ArrayList<Layout> _tmpRelation_1 = _collectionLayouts.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                    _tmpRelation_1 = new ArrayList<Layout>();
                    _collectionLayouts.put(_tmpKey_1, _tmpRelation_1);
                }
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                // The actor map starts with a null placeholder for each actorId. fetchActors swaps
                // in the loaded Actor and leaves null where no actor row exists. A null actorId is
                // kept as a key too, but its NULL binding matches no actor.
                if (_collectionActor.get(_tmpKey_2) == null) {
                    _collectionActor.put(_tmpKey_2, null);
                }
            }
            // Rewinds to before the first row so the second loop's moveToNext starts again at row
            // one. Without the rewind the cursor would sit after the last row and the loop would
            // build nothing.
            _cursor.moveToPosition(-1);
            // These three lookups must finish before the loop below, because that loop only reads
            // the maps they fill.
            fetchChatLayouts(_collectionChatLayouts);
            fetchLayouts(_collectionLayouts);
            fetchActors(_collectionActor);
            // The list is sized from the row count, which LIMIT 1 keeps at zero or one here.
            final ArrayList<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Message _item;
                final Chat _tmpChat;
                // A Chat is built only if at least one of the twelve columns is non-null. A row
                // with every column NULL still yields a Message, but its chat is null; its layout
                // lists and actor are still looked up.
                if (!(_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta))) {
                    _tmpChat = new Chat();
                    final Long _tmp;
                    // Each column is tested with isNull before it is read, so a NULL index stays
                    // null in the boxed Long instead of becoming a number. The text columns below
                    // follow the same pattern.
                    if (_cursor.isNull(_cursorIndexOfIndex)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfIndex);
                    }
                    _tmpChat.setIndex(_tmp);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfSessionId);
                    }
                    _tmpChat.setSessionId(_tmp_1);
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _tmpChat.setMessageId(_tmp_2);
                    final String _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getString(_cursorIndexOfCreatedTime);
                    }
                    _tmpChat.setCreatedTime(_tmp_3);
                    final String _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfMessage);
                    }
                    _tmpChat.setMessage(_tmp_4);
                    final String _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getString(_cursorIndexOfType);
                    }
                    _tmpChat.setType(_tmp_5);
                    final String _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDirection)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getString(_cursorIndexOfDirection);
                    }
                    _tmpChat.setDirection(_tmp_6);
                    final String _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _tmpChat.setStatus(_tmp_7);
                    final String _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getString(_cursorIndexOfTypeObject);
                    }
                    _tmpChat.setTypeObject(_tmp_8);
                    final String _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfActorId)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getString(_cursorIndexOfActorId);
                    }
                    _tmpChat.setActorId(_tmp_9);
                    final String _tmp_10;
                    if (_cursor.isNull(_cursorIndexOfAppId)) {
                        _tmp_10 = null;
                    } else {
                        _tmp_10 = _cursor.getString(_cursorIndexOfAppId);
                    }
                    _tmpChat.setAppId(_tmp_10);
                    final String _tmp_11;
                    if (_cursor.isNull(_cursorIndexOfMeta)) {
                        _tmp_11 = null;
                    } else {
                        _tmp_11 = _cursor.getString(_cursorIndexOfMeta);
                    }
                    _tmpChat.setMeta(_tmp_11);
                } else {
                    _tmpChat = null;
                }
                // The row's messageId is used again to pick its list. The new empty list is only a
                // fallback for an absent key. Rows that share a messageId receive the very same
                // list object.
                ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                if (_tmpChatLayoutsCollection == null) {
                    _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                }
                ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                if (_tmpLayoutsCollection == null) {
                    _tmpLayoutsCollection = new ArrayList<Layout>();
                }
                // The result is null when no actor row matched this actorId, or when the actorId
                // itself is null.
                Actor _tmpActor = _collectionActor.get(_cursor.getString(_cursorIndexOfActorId));
                _item = new Message();
                _item.setChat(_tmpChat);
                _item.setChatLayouts(_tmpChatLayoutsCollection);
                _item.setLayouts(_tmpLayoutsCollection);
                _item.setActor(_tmpActor);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query object handed back to Room's pool on every exit,
            // including a throw during mapping.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Loads the message with the given messageId, or returns null if no row matches. Keys are
     * collected from every matching row, but only the first row becomes a Message, so if several
     * rows share the id the rest are ignored. The call blocks, like fetchLastMessage.
     */
    @Override
    public Message findMessage(String messageId) {
        final String _sql = "SELECT * FROM newchats WHERE messageId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, true, null);
        try {
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTypeObject = CursorUtil.getColumnIndexOrThrow(_cursor, "typeObject");
            final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
            // The same key maps as in fetchLastMessage. Here they usually hold a single messageId,
            // so each relation lookup becomes a query with one placeholder.
            final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<>();
            final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<>();
            final ArrayMap<String, Actor> _collectionActor = new ArrayMap<>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                ArrayList<ChatLayout> _tmpRelation = _collectionChatLayouts.get(_tmpKey);
                if (_tmpRelation == null) {
                    _tmpRelation = new ArrayList<ChatLayout>();
                    _collectionChatLayouts.put(_tmpKey, _tmpRelation);
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                ArrayList<Layout> _tmpRelation_1 = _collectionLayouts.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                    _tmpRelation_1 = new ArrayList<Layout>();
                    _collectionLayouts.put(_tmpKey_1, _tmpRelation_1);
                }
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                if (_collectionActor.get(_tmpKey_2) == null) {
                    _collectionActor.put(_tmpKey_2, null);
                }
            }
            // This rewind is undone straight away by moveToFirst below, which positions the cursor
            // on row one regardless.
            _cursor.moveToPosition(-1);
            fetchChatLayouts(_collectionChatLayouts);
            fetchLayouts(_collectionLayouts);
            fetchActors(_collectionActor);
            final Message _result;
            // moveToFirst doubles as the emptiness test: it returns false when no row matched, and
            // the method then returns null.
            if (_cursor.moveToFirst()) {
                final Chat _tmpChat;
                if (!(_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta))) {
                    _tmpChat = new Chat();
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfIndex)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfIndex);
                    }
                    _tmpChat.setIndex(_tmp);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfSessionId);
                    }
                    _tmpChat.setSessionId(_tmp_1);
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _tmpChat.setMessageId(_tmp_2);
                    final String _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getString(_cursorIndexOfCreatedTime);
                    }
                    _tmpChat.setCreatedTime(_tmp_3);
                    final String _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfMessage);
                    }
                    _tmpChat.setMessage(_tmp_4);
                    final String _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getString(_cursorIndexOfType);
                    }
                    _tmpChat.setType(_tmp_5);
                    final String _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDirection)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getString(_cursorIndexOfDirection);
                    }
                    _tmpChat.setDirection(_tmp_6);
                    final String _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _tmpChat.setStatus(_tmp_7);
                    final String _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getString(_cursorIndexOfTypeObject);
                    }
                    _tmpChat.setTypeObject(_tmp_8);
                    final String _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfActorId)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getString(_cursorIndexOfActorId);
                    }
                    _tmpChat.setActorId(_tmp_9);
                    final String _tmp_10;
                    if (_cursor.isNull(_cursorIndexOfAppId)) {
                        _tmp_10 = null;
                    } else {
                        _tmp_10 = _cursor.getString(_cursorIndexOfAppId);
                    }
                    _tmpChat.setAppId(_tmp_10);
                    final String _tmp_11;
                    if (_cursor.isNull(_cursorIndexOfMeta)) {
                        _tmp_11 = null;
                    } else {
                        _tmp_11 = _cursor.getString(_cursorIndexOfMeta);
                    }
                    _tmpChat.setMeta(_tmp_11);
                } else {
                    _tmpChat = null;
                }
                // As in the list readers, the message's chat layouts and layouts fall back to
                // empty lists, never null.
                ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                if (_tmpChatLayoutsCollection == null) {
                    _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                }
                ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                if (_tmpLayoutsCollection == null) {
                    _tmpLayoutsCollection = new ArrayList<Layout>();
                }
                Actor _tmpActor = _collectionActor.get(_cursor.getString(_cursorIndexOfActorId));
                _result = new Message();
                _result.setChat(_tmpChat);
                _result.setChatLayouts(_tmpChatLayoutsCollection);
                _result.setLayouts(_tmpLayoutsCollection);
                _result.setActor(_tmpActor);
            } else {
                // null here tells callers that the id is unknown. They must check for it before
                // using the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Fills, in place, the list stored under each messageId key with the chatLayout rows for that
     * message. Nothing is returned; callers read the lists they put in the map. An empty map
     * returns at once without any query.
     */
    @SuppressWarnings("unchecked")
    public void fetchChatLayouts(
            final ArrayMap<String, ArrayList<ChatLayout>> _map) {
        final Set<String> __mapKeys = _map.keySet();
        if (__mapKeys.isEmpty()) {
            return;
        }
        // SQLite has long defaulted to a limit of 999 bound parameters per statement, so larger
        // key sets are split into chunks. Each chunk map holds the caller's own list objects, so
        // rows added by the recursive call land in the caller's lists and nothing needs copying
        // back. Example: 2500 keys produce calls with 999, 999 and 502 keys.
        if (_map.size() > 999) {
            // Fetch in chunks of 999 keys.
            ArrayMap<String, ArrayList<ChatLayout>> _tmpInnerMap = new ArrayMap<>(999);
            final int _limit = _map.size();
            int _mapIndex = 0;
            int _tmpIndex = 0;
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                // When a chunk reaches 999 keys it is queried, a fresh map is started and the
                // counter goes back to 0.
                if (_tmpIndex == 999) {
                    fetchChatLayouts(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(999);
                    _tmpIndex = 0;
                }
            }
            // Queries the final partial chunk. With exactly 1998 keys the counter is 0 at this
            // point, so no empty query is made.
            if (_tmpIndex > 0) {
                fetchChatLayouts(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `id`,`messageId`,`value`,`isSelected` FROM `chatLayout` WHERE `messageId` IN (");
        final int _inputSize = __mapKeys.size();
        // appendPlaceholders writes one comma-separated ? per key, so the IN list has exactly as
        // many placeholders as the keys bound below.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        // Keys are bound in keySet iteration order starting at 1. The order does not matter for
        // IN; only the count has to equal _argCount.
        int _argIndex = 1;
        for (String _item : __mapKeys) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        // The false flag means no copy is needed, because this cursor is read only once.
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "messageId");
            // If the result has no messageId column there is nothing to key rows by, so the method
            // returns and every list stays empty.
            if (_itemKeyIndex == -1) {
                return;
            }
            // These fixed positions must match the column order in the SELECT above; changing one
            // means changing the other.
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfMessageId = 1;
            final int _cursorIndexOfValue = 2;
            final int _cursorIndexOfIsSelected = 3;
            while(_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                // Rows whose messageId is not a key of this map are skipped. Otherwise a new
                // ChatLayout is appended, so each message's list keeps the order in which SQLite
                // returns the rows.
                final ArrayList<ChatLayout> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final ChatLayout _item_1;
                    _item_1 = new ChatLayout();
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfId);
                    }
                    _item_1.setId(_tmp);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _item_1.setMessageId(_tmp_1);
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfValue)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfValue);
                    }
                    _item_1.setValue(_tmp_2);
                    final boolean _tmp_3;
                    final int _tmp_4;
                    // isSelected is stored as an integer and read back as true for any nonzero
                    // value, which matches the 1 or 0 that the adapters write.
                    _tmp_4 = _cursor.getInt(_cursorIndexOfIsSelected);
                    _tmp_3 = _tmp_4 != 0;
                    _item_1.setSelected(_tmp_3);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Fills each messageId's list with the newlayout rows linked to that message through
     * chatLayout, whose id column joins to newlayout.id. Chunking above 999 keys and in-place
     * filling work as in fetchChatLayouts. A layout linked from several chatLayout rows of one
     * message is added once per link, because the join yields one row per junction row.
     */
    @SuppressWarnings("unchecked")
    public void fetchLayouts(final ArrayMap<String, ArrayList<Layout>> _map) {
        final Set<String> __mapKeys = _map.keySet();
        if (__mapKeys.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            // Fetch in chunks of 999 keys.
            ArrayMap<String, ArrayList<Layout>> _tmpInnerMap = new ArrayMap<>(999);
            final int _limit = _map.size();
            int _mapIndex = 0;
            int _tmpIndex = 0;
            while (_mapIndex < _limit) {
                _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    fetchLayouts(_tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                fetchLayouts(_tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // Only newlayout columns are mapped, plus the junction's messageId, which picks the target
        // list. chatLayout rows whose id has no matching newlayout row drop out of the inner join,
        // so they add nothing.
        _stringBuilder.append("SELECT `newlayout`.`id` AS `id`,`newlayout`.`type` AS `type`,`newlayout`.`rowIndex` AS `rowIndex`,`newlayout`.`arrangement` AS `arrangement`,`newlayout`.`content` AS `content`,_junction.`messageId` FROM `chatLayout` AS _junction INNER JOIN `newlayout` ON (_junction.`id` = `newlayout`.`id`) WHERE _junction.`messageId` IN (");
        final int _inputSize = __mapKeys.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : __mapKeys) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            // The junction's messageId is the sixth selected column.
            final int _itemKeyIndex = 5;
            final int _cursorIndexOfId = 0;
            final int _cursorIndexOfType = 1;
            final int _cursorIndexOfRowIndex = 2;
            final int _cursorIndexOfArrangement = 3;
            final int _cursorIndexOfContent = 4;
            while(_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                // As with chat layouts, rows whose key is not in this map are skipped.
                final ArrayList<Layout> _tmpRelation = _map.get(_tmpKey);
                if (_tmpRelation != null) {
                    final Layout _item_1;
                    _item_1 = new Layout();
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfId);
                    }
                    _item_1.setId(_tmp);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfType);
                    }
                    _item_1.setType(_tmp_1);
                    final int _tmp_2;
                    // rowIndex goes into a primitive int without an isNull branch, unlike the text
                    // columns around it.
                    _tmp_2 = _cursor.getInt(_cursorIndexOfRowIndex);
                    _item_1.setRowIndex(_tmp_2);
                    final String _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfArrangement)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getString(_cursorIndexOfArrangement);
                    }
                    _item_1.setArrangement(_tmp_3);
                    final String _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfContent)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfContent);
                    }
                    _item_1.setContent(_tmp_4);
                    _tmpRelation.add(_item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Replaces each null placeholder value in the map with the Actor whose id equals the key.
     * Unlike the list-based lookups, results are stored by replacing map values, so a key with no
     * actor row keeps null. An empty map returns without any query.
     */
    @SuppressWarnings("unchecked")
    public void fetchActors(
            final ArrayMap<String, Actor> _map) {
        final Set<String> __mapKeys = _map.keySet();
        if (__mapKeys.isEmpty()) {
            return;
        }
        if (_map.size() > 999) {
            // Fetch in chunks of 999 keys and copy the results back.
            ArrayMap<String, Actor> _tmpInnerMap = new ArrayMap<>(999);
            final int _limit = _map.size();
            int _mapIndex = 0;
            int _tmpIndex = 0;
            while (_mapIndex < _limit) {
                // Chunk maps get fresh null placeholders rather than the caller's values. After
                // each recursive call the loaded actors are therefore copied back with putAll;
                // without it the caller's map would stay all null.
                _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
                _mapIndex++;
                _tmpIndex++;
                if (_tmpIndex == 999) {
                    fetchActors(_tmpInnerMap);
                    _map.putAll((Map<String, Actor>) _tmpInnerMap);
                    _tmpInnerMap = new ArrayMap<>(999);
                    _tmpIndex = 0;
                }
            }
            if (_tmpIndex > 0) {
                fetchActors(_tmpInnerMap);
                _map.putAll((Map<String, Actor>) _tmpInnerMap);
            }
            return;
        }
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT `name`,`id`,`type`,`service`,`photoUrl` FROM `actor` WHERE `id` IN (");
        final int _inputSize = __mapKeys.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (String _item : __mapKeys) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
        try {
            // Finds the id column by name. A result of -1 means there is nothing to key rows by,
            // and every placeholder stays null.
            final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
            if (_itemKeyIndex == -1) {
                return;
            }
            final int _cursorIndexOfName = 0;
            final int _cursorIndexOfId = 1;
            final int _cursorIndexOfType = 2;
            final int _cursorIndexOfService = 3;
            final int _cursorIndexOfPhotoUrl = 4;
            while(_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_itemKeyIndex);
                // containsKey, not get, decides whether a key belongs to the map, because every
                // key present still maps to null at this point.
                if (_map.containsKey(_tmpKey)) {
                    final Actor _item_1;
                    _item_1 = new Actor();
                    final String _tmp;
                    if (_cursor.isNull(_cursorIndexOfName)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getString(_cursorIndexOfName);
                    }
                    _item_1.setName(_tmp);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfId);
                    }
                    _item_1.setId(_tmp_1);
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfType);
                    }
                    _item_1.setType(_tmp_2);
                    final String _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfService)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getString(_cursorIndexOfService);
                    }
                    _item_1.setService(_tmp_3);
                    final String _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfPhotoUrl)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfPhotoUrl);
                    }
                    _item_1.setPhotoUrl(_tmp_4);
                    // put replaces the placeholder with the loaded Actor. If two rows carried the
                    // same id, the Actor from the later row would remain.
                    _map.put(_tmpKey, _item_1);
                }
            }
        } finally {
            _cursor.close();
        }
    }

    /**
     * Returns a Flow that emits up to the two newest messages of one session and app, newest
     * first. It emits again whenever chatLayout, newlayout, actor or newchats changes. The query
     * is bound once, here, and each emission runs call() afresh on that same statement.
     */
    @Override
    public Flow<List<Message>> getLastMessage(String sessionId, final String appId) {
        // The ranking is the same as in fetchLastMessage, but LIMIT 2 also returns the message
        // just before the latest one, when it exists.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime DESC,`index` DESC, messageId DESC  LIMIT 2 " ;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        // These table names are the tables Room watches to decide when to rerun call(). A table
        // read by the mappers but left out of this array would not cause a new emission when it
        // changes. The false flag means call() does not run inside a transaction.
        return CoroutinesRoom.createFlow(database, false, new String[]{"chatLayout",
                "newlayout", "actor", "newchats"}, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                // Each run opens a new cursor and closes it in finally. _statement is kept,
                // because later runs reuse it.
                final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                try {
                    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
                    final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfTypeObject = CursorUtil.getColumnIndexOrThrow(_cursor, "typeObject");
                    final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
                    final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
                    final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
                    final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                        ArrayList<ChatLayout> _tmpRelation = _collectionChatLayouts.get(_tmpKey);
                        if (_tmpRelation == null) {
                            _tmpRelation = new ArrayList<ChatLayout>();
                            _collectionChatLayouts.put(_tmpKey, _tmpRelation);
                        }
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                        ArrayList<Layout> _tmpRelation_1 = _collectionLayouts.get(_tmpKey_1);
                        if (_tmpRelation_1 == null) {
                            _tmpRelation_1 = new ArrayList<Layout>();
                            _collectionLayouts.put(_tmpKey_1, _tmpRelation_1);
                        }
                        final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                        if (_collectionActor.get(_tmpKey_2) == null) {
                            _collectionActor.put(_tmpKey_2, null);
                        }
                    }
                    _cursor.moveToPosition(-1);
                    fetchChatLayouts(_collectionChatLayouts);
                    fetchLayouts(_collectionLayouts);
                    fetchActors(_collectionActor);
                    // The list is empty when no row matches, and the Flow emits that empty list
                    // like any other result.
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Message _item;
                        final Chat _tmpChat;
                        if (!(_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta))) {
                            _tmpChat = new Chat();
                            final Long _tmp;
                            if (_cursor.isNull(_cursorIndexOfIndex)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(_cursorIndexOfIndex);
                            }
                            _tmpChat.setIndex(_tmp);
                            final String _tmp_1;
                            if (_cursor.isNull(_cursorIndexOfSessionId)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getString(_cursorIndexOfSessionId);
                            }
                            _tmpChat.setSessionId(_tmp_1);
                            final String _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getString(_cursorIndexOfMessageId);
                            }
                            _tmpChat.setMessageId(_tmp_2);
                            final String _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getString(_cursorIndexOfCreatedTime);
                            }
                            _tmpChat.setCreatedTime(_tmp_3);
                            final String _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfMessage)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getString(_cursorIndexOfMessage);
                            }
                            _tmpChat.setMessage(_tmp_4);
                            final String _tmp_5;
                            if (_cursor.isNull(_cursorIndexOfType)) {
                                _tmp_5 = null;
                            } else {
                                _tmp_5 = _cursor.getString(_cursorIndexOfType);
                            }
                            _tmpChat.setType(_tmp_5);
                            final String _tmp_6;
                            if (_cursor.isNull(_cursorIndexOfDirection)) {
                                _tmp_6 = null;
                            } else {
                                _tmp_6 = _cursor.getString(_cursorIndexOfDirection);
                            }
                            _tmpChat.setDirection(_tmp_6);
                            final String _tmp_7;
                            if (_cursor.isNull(_cursorIndexOfStatus)) {
                                _tmp_7 = null;
                            } else {
                                _tmp_7 = _cursor.getString(_cursorIndexOfStatus);
                            }
                            _tmpChat.setStatus(_tmp_7);
                            final String _tmp_8;
                            if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                                _tmp_8 = null;
                            } else {
                                _tmp_8 = _cursor.getString(_cursorIndexOfTypeObject);
                            }
                            _tmpChat.setTypeObject(_tmp_8);
                            final String _tmp_9;
                            if (_cursor.isNull(_cursorIndexOfActorId)) {
                                _tmp_9 = null;
                            } else {
                                _tmp_9 = _cursor.getString(_cursorIndexOfActorId);
                            }
                            _tmpChat.setActorId(_tmp_9);
                            final String _tmp_10;
                            if (_cursor.isNull(_cursorIndexOfAppId)) {
                                _tmp_10 = null;
                            } else {
                                _tmp_10 = _cursor.getString(_cursorIndexOfAppId);
                            }
                            _tmpChat.setAppId(_tmp_10);
                            final String _tmp_11;
                            if (_cursor.isNull(_cursorIndexOfMeta)) {
                                _tmp_11 = null;
                            } else {
                                _tmp_11 = _cursor.getString(_cursorIndexOfMeta);
                            }
                            _tmpChat.setMeta(_tmp_11);
                        } else {
                            _tmpChat = null;
                        }
                        ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                        if (_tmpChatLayoutsCollection == null) {
                            _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                        }
                        ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                        if (_tmpLayoutsCollection == null) {
                            _tmpLayoutsCollection = new ArrayList<Layout>();
                        }
                        Actor _tmpActor = _collectionActor.get(_cursor.getString(_cursorIndexOfActorId));
                        _item = new Message();
                        _item.setChat(_tmpChat);
                        _item.setChatLayouts(_tmpChatLayoutsCollection);
                        _item.setLayouts(_tmpLayoutsCollection);
                        _item.setActor(_tmpActor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The shared query object goes back to Room's pool only when the garbage collector
            // finalizes this Callable, not after each run, since every rerun needs it.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Prepares a query over one session's and app's messages in ascending order (oldest
     * createdTime first, then index, then messageId). It hands the query to MessagePagingSource
     * together with this DAO, the database and the four related table names. No query runs in this
     * method, and _statement is not released here.
     */
    @Override
    public MessagePagingSource getMessages(String sessionId, final String appId) {
        // The ordering is the reverse of the newest-first queries, so paging walks the
        // conversation from its oldest message forward.
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime ,`index`, messageId ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        return new MessagePagingSource(this,_statement,database, "chatLayout",
                "newlayout", "actor", "newchats");
    }

    /**
     * A blocking form of the query that getMessages pages. It loads every message of one session
     * and app in ascending order in a single call and attaches relations the way fetchLastMessage
     * does. A conversation with more than 999 distinct messageIds or actorIds makes the relation
     * lookups run in chunks.
     */
    @Override
    public ArrayList<Message> getMessageList(String sessionId, final String appId) {
        final String _sql = "SELECT * FROM newchats WHERE sessionId=? AND appId=? ORDER BY  createdTime , `index`,messageId";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (sessionId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, sessionId);
        }
        _argIndex = 2;
        if (appId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, appId);
        }
        // Like the other blocking reads, this must not be called from inside a suspending
        // transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, true, null);
        try {
            final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
            final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
            final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfTypeObject = CursorUtil.getColumnIndexOrThrow(_cursor, "typeObject");
            final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
            final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
            final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
            final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
            final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
            while (_cursor.moveToNext()) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                ArrayList<ChatLayout> _tmpRelation = _collectionChatLayouts.get(_tmpKey);
                if (_tmpRelation == null) {
                    _tmpRelation = new ArrayList<ChatLayout>();
                    _collectionChatLayouts.put(_tmpKey, _tmpRelation);
                }
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                ArrayList<Layout> _tmpRelation_1 = _collectionLayouts.get(_tmpKey_1);
                if (_tmpRelation_1 == null) {
                    _tmpRelation_1 = new ArrayList<Layout>();
                    _collectionLayouts.put(_tmpKey_1, _tmpRelation_1);
                }
                final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                if (_collectionActor.get(_tmpKey_2) == null) {
                    _collectionActor.put(_tmpKey_2, null);
                }
            }
            _cursor.moveToPosition(-1);
            fetchChatLayouts(_collectionChatLayouts);
            fetchLayouts(_collectionLayouts);
            fetchActors(_collectionActor);
            // The list holds one Message per row, in the ascending order of the query, so index 0
            // is the oldest message.
            final ArrayList<Message> _result = new ArrayList<Message>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Message _item;
                final Chat _tmpChat;
                if (!(_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta))) {
                    _tmpChat = new Chat();
                    final Long _tmp;
                    if (_cursor.isNull(_cursorIndexOfIndex)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getLong(_cursorIndexOfIndex);
                    }
                    _tmpChat.setIndex(_tmp);
                    final String _tmp_1;
                    if (_cursor.isNull(_cursorIndexOfSessionId)) {
                        _tmp_1 = null;
                    } else {
                        _tmp_1 = _cursor.getString(_cursorIndexOfSessionId);
                    }
                    _tmpChat.setSessionId(_tmp_1);
                    final String _tmp_2;
                    if (_cursor.isNull(_cursorIndexOfMessageId)) {
                        _tmp_2 = null;
                    } else {
                        _tmp_2 = _cursor.getString(_cursorIndexOfMessageId);
                    }
                    _tmpChat.setMessageId(_tmp_2);
                    final String _tmp_3;
                    if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                        _tmp_3 = null;
                    } else {
                        _tmp_3 = _cursor.getString(_cursorIndexOfCreatedTime);
                    }
                    _tmpChat.setCreatedTime(_tmp_3);
                    final String _tmp_4;
                    if (_cursor.isNull(_cursorIndexOfMessage)) {
                        _tmp_4 = null;
                    } else {
                        _tmp_4 = _cursor.getString(_cursorIndexOfMessage);
                    }
                    _tmpChat.setMessage(_tmp_4);
                    final String _tmp_5;
                    if (_cursor.isNull(_cursorIndexOfType)) {
                        _tmp_5 = null;
                    } else {
                        _tmp_5 = _cursor.getString(_cursorIndexOfType);
                    }
                    _tmpChat.setType(_tmp_5);
                    final String _tmp_6;
                    if (_cursor.isNull(_cursorIndexOfDirection)) {
                        _tmp_6 = null;
                    } else {
                        _tmp_6 = _cursor.getString(_cursorIndexOfDirection);
                    }
                    _tmpChat.setDirection(_tmp_6);
                    final String _tmp_7;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _tmp_7 = null;
                    } else {
                        _tmp_7 = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _tmpChat.setStatus(_tmp_7);
                    final String _tmp_8;
                    if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                        _tmp_8 = null;
                    } else {
                        _tmp_8 = _cursor.getString(_cursorIndexOfTypeObject);
                    }
                    _tmpChat.setTypeObject(_tmp_8);
                    final String _tmp_9;
                    if (_cursor.isNull(_cursorIndexOfActorId)) {
                        _tmp_9 = null;
                    } else {
                        _tmp_9 = _cursor.getString(_cursorIndexOfActorId);
                    }
                    _tmpChat.setActorId(_tmp_9);
                    final String _tmp_10;
                    if (_cursor.isNull(_cursorIndexOfAppId)) {
                        _tmp_10 = null;
                    } else {
                        _tmp_10 = _cursor.getString(_cursorIndexOfAppId);
                    }
                    _tmpChat.setAppId(_tmp_10);
                    final String _tmp_11;
                    if (_cursor.isNull(_cursorIndexOfMeta)) {
                        _tmp_11 = null;
                    } else {
                        _tmp_11 = _cursor.getString(_cursorIndexOfMeta);
                    }
                    _tmpChat.setMeta(_tmp_11);
                } else {
                    _tmpChat = null;
                }
                ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                if (_tmpChatLayoutsCollection == null) {
                    _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                }
                ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                if (_tmpLayoutsCollection == null) {
                    _tmpLayoutsCollection = new ArrayList<Layout>();
                }
                Actor _tmpActor = _collectionActor.get(_cursor.getString(_cursorIndexOfActorId));
                _item = new Message();
                _item.setChat(_tmpChat);
                _item.setChatLayouts(_tmpChatLayoutsCollection);
                _item.setLayouts(_tmpLayoutsCollection);
                _item.setActor(_tmpActor);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Observes the messages whose messageId equals the argument. Each emission is a list, empty
     * when no row matches, and it is rebuilt whenever any of the four watched tables changes.
     */
    @Override
    public Flow<List<Message>> getMessage(String messageId) {
        final String _sql = "SELECT * FROM newchats WHERE  messageId=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (messageId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, messageId);
        }
        // The same four tables are watched as in getLastMessage, so an edit to a layout or an
        // actor also produces a new emission for this message.
        return CoroutinesRoom.createFlow(database, false, new String[]{"chatLayout",
                "newlayout", "actor", "newchats"}, new Callable<List<Message>>() {
            @Override
            public List<Message> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, true, null);
                try {
                    final int _cursorIndexOfIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "index");
                    final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
                    final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "messageId");
                    final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
                    final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(_cursor, "direction");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfTypeObject = CursorUtil.getColumnIndexOrThrow(_cursor, "typeObject");
                    final int _cursorIndexOfActorId = CursorUtil.getColumnIndexOrThrow(_cursor, "actorId");
                    final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
                    final int _cursorIndexOfMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "meta");
                    final ArrayMap<String, ArrayList<ChatLayout>> _collectionChatLayouts = new ArrayMap<String, ArrayList<ChatLayout>>();
                    final ArrayMap<String, ArrayList<Layout>> _collectionLayouts = new ArrayMap<String, ArrayList<Layout>>();
                    final ArrayMap<String, Actor> _collectionActor = new ArrayMap<String, Actor>();
                    while (_cursor.moveToNext()) {
                        final String _tmpKey = _cursor.getString(_cursorIndexOfMessageId);
                        ArrayList<ChatLayout> _tmpRelation = _collectionChatLayouts.get(_tmpKey);
                        if (_tmpRelation == null) {
                            _tmpRelation = new ArrayList<ChatLayout>();
                            _collectionChatLayouts.put(_tmpKey, _tmpRelation);
                        }
                        final String _tmpKey_1 = _cursor.getString(_cursorIndexOfMessageId);
                        ArrayList<Layout> _tmpRelation_1 = _collectionLayouts.get(_tmpKey_1);
                        if (_tmpRelation_1 == null) {
                            _tmpRelation_1 = new ArrayList<Layout>();
                            _collectionLayouts.put(_tmpKey_1, _tmpRelation_1);
                        }
                        final String _tmpKey_2 = _cursor.getString(_cursorIndexOfActorId);
                        if (_collectionActor.get(_tmpKey_2) == null) {
                            _collectionActor.put(_tmpKey_2, null);
                        }
                    }
                    _cursor.moveToPosition(-1);
                    fetchChatLayouts(_collectionChatLayouts);
                    fetchLayouts(_collectionLayouts);
                    fetchActors(_collectionActor);
                    // If several rows share the messageId, all of them are returned here, unlike
                    // findMessage, which keeps only the first.
                    final List<Message> _result = new ArrayList<Message>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final Message _item;
                        final Chat _tmpChat;
                        if (!(_cursor.isNull(_cursorIndexOfIndex) && _cursor.isNull(_cursorIndexOfSessionId) && _cursor.isNull(_cursorIndexOfMessageId) && _cursor.isNull(_cursorIndexOfCreatedTime) && _cursor.isNull(_cursorIndexOfMessage) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfDirection) && _cursor.isNull(_cursorIndexOfStatus) && _cursor.isNull(_cursorIndexOfTypeObject) && _cursor.isNull(_cursorIndexOfActorId) && _cursor.isNull(_cursorIndexOfAppId) && _cursor.isNull(_cursorIndexOfMeta))) {
                            _tmpChat = new Chat();
                            final Long _tmp;
                            if (_cursor.isNull(_cursorIndexOfIndex)) {
                                _tmp = null;
                            } else {
                                _tmp = _cursor.getLong(_cursorIndexOfIndex);
                            }
                            _tmpChat.setIndex(_tmp);
                            final String _tmp_1;
                            if (_cursor.isNull(_cursorIndexOfSessionId)) {
                                _tmp_1 = null;
                            } else {
                                _tmp_1 = _cursor.getString(_cursorIndexOfSessionId);
                            }
                            _tmpChat.setSessionId(_tmp_1);
                            final String _tmp_2;
                            if (_cursor.isNull(_cursorIndexOfMessageId)) {
                                _tmp_2 = null;
                            } else {
                                _tmp_2 = _cursor.getString(_cursorIndexOfMessageId);
                            }
                            _tmpChat.setMessageId(_tmp_2);
                            final String _tmp_3;
                            if (_cursor.isNull(_cursorIndexOfCreatedTime)) {
                                _tmp_3 = null;
                            } else {
                                _tmp_3 = _cursor.getString(_cursorIndexOfCreatedTime);
                            }
                            _tmpChat.setCreatedTime(_tmp_3);
                            final String _tmp_4;
                            if (_cursor.isNull(_cursorIndexOfMessage)) {
                                _tmp_4 = null;
                            } else {
                                _tmp_4 = _cursor.getString(_cursorIndexOfMessage);
                            }
                            _tmpChat.setMessage(_tmp_4);
                            final String _tmp_5;
                            if (_cursor.isNull(_cursorIndexOfType)) {
                                _tmp_5 = null;
                            } else {
                                _tmp_5 = _cursor.getString(_cursorIndexOfType);
                            }
                            _tmpChat.setType(_tmp_5);
                            final String _tmp_6;
                            if (_cursor.isNull(_cursorIndexOfDirection)) {
                                _tmp_6 = null;
                            } else {
                                _tmp_6 = _cursor.getString(_cursorIndexOfDirection);
                            }
                            _tmpChat.setDirection(_tmp_6);
                            final String _tmp_7;
                            if (_cursor.isNull(_cursorIndexOfStatus)) {
                                _tmp_7 = null;
                            } else {
                                _tmp_7 = _cursor.getString(_cursorIndexOfStatus);
                            }
                            _tmpChat.setStatus(_tmp_7);
                            final String _tmp_8;
                            if (_cursor.isNull(_cursorIndexOfTypeObject)) {
                                _tmp_8 = null;
                            } else {
                                _tmp_8 = _cursor.getString(_cursorIndexOfTypeObject);
                            }
                            _tmpChat.setTypeObject(_tmp_8);
                            final String _tmp_9;
                            if (_cursor.isNull(_cursorIndexOfActorId)) {
                                _tmp_9 = null;
                            } else {
                                _tmp_9 = _cursor.getString(_cursorIndexOfActorId);
                            }
                            _tmpChat.setActorId(_tmp_9);
                            final String _tmp_10;
                            if (_cursor.isNull(_cursorIndexOfAppId)) {
                                _tmp_10 = null;
                            } else {
                                _tmp_10 = _cursor.getString(_cursorIndexOfAppId);
                            }
                            _tmpChat.setAppId(_tmp_10);
                            final String _tmp_11;
                            if (_cursor.isNull(_cursorIndexOfMeta)) {
                                _tmp_11 = null;
                            } else {
                                _tmp_11 = _cursor.getString(_cursorIndexOfMeta);
                            }
                            _tmpChat.setMeta(_tmp_11);
                        } else {
                            _tmpChat = null;
                        }
                        ArrayList<ChatLayout> _tmpChatLayoutsCollection = _collectionChatLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                        if (_tmpChatLayoutsCollection == null) {
                            _tmpChatLayoutsCollection = new ArrayList<ChatLayout>();
                        }
                        ArrayList<Layout> _tmpLayoutsCollection = _collectionLayouts.get(_cursor.getString(_cursorIndexOfMessageId));
                        if (_tmpLayoutsCollection == null) {
                            _tmpLayoutsCollection = new ArrayList<Layout>();
                        }
                        Actor _tmpActor = _collectionActor.get(_cursor.getString(_cursorIndexOfActorId));
                        _item = new Message();
                        _item.setChat(_tmpChat);
                        _item.setChatLayouts(_tmpChatLayoutsCollection);
                        _item.setLayouts(_tmpLayoutsCollection);
                        _item.setActor(_tmpActor);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // As in getLastMessage, the statement stays bound for reruns until this Callable is
            // finalized.
            @Override
            public void finalize() {
                _statement.release();
            }
        });
    }

}
