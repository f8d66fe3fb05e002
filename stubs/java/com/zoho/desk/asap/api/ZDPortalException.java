// Stand-in for the help-desk SDK's exception (not in the bundled SDK), written from its callers.
package com.zoho.desk.asap.api;

public class ZDPortalException extends Exception {

    private int errorCode;

    private final String errorMsg;

    public ZDPortalException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ZDPortalException(String errorMsg) {
        super(errorMsg);
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
