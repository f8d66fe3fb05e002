/*
 * Adapts the portal's move-topic callback to Kotlin lambdas. A completed move runs the success
 * handler with no arguments, because onTopicMoved carries no data, and a failure passes its
 * ZDPortalException to the error handler.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CommunityMoveTopicCallbackAdapter implements ZDPortalCallback.CommunityMoveTopicCallback {

    public final Function0<Unit> successHandler;
    public final Function1<ZDPortalException, Unit> errorHandler;

    public CommunityMoveTopicCallbackAdapter(Function0<Unit> successHandler, Function1<? super ZDPortalException, Unit> errorHandler) {
        this.successHandler = successHandler;
        // Only the error handler needs a cast from its wildcard type, because the success handler
        // takes no argument.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }

    @Override
    public void onTopicMoved() {
        successHandler.invoke();
    }
}
