// Stand-in for the help-desk SDK's ticket response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class Ticket {

    private String id;

    private String ticketNumber;

    private String subject;

    private String description;

    private String status;

    private String departmentId;

    private String email;

    private String createdTime;

    private String modifiedTime;

    private String layoutId;

    private String priority;

    private String threadCount;

    private String commentCount;

    public String getId() {
        return id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public String getThreadCount() {
        return threadCount;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
