/*
 * Carries the full generic type List<ASAPContact> at runtime so Gson can rebuild a typed contact
 * list.
 */
package com.zoho.desk.asap.asap_tickets.databinders

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.response.ASAPContact

class ContactListTypeToken : TypeToken<List<ASAPContact>>()
