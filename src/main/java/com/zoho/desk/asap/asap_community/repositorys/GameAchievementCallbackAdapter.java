/*
 * Adapts the portal's game-achievement callback to two Kotlin lambdas. A downloaded
 * ASAPGameAchievement is passed to the achievement handler and a ZDPortalException to the error
 * handler. Neither value is checked for null or transformed on the way through.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.ASAPGameAchievement;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class GameAchievementCallbackAdapter implements ZDPortalCallback.GameAchievementCallback {

    public final Function1<ZDPortalException, Unit> errorHandler;
    public final Function1<ASAPGameAchievement, Unit> achievementHandler;

    public GameAchievementCallbackAdapter(Function1<? super ZDPortalException, Unit> errorHandler, Function1<? super ASAPGameAchievement, Unit> achievementHandler) {
        // The casts from the wildcard types let the fields be declared with the exact argument
        // types that the two callback methods pass.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
        this.achievementHandler = (Function1<ASAPGameAchievement, Unit>) achievementHandler;
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }

    @Override
    public void onGameAchievementDownloaded(ASAPGameAchievement ASAPGameAchievement) {
        achievementHandler.invoke(ASAPGameAchievement);
    }
}
