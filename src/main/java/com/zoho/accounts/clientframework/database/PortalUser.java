/*
 * This Room entity is one APPUSER row per portalId, holding that portal's client id and secret.
 */
package com.zoho.accounts.clientframework.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "APPUSER")
public class PortalUser {

    /**
     * portalId is the primary key and must not be null. A second insert with the same id through
     * PortalDao.insert replaces the first row.
     */
    @PrimaryKey
    @NonNull
    public String portalId;

    public String clientId;
    public String clientSecret;

    public void setPortalId(String portalId) {
        this.portalId = portalId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
