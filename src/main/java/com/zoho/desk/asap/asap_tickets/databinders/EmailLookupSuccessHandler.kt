/*
 * Handles a contact found by email lookup. It redraws the editable cell, then adds the contact as
 * a suggestion.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.asap_tickets.databinders.ContactChipListBinder.Companion.refreshEditableCell
import com.zoho.desk.asap.api.response.ASAPContact
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData

// Called when the contact is fetched successfully
    class EmailLookupSuccessHandler(private val outer: ContactChipListBinder) : (ASAPContact) -> Unit {

        override fun invoke(contact: ASAPContact) {
            outer.refreshEditableCell()
            // The contact is added only if no entry in outer.contacts has the same id, which keeps
            // a repeated lookup from adding a second chip.
            if (outer.contacts.none { it.id == contact.id }) {
                ContactChipListBinder.addSuggestedContact(outer, ZPlatformContentPatternData(contact.id, contact))
            }
        }
    }
