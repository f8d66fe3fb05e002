// Stand-in for the help-desk SDK's stored KB category (not in the bundled SDK), written from the kb repositories and binders; filled from KBCategory's JSON.
package com.zoho.desk.asap.kb.entities;

public class KBCategoryEntitiy {
    private long rowId;
    private String id;
    private String name;
    private String translatedName;
    private String description;
    private String locale;
    private String parentCategoryId;
    private String rootCategoryId;
    /** The root the row is stored under (the parent id it was fetched for). */
    private String rootCategId;
    private String permalink;
    private String logoUrl;
    private int articlesCount;
    private int sectionsCount;

    public long getRowId() { return rowId; }
    public void setRowId(long rowId) { this.rowId = rowId; }
    public String getId() { return id; }
    public String getName() { return name; }
    public String getTranslatedName() { return translatedName != null ? translatedName : name; }
    public String getDescription() { return description; }
    public String getLocale() { return locale; }
    public String getParentCategoryId() { return parentCategoryId; }
    public void setParentCategoryId(String parentCategoryId) { this.parentCategoryId = parentCategoryId; }
    public String getRootCategoryId() { return rootCategoryId; }
    public String getRootCategId() { return rootCategId; }
    public void setRootCategId(String rootCategId) { this.rootCategId = rootCategId; }
    public String getPermalink() { return permalink; }
    public String getLogoUrl() { return logoUrl; }
    public int getArticlesCount() { return articlesCount; }
    public int getSectionsCount() { return sectionsCount; }
}
