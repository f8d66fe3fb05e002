/*
 * Connects the portal's scoreboard callback to Kotlin lambdas. Downloaded ASAPScoreBoards are
 * handed unchanged to the scoreboard handler and exceptions to the error handler, so the result
 * reaches the caller only through these two functions.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPScoreBoards;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ScoreBoardCallbackAdapter implements ZDPortalCallback.ScoreBoardCallback {

    public final Function1<ZDPortalException, Unit> errorHandler;
    public final Function1<ASAPScoreBoards, Unit> scoreBoardHandler;

    public ScoreBoardCallbackAdapter(Function1<? super ZDPortalException, Unit> errorHandler, Function1<? super ASAPScoreBoards, Unit> scoreBoardHandler) {
        // The wildcard lambda types are cast to the exact types of the callback values so the
        // handlers can be invoked with them directly.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
        this.scoreBoardHandler = (Function1<ASAPScoreBoards, Unit>) scoreBoardHandler;
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }

    @Override
    public void onScoreBoardDownloaded(ASAPScoreBoards ASAPScoreBoards) {
        scoreBoardHandler.invoke(ASAPScoreBoards);
    }
}
