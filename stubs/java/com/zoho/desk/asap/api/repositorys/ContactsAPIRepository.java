// Stand-in for the help-desk SDK's contacts repository (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.repositorys;

import android.content.Context;

public class ContactsAPIRepository extends DeskBaseAPIRepository {

    public ContactsAPIRepository(Context context) {
        super(context);
    }
}
