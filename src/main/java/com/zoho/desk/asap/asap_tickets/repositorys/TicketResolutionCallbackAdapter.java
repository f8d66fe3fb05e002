/*
 * Adapts the portal's ticket-resolution callback to Kotlin lambdas. A downloaded TicketResolution
 * is passed as-is to the resolution handler and an exception to the error handler, with no null
 * check, so the resolution handler may receive whatever the portal delivers.
 */
package com.zoho.desk.asap.asap_tickets.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.TicketResolution;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class TicketResolutionCallbackAdapter implements ZDPortalCallback.TicketResolutionCallback {

    public final Function1<ZDPortalException, Unit> errorHandler;
    public final Function1<TicketResolution, Unit> resolutionHandler;

    public TicketResolutionCallbackAdapter(Function1<? super ZDPortalException, Unit> errorHandler, Function1<? super TicketResolution, Unit> resolutionHandler) {
        // The wildcard lambda types are cast to the exact types of the two callback values so the
        // fields can be invoked with them directly.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
        this.resolutionHandler = (Function1<TicketResolution, Unit>) resolutionHandler;
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }

    @Override
    public void onResolutionDownloaded(TicketResolution ticketResolution) {
        resolutionHandler.invoke(ticketResolution);
    }
}
