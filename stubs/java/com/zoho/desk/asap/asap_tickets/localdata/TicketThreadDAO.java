// Stand-in for the help-desk SDK's ticket threads access object (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.localdata;

import com.zoho.desk.asap.asap_tickets.entities.TicketThreadEntity;

import java.util.List;

/** A ticket's threads kept in the tickets database (TicketThreads). */
public class TicketThreadDAO {

    private final DeskTicketsDatabase db;

    TicketThreadDAO(DeskTicketsDatabase db) {
        this.db = db;
    }

    public void insertTicketThread(TicketThreadEntity thread) {
        db.put("TicketThreads", thread.getId(), thread.getTicketId(), thread);
    }

    public TicketThreadEntity getTicketThread(String id) {
        List<TicketThreadEntity> list = db.select(TicketThreadEntity.class, "SELECT json FROM TicketThreads WHERE id=?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TicketThreadEntity> getTicketThreads(String ticketId) {
        return db.select(TicketThreadEntity.class, "SELECT json FROM TicketThreads WHERE ticketId=? ORDER BY rowid", ticketId);
    }

    public void deleteTicketThreads(String ticketId) {
        db.getWritableDatabase().delete("TicketThreads", "ticketId=?", new String[]{ticketId});
    }
}
