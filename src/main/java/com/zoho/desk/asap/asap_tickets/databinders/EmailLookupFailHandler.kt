package com.zoho.desk.asap.asap_tickets.databinders

import com.zoho.desk.asap.api.ZDPortalException

// A class for when the contact is not found
    class EmailLookupFailHandler(private val outer: ContactChipListBinder, private val email: String) : (ZDPortalException) -> Unit {

        /**
         * Any lookup failure creates a contact for the email, and errors from that creation are
         * ignored.
         */
        override fun invoke(error: ZDPortalException) {
            outer.contactsRepository.addContact(email, ContactAddedHandler(outer), IgnoreErrorHandler.INSTANCE)
        }
    }
