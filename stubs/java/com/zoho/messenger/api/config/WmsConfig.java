// Stand-in for the messenger library's connection configuration (not served by any registry): the features asked for.
package com.zoho.messenger.api.config;

import java.util.LinkedHashSet;
import java.util.Set;

public class WmsConfig {
    private final Set<String> features = new LinkedHashSet<>();

    public void enableChat() {
        features.add("chat");
    }

    public void enableChatPresence() {
        features.add("chatpresence");
    }

    public void enableOrgPresence() {
        features.add("orgpresence");
    }

    public void enablePersonalPresence() {
        features.add("personalpresence");
    }

    public String getFeatures() {
        return String.join(",", features);
    }
}
