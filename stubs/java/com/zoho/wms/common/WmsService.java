// Stand-in for the WMS messaging library's service descriptor (not served by any registry): names the messaging service.
package com.zoho.wms.common;

public class WmsService {
    private final String name;

    public WmsService(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
