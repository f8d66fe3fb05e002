// Stand-in for the help-desk SDK's submit-ticket launcher (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.asap_tickets.utils.RepositoryLocator;

public class ZDPortalSubmitTicket {

    /** The ticket form hands every ticket it creates to this callback (AddEditTicketSuccessLambda). */
    public static void setCreateTicketCallback(ZDPortalCallback.CreateTicketCallback callback) {
        RepositoryLocator.getInstance().setCreateTicketCallback(callback);
    }
}
