// Stand-in for the help-desk SDK's profile-details access object (not in the bundled SDK), written from ASAPCoreDatabase_Impl.
package com.zoho.desk.asap.api.localdata;

public interface ProfileDetailsDao extends ASAPCoreDao {
}
