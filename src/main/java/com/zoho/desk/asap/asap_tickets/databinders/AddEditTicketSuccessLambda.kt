/*
 * Handles a successful ticket create or update. It shows a toast chosen by edit mode, then reports
 * a new ticket to any create callback and to result binders, or returns an edited ticket to the
 * caller as JSON under "ticketDetails".
 */
package com.zoho.desk.asap.asap_tickets.databinders

import android.os.Bundle
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.asap_tickets.R

class AddEditTicketSuccessLambda(private val binder: AddEditTicketBinder) :
    (Ticket) -> Unit {
    override fun invoke(it: Ticket) {
        binder.uiHandler?.showToast(
            binder.deskCommonUtil.getString(
                binder.context,
                if (binder.isTicketEdit) R.string.DeskPortal_Submitticket_update_success_msg else R.string.DeskPortal_Submitticket_success_msg
            )
        )

        if (!binder.isTicketEdit) {
            binder.ticketUtil.createTicketCallback?.let { callback ->
                it?.let { callback.onTicketCreated(it) } ?: callback.onException(null)
            }

            // The argument is true only for a guest user, the same case in which no detail screen
            // is opened below.
            binder.setResultToBinders(!binder.prefUtil.isUserSignedIn)

            if (binder.prefUtil.isUserSignedIn) {
                binder.navigateToTicketDetails(it)
            }
        } else {
            val b = Bundle()
            b.putString("ticketDetails", binder.gson.toJson(it))
            binder.setResultAndFinishForm(b)
        }
    }
}
