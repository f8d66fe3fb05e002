/*
 * Handles a failed ticket create or update for an AddEditTicketBinder by telling any create
 * callback, hiding the loader, storing a failure message that depends on edit mode and showing the
 * error toast.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.asap_tickets.R
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class AddEditTicketFailureLambda(private val binder: AddEditTicketBinder) :
    (ZDPortalException?) -> Unit {
    override fun invoke(e: ZDPortalException?) {
        // The callback is told even when an existing ticket is being edited.
        binder.ticketUtil.createTicketCallback?.onException(e)

        binder.hideLoader()

        binder.serverErrorMsg = binder.deskCommonUtil.getString(
                binder.context,
                if (binder.isTicketEdit) R.string.DeskPortal_Toastmsg_update_ticket_failure else R.string.DeskPortal_Toastmsg_add_ticket_failure
            )

        binder.handleErrorToast(e)

        binder.uiHandler?.renderSegmentUI(ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar)
        // Cleared last, so the loading flag stays set until every failure step has run.
        binder.isdataloading = false
    }
}
