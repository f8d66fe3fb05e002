/*
 * Converts one page of message rows from a Room query into Message objects, each carrying its Chat
 * row, its chat layouts, its layouts and its actor. convertRows reads the cursor twice. The first
 * pass gathers message ids and actor ids as keys in three maps. The writer's fetch methods then
 * receive those maps, and the second pass reads the related rows back from them by the same keys.
 * Paging itself, meaning limit and offset, comes from the LimitOffsetPagingSource base class.
 */
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;

import com.zoho.desk.conversation.pojo.Actor;
import com.zoho.desk.conversation.pojo.Chat;
import com.zoho.desk.conversation.pojo.ChatLayout;
import com.zoho.desk.conversation.pojo.Layout;
import com.zoho.desk.conversation.pojo.Message;

import java.util.ArrayList;
import java.util.List;

public final class MessagePagingSource extends LimitOffsetPagingSource<Message> {
    /**
     * DAO used only inside convertRows, to load the related layouts and actors for the keys
     * gathered in the first pass.
     */
    public final ChatDao2 writer;

    @Override
    public final List<Message> convertRows(Cursor cursor) {
        // Column positions are looked up once per page rather than once per row; the lookup throws
        // if the query result lacks any of these twelve columns.
        int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "index");
        int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "sessionId");
        int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "messageId");
        int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "createdTime");
        int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "message");
        int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "type");
        int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "direction");
        int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
        int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "typeObject");
        int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "actorId");
        int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "appId");
        int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "meta");
        // The first two maps are keyed by messageId and the third by actorId, and convertRows only
        // ever reads them with those same keys.
        ArrayMap<String, ArrayList<ChatLayout>> arrayMap = new ArrayMap<>();
        ArrayMap<String, ArrayList<Layout>> arrayMap2 = new ArrayMap<>();
        ArrayMap<String, Actor> arrayMap3 = new ArrayMap<>();
        // Collect the keys of the related rows first, then load them in bulk.
        while (cursor.moveToNext()) {
            // A list is created only when the key is absent, so rows sharing a messageId share one
            // list.
            String string = cursor.getString(columnIndexOrThrow3);
            if (arrayMap.get(string) == null) {
                arrayMap.put(string, new ArrayList<>());
            }
            String string2 = cursor.getString(columnIndexOrThrow3);
            if (arrayMap2.get(string2) == null) {
                arrayMap2.put(string2, new ArrayList<>());
            }
            // Actor keys start with a null value, and repeated actor ids collapse into one entry.
            arrayMap3.put(cursor.getString(columnIndexOrThrow10), null);
        }
        // The first pass left the cursor past its last row; rewinding to -1 lets the second loop's
        // moveToNext start again at row 0, otherwise it would build no messages.
        cursor.moveToPosition(-1);
        this.writer.fetchChatLayouts(arrayMap);
        this.writer.fetchLayouts(arrayMap2);
        this.writer.fetchActors(arrayMap3);
        ArrayList<Message> arrayList = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            Chat chat = null;
            // A Chat is built only when at least one column is non-null; an all-null row still
            // yields a Message, but with a null chat.
            if (!cursor.isNull(columnIndexOrThrow) || !cursor.isNull(columnIndexOrThrow2) || !cursor.isNull(columnIndexOrThrow3) || !cursor.isNull(columnIndexOrThrow4) || !cursor.isNull(columnIndexOrThrow5) || !cursor.isNull(columnIndexOrThrow6) || !cursor.isNull(columnIndexOrThrow7) || !cursor.isNull(columnIndexOrThrow8) || !cursor.isNull(columnIndexOrThrow9) || !cursor.isNull(columnIndexOrThrow10) || !cursor.isNull(columnIndexOrThrow11) || !cursor.isNull(columnIndexOrThrow12)) {
                Chat chat2 = new Chat();
                chat2.setIndex(cursor.isNull(columnIndexOrThrow) ? null : Long.valueOf(cursor.getLong(columnIndexOrThrow)));
                chat2.setSessionId(cursor.isNull(columnIndexOrThrow2) ? null : cursor.getString(columnIndexOrThrow2));
                chat2.setMessageId(cursor.isNull(columnIndexOrThrow3) ? null : cursor.getString(columnIndexOrThrow3));
                chat2.setCreatedTime(cursor.isNull(columnIndexOrThrow4) ? null : cursor.getString(columnIndexOrThrow4));
                chat2.setMessage(cursor.isNull(columnIndexOrThrow5) ? null : cursor.getString(columnIndexOrThrow5));
                chat2.setType(cursor.isNull(columnIndexOrThrow6) ? null : cursor.getString(columnIndexOrThrow6));
                chat2.setDirection(cursor.isNull(columnIndexOrThrow7) ? null : cursor.getString(columnIndexOrThrow7));
                chat2.setStatus(cursor.isNull(columnIndexOrThrow8) ? null : cursor.getString(columnIndexOrThrow8));
                chat2.setTypeObject(cursor.isNull(columnIndexOrThrow9) ? null : cursor.getString(columnIndexOrThrow9));
                chat2.setActorId(cursor.isNull(columnIndexOrThrow10) ? null : cursor.getString(columnIndexOrThrow10));
                chat2.setAppId(cursor.isNull(columnIndexOrThrow11) ? null : cursor.getString(columnIndexOrThrow11));
                chat2.setMeta(cursor.isNull(columnIndexOrThrow12) ? null : cursor.getString(columnIndexOrThrow12));
                chat = chat2;
            }
            // The empty-list fallback means every Message gets non-null layout lists even when the
            // map has no entry for its id.
            ArrayList<ChatLayout> arrayList2 = arrayMap.get(cursor.getString(columnIndexOrThrow3));
            if (arrayList2 == null) {
                arrayList2 = new ArrayList<>();
            }
            ArrayList<Layout> arrayList3 = arrayMap2.get(cursor.getString(columnIndexOrThrow3));
            if (arrayList3 == null) {
                arrayList3 = new ArrayList<>();
            }
            // The actor is null when no value is stored under this actor id.
            Actor actor = arrayMap3.get(cursor.getString(columnIndexOrThrow10));
            Message message = new Message();
            message.setChat(chat);
            message.setChatLayouts(arrayList2);
            message.setLayouts(arrayList3);
            message.setActor(actor);
            arrayList.add(message);
        }
        return arrayList;
    }

    /**
     * The query, database and table names pass straight to the base class; the writer is kept for
     * the related-row loads in convertRows.
     */
    public MessagePagingSource(ChatDao2 writer, RoomSQLiteQuery roomSQLiteQuery, RoomDatabase roomDatabase, String... strArr) {
        super(roomSQLiteQuery, roomDatabase, strArr);
        this.writer = writer;
    }
}
