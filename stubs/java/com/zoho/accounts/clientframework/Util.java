// Stand-in for the IAM client-portal library's utilities (not served by any registry), written from their callers.
package com.zoho.accounts.clientframework;

class Util {
    /** The code whose name is the error text, else general_error. */
    static IAMErrorCodes getErrorCode(String error) {
        for (IAMErrorCodes code : IAMErrorCodes.values()) {
            if (code.name().equals(error)) {
                return code;
            }
        }
        return IAMErrorCodes.general_error;
    }
}
