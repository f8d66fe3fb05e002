// Stand-in for the help-desk SDK's ticket comments access object (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.localdata;

import com.zoho.desk.asap.asap_tickets.entities.TicketCommentEntity;

import java.util.List;

/** A ticket's comments kept in the tickets database (TicketComments). */
public class TicketCommentDAO {

    private final DeskTicketsDatabase db;

    TicketCommentDAO(DeskTicketsDatabase db) {
        this.db = db;
    }

    public void insertTicketComment(TicketCommentEntity comment) {
        db.put("TicketComments", comment.getId(), comment.getTicketId(), comment);
    }

    public TicketCommentEntity getTicketComment(String id) {
        List<TicketCommentEntity> list = db.select(TicketCommentEntity.class, "SELECT json FROM TicketComments WHERE id=?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public List<TicketCommentEntity> getTicketComments(String ticketId) {
        return db.select(TicketCommentEntity.class, "SELECT json FROM TicketComments WHERE ticketId=? ORDER BY rowid", ticketId);
    }

    public void deleteTicketComment(String id) {
        db.getWritableDatabase().delete("TicketComments", "id=?", new String[]{id});
    }

    public void deleteTicketComments(String ticketId) {
        db.getWritableDatabase().delete("TicketComments", "ticketId=?", new String[]{ticketId});
    }
}
