// Stand-in for the help-desk SDK's ValidationRuleAction response (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api.response;

/** The message a validation rule shows on its field when the rule's pattern holds. */
public class ValidationRuleAction {

    private String alert;

    public String getAlert() {
        return alert;
    }
}
