// Stand-in for the WMS messaging library's connection error (not served by any registry).
package com.zoho.wms.common.pex;

public class PEXException extends Exception {
    public PEXException(String message) {
        super(message);
    }
}
