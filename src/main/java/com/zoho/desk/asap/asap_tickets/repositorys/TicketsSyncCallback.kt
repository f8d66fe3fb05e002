/*
 * Saves a downloaded ticket page locally and then decides from the database whether to report
 * success. Each ticket is stamped with filterStatus and filterType first. In mode 1 the page goes
 * to ticketsSync with the department and account; in any other mode it is simply inserted. Success
 * needs the stored tickets for these filters to be non-empty afterwards, otherwise error 104 is
 * raised.
 */
package com.zoho.desk.asap.asap_tickets.repositorys

import com.google.gson.reflect.TypeToken
import com.zoho.desk.asap.api.ZDPortalCallback
import com.zoho.desk.asap.api.ZDPortalException
import com.zoho.desk.asap.api.response.TicketsList
import com.zoho.desk.asap.asap_tickets.entities.TicketEntity

internal class TicketsSyncCallback(
    private val repository: TicketsRepository,
    private val mode: Int,
    private val filterStatus:String,
    private val filterType:String,
    private val departmentId:String,
    private val accountId:String,
    private val onError: (ZDPortalException) -> Unit,
    private val onSuccess: (List<TicketEntity>,Boolean,Boolean) -> Unit
) : ZDPortalCallback.TicketsCallback {
    override fun onException(exception: ZDPortalException) {
        // In mode 1, any failure whose errorCode is not 101 clears the cached tickets for these
        // filters, scoped to one department unless departmentId is "101". Errors with code 101
        // leave the cache untouched.
        if(mode == 1 &&  exception.errorCode != 101) {
            // Department "101" stands for all departments
            when (mode) {
                1 ->   if(departmentId == "101") repository.database.ticketDAO()
                    .deleteTicketsList(filterStatus,filterType) else  repository.database.ticketDAO()
                    .deleteTicketsList(filterStatus,filterType, departmentId)
            }
        }
        onError(exception)
    }

    override fun onTicketsListDownloaded(ticketsList: TicketsList) {
        val json = repository.gson.toJson(ticketsList.data)
        val listType = object : TypeToken<List<TicketEntity>>() {}.type
        val ticketslist = (repository.gson.fromJson(json,listType) as List<TicketEntity>?).orEmpty()
        // The filters are stamped on before saving, so the stored rows carry the same values that
        // checkConditionAndGetTickets later queries by.
        for(ticket in ticketslist){
            ticket.filterStatus = filterStatus
            ticket.filterType = filterType
        }
        when(mode) {
            1 -> repository.database.ticketDAO().ticketsSync(
                ticketslist,
                filterStatus,
                filterType,
                departmentId, accountId
            )
            else -> repository.database.ticketDAO().insertTicketsList(ticketslist)
        }
        // A full page means more tickets are probably left on the server
        val hasRefill = ticketsList.data?.size == 20
        val postSyncTickets = repository.database.ticketDAO()
            .checkConditionAndGetTickets(filterStatus, filterType, departmentId, accountId)

        if(postSyncTickets.isNotEmpty())
            // The downloaded page, not postSyncTickets, is passed on, and the third argument is
            // always false.
            onSuccess.invoke(ticketslist,hasRefill,false)
        else
            onError.invoke(ZDPortalException(104,"No data"))
    }
}
