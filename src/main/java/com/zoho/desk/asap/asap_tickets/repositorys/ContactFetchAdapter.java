/*
 * Passes a fetched contact from the portal callback to Kotlin lambdas. A non-null ASAPContact goes
 * to the contact handler. A null result or an exception goes to the error handler, so the caller
 * always gets exactly one of the two calls.
 */
package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContactFetchAdapter implements ZDPortalCallback.ASAPContactCallback {

    public final Function1<ASAPContact, Unit> contactHandler;
    public final Function1<ZDPortalException, Unit> errorHandler;

    public ContactFetchAdapter(Function1<? super ASAPContact, Unit> contactHandler, Function1<? super ZDPortalException, Unit> errorHandler) {
        this.contactHandler = (Function1<ASAPContact, Unit>) contactHandler;
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
    }

    @Override
    public void onContactDownloaded(ASAPContact contact) {
        // A missing contact becomes a "No data" exception with code 104, which spares the contact
        // handler its own null check.
        if (contact == null) {
            errorHandler.invoke(new ZDPortalException(104, "No data"));
        } else {
            contactHandler.invoke(contact);
        }
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }
}
