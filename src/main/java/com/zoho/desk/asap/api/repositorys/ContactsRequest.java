/*
 * Fetches contacts through getContacts and delivers them as ASAPContacts to an
 * ASAPContactsCallback. run() lets the base request run and stops if that recorded an exception;
 * otherwise the map and portalCallback go to the network call, and its outcome goes to the stored
 * callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContacts;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ContactsRequest extends DeskBaseAPIRepository.ApiRequest{

    public final ZDPortalCallback.ASAPContactsCallback callback;

    public ContactsRequest(ContactsAPIRepository repository, HashMap<String, String> map, ZDPortalCallback callback, ZDPortalCallback.ASAPContactsCallback detailsCallback) {
        // The general callback goes to the base; detailsCallback is kept for the contacts.
        repository.super(map, callback);
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getContacts( map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the call yields ASAPContacts.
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
