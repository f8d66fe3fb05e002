/*
 * Room database over two community local-detail tables, reached through one lazily built companion
 * instance whose file is opened through the SQLCipher SupportFactory.
 */
package com.zoho.desk.asap.api.localdata

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

@Database(entities = [ASAPCommunityTreeLocalDetails::class,ASAPCommunitySearchVersionLocalDetails::class],version = 2, exportSchema = false)
internal abstract class ASAPCoreDatabase  : RoomDatabase() {
    /**
     * Room generates the body; callers reach the community DAO only through this method.
     */
    abstract fun getProvider() : ASAPCoreDao

    companion object DatabaseProvider {
        private var instance: ASAPCoreDatabase? = null

        fun getDatabase(context: Context) : ASAPCoreDatabase {
            // Builds the database on the first call and hands back that same instance afterwards;
            // the application context keeps the cached database from holding an Activity.
            if(instance==null){

                // Database file is encrypted through SQLCipher
                instance = Room.databaseBuilder(context.applicationContext, ASAPCoreDatabase::class.java, "ASAPCoreDatabase.db")
                    .allowMainThreadQueries().openHelperFactory(SupportFactory(SQLiteDatabase.getBytes("DB_PASSPHRASE_PLACEHOLDER".toCharArray()))
                    ).build()


            }
            return instance!!
        }


    }
}
