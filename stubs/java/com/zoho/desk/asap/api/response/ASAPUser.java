// Stand-in for the help-desk SDK's ASAPUser response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

public class ASAPUser {

    private String id;

    private String name;

    private String photoURL;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    /** The community label of the user (its name and colours), if any. */
    private Label label;

    public Label getLabel() {
        return label;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public static class Label {
        private String name;
        private Preferences preferences = new Preferences();

        public String getName() {
            return name;
        }

        public Preferences getPreferences() {
            return preferences;
        }
    }

    public static class Preferences {
        private String bgColor = "#E8E8E8";
        private String textColor = "#333333";
        private String shape;

        public String getBgColor() {
            return bgColor;
        }

        public String getTextColor() {
            return textColor;
        }

        public String getShape() {
            return shape;
        }
    }
}
