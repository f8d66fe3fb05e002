/*
 * Groups a version number with three label sets parsed by Gson from the DESK_GC_BOT, DESK_ZIA_BOT
 * and IM_TALK keys. Each set starts as an empty object, so reading labels works before any data is
 * loaded.
 */
package com.zoho.desk.conversation.pojo.resources;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ZDResources {
    /**
     * Stays 0 when the JSON has no version.
     */
    @Expose
    @SerializedName("version")
    public int version = 0;

    /**
     * Expose matters only when Gson is built to skip fields without it.
     */
    @Expose
    @SerializedName("DESK_GC_BOT")
    public ZDGCBOT deskGcBot = new ZDGCBOT();

    @Expose
    @SerializedName("DESK_ZIA_BOT")
    public ZDZIABOT deskZiaBot = new ZDZIABOT();

    @Expose
    @SerializedName("IM_TALK")
    public ZDIMTALK imtalk = new ZDIMTALK();

    public ZDGCBOT getDeskGcBot() {
        return this.deskGcBot;
    }

    public ZDZIABOT getDeskZiaBot() {
        return this.deskZiaBot;
    }

    public ZDIMTALK getImtalk() {
        return this.imtalk;
    }

    public int getVersion() {
        return this.version;
    }

    public void setDeskGcBot(ZDGCBOT zdgcbot) {
        this.deskGcBot = zdgcbot;
    }

    public void setDeskZiaBot(ZDZIABOT zdziabot) {
        this.deskZiaBot = zdziabot;
    }

    public void setImtalk(ZDIMTALK zdimtalk) {
        this.imtalk = zdimtalk;
    }

    public void setVersion(int i) {
        this.version = i;
    }
}
