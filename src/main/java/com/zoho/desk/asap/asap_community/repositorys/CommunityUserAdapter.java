/*
 * Forwards the portal's community-user callback to Kotlin lambdas. A downloaded ASAPCommunityUser
 * goes as-is to the user handler and an exception goes to the error handler, so the caller handles
 * both outcomes in plain functions.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPCommunityUser;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CommunityUserAdapter implements ZDPortalCallback.CommunityUserCallback {

    public final Function1<ZDPortalException, Unit> errorHandler;
    public final Function1<ASAPCommunityUser, Unit> userHandler;

    public CommunityUserAdapter(Function1<? super ZDPortalException, Unit> errorHandler, Function1<? super ASAPCommunityUser, Unit> userHandler) {
        // The wildcard parameter types are cast to the exact types the callback delivers, so
        // invoke accepts the user or the exception directly.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
        this.userHandler = (Function1<ASAPCommunityUser, Unit>) userHandler;
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }

    @Override
    public void onUserDownloaded(ASAPCommunityUser ASAPCommunityUser) {
        userHandler.invoke(ASAPCommunityUser);
    }
}
