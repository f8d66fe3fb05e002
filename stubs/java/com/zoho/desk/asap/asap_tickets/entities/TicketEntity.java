// Stand-in for the help-desk SDK's stored ticket (the tickets module's entities are not in the bundled SDK), written from the home screen's callers.
package com.zoho.desk.asap.asap_tickets.entities;

/** A ticket as the home screen's recent-tickets rows show it (filled from the portal's ticket JSON). */
public class TicketEntity {
    private String id;
    private String ticketNumber;
    private String subject;
    private String status;
    private String channel;

    public String getId() {
        return id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getSubject() {
        return subject;
    }

    public String getStatus() {
        return status;
    }

    public String getChannel() {
        return channel;
    }
}
