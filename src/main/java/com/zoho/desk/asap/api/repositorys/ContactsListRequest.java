/*
 * Fetches a contacts list and delivers it as ASAPContacts to an ASAPContactsCallback. No id is
 * taken, so the query map is the only request input besides portalCallback. It matches
 * ContactsRequest except that it calls getContactsList rather than getContacts.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ContactsListRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.ASAPContactsCallback callback;

    public ContactsListRequest(ContactsAPIRepository repository, HashMap<String, String> map, ZDPortalCallback callback, ZDPortalCallback.ASAPContactsCallback detailsCallback) {

        // Qualified super call binding this inner ApiRequest to the repository.
        repository.super(map, callback);
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // No callback runs on this early return.
            return;
        }
        DeskBaseAPIRepository.networkInterface.getContactsList( map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                ASAPContacts asapContactsList = (ASAPContacts) result;
                callback.onContactsDownloaded(asapContactsList);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
