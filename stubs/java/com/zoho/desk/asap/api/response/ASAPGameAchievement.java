// Stand-in for the help-desk SDK's ASAPGameAchievement response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPGameAchievement {

    private Level level;

    public Level getLevel() {
        return level;
    }

    /** The user's level (its name). */
    public static class Level {
        private String name;

        public String getName() {
            return name;
        }
    }

    private String points;
    private String badgeCount;

    public String getPoints() {
        return points;
    }

    public String getBadgeCount() {
        return badgeCount;
    }
}
