/*
 * Abstract data access for stored sessions: insert one, look one up or observe it by session id,
 * and delete all sessions of an app.
 */
package com.zoho.gc.livechat.database;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

public abstract class SessionDao {

    public abstract void insert(ZDGCSessionEntity zdgcSessionEntity);

    public abstract Maybe<ZDGCSessionEntity> findBySessionId(String sessionId);

    public abstract void deleteByAppId(String appId);

    public abstract Flowable<ZDGCSessionEntity> observeBySessionId(String sessionId);
}
