// Stand-in for the help-desk SDK's ASAPCommunitySearchVersionLocalDetails table row (not in the bundled SDK), written from ASAPCoreDatabase.
package com.zoho.desk.asap.api.localdata;

public class ASAPCommunitySearchVersionLocalDetails {
}
