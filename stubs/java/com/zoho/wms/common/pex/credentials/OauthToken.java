// Stand-in for the WMS messaging library's OAuth credential (not served by any registry).
package com.zoho.wms.common.pex.credentials;

public class OauthToken {
    private final String token;
    private final long expiry;
    private String userscope;
    private String oprscope;

    public OauthToken(String token, long expiry) {
        this.token = token;
        this.expiry = expiry;
    }

    public void setUserscope(String userscope) {
        this.userscope = userscope;
    }

    public void setOprscope(String oprscope) {
        this.oprscope = oprscope;
    }

    public String getToken() {
        return token;
    }
}
