/*
 * Passes session lookups, inserts and change observation straight through to the given SessionDao;
 * the appId argument is handed on as the session id for both queries.
 */
package com.zoho.gc.livechat.database

import io.reactivex.Flowable
import io.reactivex.Maybe

class LocalDataSource(var sessionDao: SessionDao) {

    fun getSession(appId: String): Maybe<ZDGCSessionEntity> {
        return sessionDao.findBySessionId(appId)
    }

    fun saveSession(session: ZDGCSessionEntity) {
        sessionDao.insert(session)
    }

    fun observeSession(appId: String): Flowable<ZDGCSessionEntity?>{
        return sessionDao.observeBySessionId(appId)
    }

}
