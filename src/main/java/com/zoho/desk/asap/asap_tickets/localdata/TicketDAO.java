/*
 * Caches tickets in the DeskTickets table. The abstract methods supply the basic storage
 * operations. The concrete methods build filtered SQL with bound arguments and run it through the
 * raw-query methods. Status and type filters always apply, and department and account filters
 * apply only for a real id.
 */
package com.zoho.desk.asap.asap_tickets.localdata;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.zoho.desk.asap.asap_tickets.entities.TicketEntity;

import java.util.ArrayList;
import java.util.List;

public abstract class TicketDAO {

    public abstract void insertTicketsList(List<TicketEntity> ticketsList);

    public abstract void updateTicket(TicketEntity ticketEntity);

    public abstract List<TicketEntity> getTicketsWithRawQuery(SimpleSQLiteQuery query);

    public abstract List<TicketEntity> getTickets(String filterStatus, String filterType);

    public abstract List<TicketEntity> getTickets(String filterStatus, String filterType, String departmentId);

    public abstract TicketEntity getTicket(long id);

    public abstract void deleteTicketsList();

    public abstract void deleteTicketsList(String filterStatus, String filterType);

    public abstract void deleteTicketsList(String filterStatus, String filterType, String departmentId);

    public abstract int deleteTicketsWithRawQuery(SimpleSQLiteQuery query);

    // Appends department/account filters as bound placeholders; "101" and "201" mean no filter.
    private String getCondition(String departmentId, String accountId, List<Object> bindArgs) {
        // A null id also skips its clause. Each value goes into bindArgs right after its
        // placeholder is appended, so the values line up with the ? marks only if the caller has
        // already added the values for the earlier placeholders.
        String query = "";
        if (departmentId != null && !"101".equalsIgnoreCase(departmentId)) {
            query += " AND departmentId=?";
            bindArgs.add(departmentId);
        }

        if (accountId != null && !"201".equalsIgnoreCase(accountId)) {
            query += " AND accountId=?";
            bindArgs.add(accountId);
        }
        return query;
    }

    public void checkConditionAndDeleteTickets(String filterStatus, String filterType, String departmentId, String accountId){
        List<Object> bindArgs = new ArrayList<>();
        // Status and type are bound first because their placeholders come first. For example,
        // department "5" with account "201" adds only "AND departmentId=?" and gives the arguments
        // status, type, "5".
        bindArgs.add(filterStatus);
        bindArgs.add(filterType);
        String query = "DELETE FROM DeskTickets WHERE filterStatus=? AND filterType=?";
        query += getCondition(departmentId, accountId, bindArgs);
        SimpleSQLiteQuery condition = new SimpleSQLiteQuery(query, bindArgs.toArray());
        deleteTicketsWithRawQuery(condition);
    }

    public List<TicketEntity> checkConditionAndGetTickets(String filterStatus, String filterType, String departmentId, String accountId) {
        List<Object> bindArgs = new ArrayList<>();
        bindArgs.add(filterStatus);
        bindArgs.add(filterType);
        String query = "SELECT * from DeskTickets WHERE filterStatus=? AND filterType=?";
        query += getCondition(departmentId, accountId, bindArgs);
        query += " ORDER BY _id";
        SimpleSQLiteQuery condition = new SimpleSQLiteQuery(query, bindArgs.toArray());
        return getTicketsWithRawQuery(condition);
    }

    public void ticketsSync(List<TicketEntity> newObjects, String filterStatus, String filterType, String departmentId, String accountId) {
        // Deleting first makes the new list replace the cached rows for this filter. Inserting
        // first would let the delete remove the new rows too.
        checkConditionAndDeleteTickets(filterStatus, filterType, departmentId, accountId);
        insertTicketsList(newObjects);
    }
}
