// Stand-in for the help-desk SDK's stored department (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.asap_tickets.entities;

/** A department of the portal (from its departments list), kept in the tickets database. */
public class DepartmentEntity {

    private String id;

    private String name;

    private String nameInCustomerPortal;

    private String description;

    private String logoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameInCustomerPortal() {
        return nameInCustomerPortal;
    }

    public void setNameInCustomerPortal(String nameInCustomerPortal) {
        this.nameInCustomerPortal = nameInCustomerPortal;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    /** The name the picker searches in and the ticket screens show. */
    public String getSearchName() {
        return nameInCustomerPortal != null ? nameInCustomerPortal : name;
    }

    public String getDeptName() {
        return getSearchName();
    }
}
