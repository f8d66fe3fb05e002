// Stand-in for the help-desk SDK's ASAPGameAchievement response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPGameAchievement {

    private String level;

    public String getLevel() {
        return level;
    }
}
