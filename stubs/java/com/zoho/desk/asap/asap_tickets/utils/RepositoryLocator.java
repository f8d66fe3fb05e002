// Stand-in for the help-desk SDK's ticket module state holder (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.utils;

import com.zoho.desk.asap.api.ZDPortalCallback;

public class RepositoryLocator {

    private static RepositoryLocator instance;

    private ZDPortalCallback.CreateTicketCallback createTicketCallback;

    public static synchronized RepositoryLocator getInstance() {
        if (instance == null) instance = new RepositoryLocator();
        return instance;
    }

    public ZDPortalCallback.CreateTicketCallback getCreateTicketCallback() {
        return createTicketCallback;
    }

    public void setCreateTicketCallback(ZDPortalCallback.CreateTicketCallback createTicketCallback) {
        this.createTicketCallback = createTicketCallback;
    }
}
