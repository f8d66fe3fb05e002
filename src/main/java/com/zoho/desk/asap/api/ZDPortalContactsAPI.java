/*
 * Static entry points for the portal's contact calls. Each method first checks that the SDK is
 * initialised through ZohoDeskAPIImpl.checkInit(). It then takes the shared contacts repository
 * from the ZohoDeskAPIImpl singleton and gives it a request object built from the caller's headers
 * and callback. All four methods send through sendAuthenticatedAPI, and results reach the caller
 * only through the callback, never as a return value.
 */
package com.zoho.desk.asap.api;

import com.google.gson.JsonObject;
import com.zoho.desk.asap.api.repositorys.ContactByBodyRequest;
import com.zoho.desk.asap.api.repositorys.ContactRequest;
import com.zoho.desk.asap.api.repositorys.ContactsAPIRepository;
import com.zoho.desk.asap.api.repositorys.ContactsListRequest;
import com.zoho.desk.asap.api.repositorys.ContactsRequest;
import com.zoho.desk.asap.api.util.APIProviderUtil;
import com.zoho.desk.asap.api.util.ZohoDeskAPIImpl;

import java.util.HashMap;

public class ZDPortalContactsAPI {


    /**
     * Get a contact's details using their email
     * @param callback
     * @param emailId
     * @param headers
     */
    public static void getContactByEmail(ZDPortalCallback.ASAPContactCallback callback, String emailId, HashMap<String, String> headers){

        // If the SDK is not initialised, the method returns without sending anything, so this path
        // never invokes the callback.
        if (ZohoDeskAPIImpl.checkInit()) {
            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;

            // The email is the lookup key, and the same callback object fills two constructor
            // arguments of ContactRequest.
            contactsAPIRepository.sendAuthenticatedAPI(new ContactRequest(contactsAPIRepository, headers, callback, emailId, callback));

        }
    }


    /**
     * Get details for multiple contacts
     * @param callback
     * @param headers
     */
    public static void getContactsByIds(ZDPortalCallback.ASAPContactsCallback callback, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;

            // No id argument is taken here, so the request is built only from the headers and the
            // callback.
            contactsAPIRepository.sendAuthenticatedAPI(new ContactsListRequest(contactsAPIRepository, headers, callback, callback));

        }
    }

    /**
     * Create a new contact
     * @param callback
     * @param body
     * @param headers
     */
    public static void createContact(ZDPortalCallback.ASAPContactCallback callback, HashMap<String, Object> body, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {
            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;
            // The caller's map is converted to a Gson JsonObject first, and that object, not the
            // map, becomes the request body.
            JsonObject jsonObject = APIProviderUtil.convertToJson(body);
            contactsAPIRepository.sendAuthenticatedAPI(new ContactByBodyRequest(contactsAPIRepository, headers, callback, jsonObject, callback));

        }
    }

    /**
     * Search a contact by account
     * @param callback
     * @param headers
     */
    public static void searchByAccount(ZDPortalCallback.ASAPContactsCallback callback, HashMap<String, String> headers){

        if (ZohoDeskAPIImpl.checkInit()) {

            ContactsAPIRepository contactsAPIRepository = ZohoDeskAPIImpl.getInstance().contactsAPIRepository;

            // Built the same way as the contacts list call but with ContactsRequest, again with
            // only headers and the callback as inputs.
            contactsAPIRepository.sendAuthenticatedAPI(new ContactsRequest(contactsAPIRepository, headers, callback, callback));

        }
    }

}
