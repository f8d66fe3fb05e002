// Stand-in for the help-desk platform's pattern data (bundled SDK class missing from the sources), written from its callers.
package com.zoho.desk.platform.binder.core.data;

/** One record shown through a pattern: its id, the binder's own data object and the pattern it is drawn with. */
public class ZPlatformPatternData {
    private String uniqueId;
    private Object data;
    private String patternKey;

    public ZPlatformPatternData(String uniqueId, Object data, String patternKey) {
        this.uniqueId = uniqueId;
        this.data = data;
        this.patternKey = patternKey;
    }

    public String getUniqueId() { return uniqueId; }
    public void setUniqueId(String uniqueId) { this.uniqueId = uniqueId; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public String getPatternKey() { return patternKey; }
    public void setPatternKey(String patternKey) { this.patternKey = patternKey; }
}
