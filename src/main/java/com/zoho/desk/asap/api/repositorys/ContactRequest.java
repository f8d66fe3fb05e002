/*
 * Fetches one contact by id and delivers it to an ASAPContactCallback. run() runs the base first;
 * only without a recorded exception does it enqueue getContact with the id, map and
 * portalCallback, routing success and failure to the stored callback.
 */
package com.zoho.desk.asap.api.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ContactRequest extends DeskBaseAPIRepository.ApiRequest{

    public final String contactId;

    public final ZDPortalCallback.ASAPContactCallback callback;

    public ContactRequest(ContactsAPIRepository repository, HashMap<String, String> map, ZDPortalCallback callback, String contactId, ZDPortalCallback.ASAPContactCallback detailsCallback) {
        // The general callback is passed to the base while detailsCallback receives the contact.
        repository.super(map, callback);
        this.contactId = contactId;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            return;
        }
        DeskBaseAPIRepository.networkInterface.getContact(contactId, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                // The cast assumes the call yields an ASAPContact.
                ASAPContact article = (ASAPContact) result;
                callback.onContactDownloaded(article);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
