/*
 * Adds a newly created contact as a suggested chip on the wrapped ContactChipListBinder, then
 * redraws the editable cell.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.asap_tickets.databinders.ContactChipListBinder.Companion.refreshEditableCell
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

// Callback after a contact is created
    class ContactAddedHandler(private val outer: ContactChipListBinder) : (ASAPContact) -> Unit {

        override fun invoke(contact: ASAPContact) {
            // Unlike the lookup-success path, this adds the contact without checking for an
            // existing id.
            ContactChipListBinder.addSuggestedContact(outer, ZPlatformContentPatternData(contact.id, contact))
            outer.refreshEditableCell()
        }
    }
