/*
 * Turns the portal's contacts callback into Kotlin lambda calls. The contacts handler receives
 * only a non-empty List of ASAPContact taken from the ASAPContacts wrapper. Empty or missing data
 * and portal exceptions are both delivered through the error handler.
 */
package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPContact;
import com.zoho.desk.asap.api.response.ASAPContacts;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ContactsListCallbackAdapter implements ZDPortalCallback.ASAPContactsCallback {

    public final Function1<List<ASAPContact>, Unit> contactsHandler;
    public final Function1<ZDPortalException, Unit> errorHandler;

    public ContactsListCallbackAdapter(Function1<? super List<ASAPContact>, Unit> contactsHandler, Function1<? super ZDPortalException, Unit> errorHandler) {
        // The cast passes through the raw Function1 type because a generic List parameter with a
        // wildcard cannot be narrowed directly to the exact List type.
        this.contactsHandler = (Function1<List<ASAPContact>, Unit>) (Function1) contactsHandler;
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
    }

    @Override
    public void onContactsDownloaded(ASAPContacts contacts) {
        // The short-circuit order checks the wrapper before calling getData. An empty list counts
        // as a failure, for example a response with zero contacts produces code 104 "No data".
        if (contacts == null || contacts.getData() == null || contacts.getData().isEmpty()) {
            errorHandler.invoke(new ZDPortalException(104, "No data"));
        } else {
            contactsHandler.invoke(contacts.getData());
        }
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }
}
