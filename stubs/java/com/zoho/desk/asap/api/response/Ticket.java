// Stand-in for the help-desk SDK's ticket response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds a ticket's fields as plain values: status, priority, dates and even threadCount and
 * commentCount are kept as strings, and account, assignee, product, layout and resolution are
 * nested objects. The setters store whatever they are given, with no checks or conversion.
 * hasBluePrint returns the same flag as isBluePrintApplied.
 */
public class Ticket {

    private String id;

    private String ticketNumber;

    private String subject;

    private String description;

    private String status;

    private String departmentId;

    private String email;

    private String phone;

    private String contactId;

    private String createdTime;

    private String modifiedTime;

    private String dueDate;

    private String onholdTime;

    private String layoutId;

    private String priority;

    private String channel;

    private String category;

    private String subCategory;

    private String classification;

    private String language;

    private String productId;

    private String accountId;

    private String threadCount;

    private String commentCount;

    private ASAPAccount account;

    private ASAPUser assignee;

    private Product product;

    private Layout layoutDetails;

    private TicketResolution resolution;

    private boolean isBluePrintApplied;

    private HashMap<String, String> customFields;

    private ArrayList<ASAPContact> secondaryContacts;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTicketNumber() {
        return ticketNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        this.ticketNumber = ticketNumber;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getOnholdTime() {
        return onholdTime;
    }

    public void setOnholdTime(String onholdTime) {
        this.onholdTime = onholdTime;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public String getClassification() {
        return classification;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(String threadCount) {
        this.threadCount = threadCount;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public ASAPAccount getAccount() {
        return account;
    }

    public void setAccount(ASAPAccount account) {
        this.account = account;
    }

    public ASAPUser getAssignee() {
        return assignee;
    }

    public void setAssignee(ASAPUser assignee) {
        this.assignee = assignee;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public Layout getLayoutDetails() {
        return layoutDetails;
    }

    public void setLayoutDetails(Layout layoutDetails) {
        this.layoutDetails = layoutDetails;
    }

    public TicketResolution getResolution() {
        return resolution;
    }

    public void setResolution(TicketResolution resolution) {
        this.resolution = resolution;
    }

    public boolean isBluePrintApplied() {
        return isBluePrintApplied;
    }

    public void setBluePrintApplied(boolean isBluePrintApplied) {
        this.isBluePrintApplied = isBluePrintApplied;
    }

    public HashMap<String, String> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(HashMap<String, String> customFields) {
        this.customFields = customFields;
    }

    public ArrayList<ASAPContact> getSecondaryContacts() {
        return secondaryContacts;
    }

    public void setSecondaryContacts(ArrayList<ASAPContact> secondaryContacts) {
        this.secondaryContacts = secondaryContacts;
    }

    public boolean hasBluePrint() {
        return isBluePrintApplied;
    }
}
