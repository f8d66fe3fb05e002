/*
 * Converts a downloaded ticket page into TicketEntity objects and reports them, together with a
 * more-pages flag and the caller's filterKey, without touching the database. A missing or empty
 * page is reported to onError as code 104.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

internal class TicketsFetchCallback(
    private val repository: TicketsRepository,
    private val onError: (ZDPortalException) -> Unit,
    private val onSuccess: (List<TicketEntity>,Boolean,String) -> Unit,
    private val filterKey: String
) : ZDPortalCallback.TicketsCallback {
    override fun onTicketsListDownloaded(ticketsList: TicketsList) {
        // Gson serialises the response data and parses it back with a TypeToken, which maps those
        // objects onto TicketEntity fields with matching JSON names.
        val json = repository.gson.toJson(ticketsList.data)
        val listType = object : TypeToken<List<TicketEntity>>() {}.type
        val ticketslist: List<TicketEntity>? = repository.gson.fromJson(json, listType)

        //When limit reached, it means probably there are more tickets in the server.
        val hasRefill = ticketsList.data?.size == 20

        if(!ticketslist.isNullOrEmpty())
            onSuccess.invoke(ticketslist,hasRefill,filterKey)
        else
            onError.invoke(ZDPortalException(104,"No data"))
    }

    override fun onException(exception: ZDPortalException) {
        onError.invoke(exception)
    }
}
