/*
 * Submits a contact described by a JSON body and delivers the contact returned by the server to an
 * ASAPContactCallback. Although it takes a ContactsAPIRepository, the static networkInterface is
 * reached through DeskBaseAPIRepository.
 */
package com.zoho.desk.asap.api.repositorys;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.util.ApiCallback;

import java.util.HashMap;

public class ContactByBodyRequest extends DeskBaseAPIRepository.ApiRequest{

    public final JsonObject requestBody;

    public final ZDPortalCallback.ASAPContactCallback callback;

    public ContactByBodyRequest(ContactsAPIRepository repository, HashMap<String, String> map, ZDPortalCallback callback, JsonObject requestBody, ZDPortalCallback.ASAPContactCallback detailsCallback) {
        // The repository is used only as the enclosing instance of this inner ApiRequest.
        repository.super(map, callback);
        this.requestBody = requestBody;
        this.callback = detailsCallback;

    }

    @Override
    public void run() {
        super.run();
        if(exception != null) {
            // Returns before submitting, without calling callback, when super.run() recorded an
            // exception.
            return;
        }
        DeskBaseAPIRepository.networkInterface.submitContact(requestBody, map, portalCallback).enqueue(new ApiCallback() {

            @Override
            public void onSuccess(Object result) {
                ASAPContact contact = (ASAPContact) result;
                callback.onContactDownloaded(contact);
            }

            @Override
            public void onFailure(ZDPortalException e) {
                callback.onException(e);
            }
        });
    }
}
