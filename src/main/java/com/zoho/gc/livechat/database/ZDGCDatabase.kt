/*
 * Declares the Room database that holds the single session table, and hands out one shared
 * instance of it that is built on first request from the application context.
 */
package com.zoho.gc.livechat.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [ZDGCSessionEntity::class], version = 1)
abstract class ZDGCDatabase: RoomDatabase() {

    abstract fun sessionDao(): SessionDao

    companion object {
        @Volatile
        private var instance: ZDGCDatabase? = null

        fun getDatabase(context: Context): ZDGCDatabase{
            return instance ?: synchronized(this){
                Room.databaseBuilder(
                    context.applicationContext,
                    ZDGCDatabase::class.java,
                    "guided_conversation.db"
                ).build().also {
                    instance = it
                }
            }
        }
    }

}
