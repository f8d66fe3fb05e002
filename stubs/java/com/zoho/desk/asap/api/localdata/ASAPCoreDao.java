// Stand-in for the help-desk SDK's core database access object (not in the bundled SDK), written from ASAPCoreDatabase.
package com.zoho.desk.asap.api.localdata;

public interface ASAPCoreDao {
}
