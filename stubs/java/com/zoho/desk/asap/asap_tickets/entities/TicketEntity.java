// Stand-in for the help-desk SDK's stored ticket (the tickets module's entities are not in the bundled SDK), written from the ticket binders' callers.
package com.zoho.desk.asap.asap_tickets.entities;

/** A ticket as the lists and details show it (filled from the portal's ticket JSON), tagged with the list filter it was fetched for. */
public class TicketEntity {
    private String id;
    private String ticketNumber;
    private String subject;
    private String status;
    private String channel;
    private String priority;
    private String departmentId;
    private String accountId;
    private String createdTime;
    private String modifiedTime;
    private String dueDate;
    private String threadCount;
    private String creatorName;
    private String assigneePhotoURL;
    private String filterStatus;
    private String filterType;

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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getChannel() {
        return channel;
    }

    public String getPriority() {
        return priority;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getThreadCount() {
        return threadCount;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getAssigneePhotoURL() {
        return assigneePhotoURL;
    }

    public String getFilterStatus() {
        return filterStatus;
    }

    public void setFilterStatus(String filterStatus) {
        this.filterStatus = filterStatus;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }
}
