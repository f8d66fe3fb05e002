package com.zoho.desk.asap.asap_tickets.databinders

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.asap.api.response.KBArticle
import com.zoho.desk.asap.api.response.Ticket
import com.zoho.desk.asap.api.response.TicketField
import com.zoho.desk.asap.common.utils.ASAPDispatcherGroup

class KBArticleType : TypeToken<KBArticle?>()

/**
 * Each handler leaves the group once whatever the exception, so a failed call never leaves the
 * group waiting.
 */
class LeaveOnError(private val group: ASAPDispatcherGroup) : (ZDPortalException?) -> Unit {
    override fun invoke(exception: ZDPortalException?) {
        group.leave()
    }
}

class LeaveOnErrorIgnored(private val group: ASAPDispatcherGroup) : (ZDPortalException) -> Unit {
    override fun invoke(exception: ZDPortalException) {
        group.leave()
    }
}

class SendWithDescription(
    private val map: HashMap<String, Any>,
    private val binder: AddEditTicketBinder,
    private val onSuccess: (Ticket) -> Unit,
    private val onError: (ZDPortalException) -> Unit
) : (String) -> Unit {
    override fun invoke(descContent: String) {
        // Replaces any description already in the map before sending.
        map["description"] = descContent
        binder.triggerSendAPI(map, onSuccess, onError)
    }
}

class SecondaryContactsFieldHandler(
    private val group: ASAPDispatcherGroup,
    private val binder: AddEditTicketBinder
) : (ArrayList<TicketField>) -> Unit {
    override fun invoke(fieldsList: ArrayList<TicketField>) {
        for (field in fieldsList) {
            if (field.name == "secondaryContacts"
                && binder.prefUtil.isUserSignedIn
                && !field.isReadOnly
            ) {
                // The field is addressed by its name "secondaryContacts" for both id and apiName.
                field.id = field.name
                field.apiName = field.name
                binder.ccField = field
            }
        }
        // Leaves the group once after the scan, whether or not a field matched.
        group.leave()
    }
}

class ContactListType : TypeToken<List<ASAPContact>?>()
