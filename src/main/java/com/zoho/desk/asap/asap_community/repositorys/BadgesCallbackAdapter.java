/*
 * Turns the portal's badges callback into two Kotlin lambda calls. Downloaded ASAPBadges go to the
 * badges handler and any ZDPortalException goes to the error handler, each passed on without being
 * checked or changed.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPBadges;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BadgesCallbackAdapter implements ZDPortalCallback.BadgesCallback {

    public final Function1<ZDPortalException, Unit> errorHandler;
    public final Function1<ASAPBadges, Unit> badgesHandler;

    public BadgesCallbackAdapter(Function1<? super ZDPortalException, Unit> errorHandler, Function1<? super ASAPBadges, Unit> badgesHandler) {
        // Both handlers are stored under their exact argument types through casts from the
        // wildcard parameters, so each can be invoked with the callback's value.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
        this.badgesHandler = (Function1<ASAPBadges, Unit>) badgesHandler;
    }

    @Override
    public void onBadgesDownloaded(ASAPBadges ASAPBadges) {
        badgesHandler.invoke(ASAPBadges);
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }
}
