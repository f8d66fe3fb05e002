// Stand-in for the help-desk SDK's ASAPScoreBoard response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPScoreBoard {

    private String name;

    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    private String pointsEarned;

    public String getPointsEarned() {
        return pointsEarned;
    }
}
