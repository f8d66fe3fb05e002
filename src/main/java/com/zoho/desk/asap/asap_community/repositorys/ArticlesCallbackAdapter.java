/*
 * Passes the portal's article-list callback on to two Kotlin lambdas. A successful download hands
 * the KBArticlesList unchanged to the articles handler, and an exception goes unchanged to the
 * error handler.
 */
package com.zoho.desk.asap.asap_community.repositorys;

import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.response.KBArticlesList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ArticlesCallbackAdapter implements ZDPortalCallback.ArticlesCallback {

    public final Function1<ZDPortalException, Unit> errorHandler;
    public final Function1<KBArticlesList, Unit> articlesHandler;

    public ArticlesCallbackAdapter(Function1<? super ZDPortalException, Unit> errorHandler, Function1<? super KBArticlesList, Unit> articlesHandler) {
        // The casts narrow the wildcard lambda types to the exact argument types so the stored
        // fields can be invoked directly. A lambda that accepts a supertype also accepts the exact
        // type.
        this.errorHandler = (Function1<ZDPortalException, Unit>) errorHandler;
        this.articlesHandler = (Function1<KBArticlesList, Unit>) articlesHandler;
    }

    @Override
    public void onArticlesDownloaded(KBArticlesList kbArticlesList) {
        articlesHandler.invoke(kbArticlesList);
    }

    @Override
    public void onException(ZDPortalException ASAPException) {
        errorHandler.invoke(ASAPException);
    }
}
