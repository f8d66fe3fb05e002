// Stand-in for the WMS messaging library's communication error (not served by any registry).
package com.zoho.wms.common.exception;

public class WMSCommunicationException extends Exception {
    public WMSCommunicationException(String message) {
        super(message);
    }
}
