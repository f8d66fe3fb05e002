/*
 * Loads the stored session for the view model's flow id on the IO scheduler, records its session
 * id, then starts chat initialisation.
 */
package com.zoho.gc.livechat.asZia

import io.reactivex.schedulers.Schedulers

internal class SessionLoadJob(private val repository: ZiaChatViewModel) {

    fun run() {
        repository.localDataSource.getSession(repository.flowId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(
                { session ->
                    repository.sessionId = session.sessionId
                    // initChat runs only after sessionId is assigned, so it sees the loaded id.
                    repository.initChat(repository)
                },
                {
                    // Errors are ignored.
                }
            )
    }

}
