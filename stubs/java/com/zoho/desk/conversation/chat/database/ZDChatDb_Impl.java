// Stand-in for the Room-generated implementation of ZDChatDb (no Room annotation processor runs in this build).
package com.zoho.desk.conversation.chat.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.DatabaseConfiguration;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomSQLiteQuery;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zoho.desk.conversation.database.ZDLabelEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.flow.Flow;

public final class ZDChatDb_Impl extends ZDChatDb {
    private static final String[] TABLES = {"ZDLabelEntity", "newchats", "newlayout", "chatLayout", "actor"};
    private volatile ChatDao2 newChatDao;
    private volatile ZDChatDao chatDao;

    @Override
    public List<Migration> getAutoMigrations(@NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
        return Arrays.asList();
    }

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
        // Room derives the identity hash from the entities, so a changed schema under an unchanged
        // version fails to open; here both hashes are the fixed text passed below, so a changed
        // schema still opens at version 4 with no error.
        SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
            @Override
            public void createAllTables(@NonNull SupportSQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `ZDLabelEntity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `newchats` (`index` INTEGER, `sessionId` TEXT NOT NULL, `messageId` TEXT NOT NULL, `createdTime` TEXT NOT NULL, `message` TEXT NOT NULL, `type` TEXT NOT NULL, `direction` TEXT NOT NULL, `status` TEXT NOT NULL, `typeObject` TEXT NOT NULL, `actorId` TEXT NOT NULL, `appId` TEXT NOT NULL, `meta` TEXT NOT NULL, PRIMARY KEY(`messageId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `actor` (`name` TEXT NOT NULL, `id` TEXT NOT NULL, `type` TEXT NOT NULL, `service` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `newlayout` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `rowIndex` INTEGER NOT NULL, `arrangement` TEXT, `content` TEXT NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `chatLayout` (`id` TEXT NOT NULL, `messageId` TEXT NOT NULL, `value` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`messageId`, `id`), FOREIGN KEY(`messageId`) REFERENCES `newchats`(`messageId`) ON UPDATE CASCADE ON DELETE CASCADE )");
            }

            @Override
            public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
                for (String t : TABLES) db.execSQL("DROP TABLE IF EXISTS `" + t + "`");
            }

            // Room tells each callback added through its database builder of this create and of
            // the open below, but this stub calls none of them.
            @Override
            public void onCreate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                mDatabase = db;
                db.execSQL("PRAGMA foreign_keys = ON");
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @Override
            public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
            }

            @NonNull
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
                // Every schema passes here, while Room compares each table with its entity after a
                // create or a migration and throws on a mismatch.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "zd_chat_4", "zd_chat_4");
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(callback).build());
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            for (String t : TABLES) db.execSQL("DELETE FROM `" + t + "`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    @NonNull
    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    @NonNull
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        Map<Class<?>, List<Class<?>>> map = new HashMap<>();
        map.put(ChatDao.class, Collections.emptyList());
        map.put(ZDChatDao.class, Collections.emptyList());
        return map;
    }

    @Override
    public ChatDao newChatDao() {
        if (newChatDao == null) {
            synchronized (this) {
                if (newChatDao == null) newChatDao = new ChatDao2(this);
            }
        }
        return newChatDao;
    }

    @Override
    public ZDChatDao chatDao() {
        if (chatDao == null) {
            synchronized (this) {
                if (chatDao == null) chatDao = new LabelDao(this);
            }
        }
        return chatDao;
    }

    /** The label table of ZDChatDao. */
    private static final class LabelDao extends ZDChatDao {
        private final ZDChatDb_Impl db;
        private final EntityInsertionAdapter<ZDLabelEntity> insertion;

        LabelDao(ZDChatDb_Impl db) {
            this.db = db;
            insertion = new EntityInsertionAdapter<ZDLabelEntity>(db) {
                @NonNull
                @Override
                protected String createQuery() {
                    return "INSERT OR REPLACE INTO `ZDLabelEntity` (`key`,`value`) VALUES (?,?)";
                }

                @Override
                protected void bind(@NonNull SupportSQLiteStatement stmt, ZDLabelEntity entity) {
                    stmt.bindString(1, entity.key == null ? "" : entity.key);
                    if (entity.value == null) stmt.bindNull(2);
                    else stmt.bindString(2, entity.value);
                }
            };
        }

        @NonNull
        @Override
        public Flow<List<ZDLabelEntity>> getResources() {
            final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select value from " + ZDLabelEntity.TABLE_NAME_RESOURCES, 0);
            return CoroutinesRoom.createFlow(db, false, new String[]{ZDLabelEntity.TABLE_NAME_RESOURCES}, () -> {
                List<ZDLabelEntity> labels = new ArrayList<>();
                try (Cursor c = DBUtil.query(db, query, false, null)) {
                    while (c.moveToNext()) {
                        ZDLabelEntity e = new ZDLabelEntity();
                        e.value = c.isNull(0) ? null : c.getString(0);
                        labels.add(e);
                    }
                }
                return labels;
            });
        }

        @Override
        public void updateResource(@NonNull ArrayList<ZDLabelEntity> labels) {
            db.assertNotSuspendingTransaction();
            db.beginTransaction();
            try {
                insertion.insert(labels);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
