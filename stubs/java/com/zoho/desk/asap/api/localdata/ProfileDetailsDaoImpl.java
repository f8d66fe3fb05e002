// Stand-in for the help-desk SDK's generated profile-details access object (not in the bundled SDK), written from ASAPCoreDatabase_Impl.
package com.zoho.desk.asap.api.localdata;

import androidx.room.RoomDatabase;

public class ProfileDetailsDaoImpl implements ProfileDetailsDao {

    private final RoomDatabase database;

    public ProfileDetailsDaoImpl(RoomDatabase database) {
        this.database = database;
    }
}
