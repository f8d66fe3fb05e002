// Stand-in for the help-desk SDK's LayoutRuleAction response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

import java.util.ArrayList;

/** What a layout rule does to the form when its condition pattern holds (and undoes when it fails). */
public class LayoutRuleAction {

    private ArrayList<String> showFields;

    private ArrayList<String> showSections;

    private ArrayList<String> setMandatoryFields;

    public ArrayList<String> getShowFields() {
        return showFields;
    }

    public ArrayList<String> getShowSections() {
        return showSections;
    }

    public ArrayList<String> getSetMandatoryFields() {
        return setMandatoryFields;
    }
}
