/*
 * Room database at schema version 4, holding labels, chat rows, layouts, chat-layout links and
 * actors in zd_chat.db. getInstance builds it once under a class lock and registers three
 * migrations. Room runs these in sequence from the file's stored version up to 4. Callers reach
 * labels through chatDao and messages through newChatDao.
 */
package com.zoho.desk.conversation.chat.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zoho.desk.conversation.database.ZDLabelEntity
import com.zoho.desk.conversation.pojo.Actor
import com.zoho.desk.conversation.pojo.Chat
import com.zoho.desk.conversation.pojo.ChatLayout
import com.zoho.desk.conversation.pojo.Layout

@Database(entities = [ZDLabelEntity::class, Chat::class, Layout::class, ChatLayout::class, Actor::class], version = 4)
@TypeConverters(value = [MessageTypeConverter::class])
abstract class ZDChatDb : RoomDatabase() {
    abstract fun chatDao(): ZDChatDao?
    abstract fun newChatDao(): ChatDao

    companion object {
        /**
         * Shared across the process; getInstance sets it once and nothing clears it.
         */
        private var instance: ZDChatDb? = null

        /**
         * Upgrading from version 1 drops chats, layout and ZDLabelEntity and recreates them empty,
         * so all stored messages and labels are lost.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE chats")
                database.execSQL("DROP TABLE layout")
                database.execSQL("DROP TABLE ZDLabelEntity")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `chats` (`index` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sessionId` TEXT NOT NULL, `messageId` TEXT, `createdTime` TEXT, `message` TEXT, `type` TEXT, `direction` TEXT, `status` TEXT, `typeObject` TEXT, `zdSentTo` TEXT, `value` TEXT, `errorMessage` TEXT, `isSkipped` INTEGER NOT NULL, `isClickable` INTEGER NOT NULL, `isRated` INTEGER NOT NULL, `showSubmitTicket` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `skippable` INTEGER NOT NULL, `showConfirmation` INTEGER NOT NULL, `submitted` INTEGER NOT NULL, `showLoading` INTEGER NOT NULL, `appId` TEXT, `actorInfo_name` TEXT, `actorInfo_id` TEXT, `actorInfo_type` TEXT, `actorInfo_service` TEXT, `actorInfo_photoUrl` TEXT, `attachment_name` TEXT, `attachment_size` TEXT, `attachment_type` TEXT, `attachment_createdTime` TEXT, `attachment_id` TEXT, `attachment_url` TEXT)"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `layout` (`id` TEXT NOT NULL, `messageId` TEXT NOT NULL, `type` TEXT, `rowIndex` INTEGER NOT NULL, `arrangement` TEXT, `content` TEXT, `value` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`id`, `messageId`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ZDLabelEntity` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))"
                )
            }
        }

        /**
         * Adds a nullable meta column; existing rows keep meta as NULL.
         */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE `chats` ADD COLUMN meta TEXT")
            }
        }

        /**
         * Replaces the old chats and layout tables with newchats, newlayout, chatLayout and actor,
         * all created empty. Messages are discarded, while ZDLabelEntity rows survive. Messages
         * are keyed by messageId, and actors and layouts by id.
         */
        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DROP TABLE chats")
                database.execSQL("DROP TABLE layout")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `newchats` (`index` INTEGER, `sessionId` TEXT NOT NULL, `messageId` TEXT NOT NULL, `createdTime` TEXT NOT NULL, `message` TEXT NOT NULL, `type` TEXT NOT NULL, `direction` TEXT NOT NULL, `status` TEXT NOT NULL, `typeObject` TEXT NOT NULL, `actorId` TEXT NOT NULL, `appId` TEXT NOT NULL, `meta` TEXT NOT NULL, PRIMARY KEY(`messageId`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `actor` (`name` TEXT NOT NULL, `id` TEXT NOT NULL, `type` TEXT NOT NULL, `service` TEXT NOT NULL, `photoUrl` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `newlayout` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `rowIndex` INTEGER NOT NULL, `arrangement` TEXT, `content` TEXT NOT NULL, PRIMARY KEY(`id`))"
                )
                // chatLayout links a layout to a message. Its cascade rules mean that deleting a
                // newchats row removes its links, and changing a messageId moves them to the new
                // id.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `chatLayout` (`id` TEXT NOT NULL, `messageId` TEXT NOT NULL, `value` TEXT, `isSelected` INTEGER NOT NULL, PRIMARY KEY(`messageId`, `id`), FOREIGN KEY(`messageId`) REFERENCES `newchats`(`messageId`) ON UPDATE CASCADE ON DELETE CASCADE )"
                )

            }
        }

        /**
         * Checks instance without the lock first, so later calls skip synchronization. It checks
         * again inside the lock, so two threads racing on first use build only one database. The
         * application context keeps the database from holding an activity. Once the build
         * succeeds, every call returns the same non-null instance.
         */
        fun getInstance(context: Context): ZDChatDb? {
            if (instance == null) {
                synchronized(
                    ZDChatDb::class.java
                ) {
                    if (instance == null) {
                        instance = Room.databaseBuilder(context.applicationContext, ZDChatDb::class.java, "zd_chat.db")
                            .addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).addMigrations(
                                MIGRATION_3_4
                            ).build()
                    }
                }
            }
            return instance
        }
    }
}
