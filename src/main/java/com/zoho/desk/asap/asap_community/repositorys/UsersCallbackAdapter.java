/*
 * Handles the portal's users callback for a CommunityRepository. A downloaded list is stored on
 * the repository before the completion handler runs, while a failure reports only false to the
 * failure handler.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPUsersList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class UsersCallbackAdapter implements ZDPortalCallback.UsersCallback {

    public final CommunityRepository holder;
    public final Function1<Boolean, Unit> failureHandler;
    public final Function0<Unit> completionHandler;

    public UsersCallbackAdapter(Function1<? super Boolean, Unit> failureHandler, CommunityRepository holder, Function0<Unit> completionHandler) {
        this.failureHandler = (Function1<Boolean, Unit>) failureHandler;
        this.holder = holder;
        this.completionHandler = completionHandler;
    }

    @Override
    public void onUsersDownloaded(ASAPUsersList ASAPUsersList) {
        // The list is stored before completion is signalled so that the completion handler can
        // read holder.usersList and find the new list there.
        holder.usersList = ASAPUsersList;
        completionHandler.invoke();
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        // The exception itself is dropped, so the failure handler learns only that the request
        // failed.
        failureHandler.invoke(false);
    }
}
