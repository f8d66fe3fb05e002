/*
 * Resumes a stored chat session by sending its session variables to the chat server. start loads
 * the session for the bot on the io scheduler and hands it to initChatSession. If a server domain
 * is already held in ApiRequestFactory.domainHolder, the variables are posted at once. Otherwise a
 * client built on ZohoGCUtil's domain first fetches bot info, stores the returned server URL as
 * the shared domain, and posts only when that URL is non-empty. Errors and completion of the
 * lookup do nothing.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.ZohoGCUtil
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asService.network.BotApiClient
import com.zoho.gc.livechat.asService.network.EmbedApi
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.database.ZDGCSessionEntity
import com.zoho.gc.livechat.network.ApiCallback
import com.zoho.gc.livechat.network.ApiRequestFactory
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import com.zoho.gc.livechat.pojo.ZDGCInfo
import io.reactivex.schedulers.Schedulers
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.HashMap

internal class SessionInitializer(
    private val sessionDao: LocalDataSource,
    private val botId: String,
    private val context: Context,
    private val orgId: String
) {

    internal fun start() {
        // Both loading and the follow-up network setup run on the io scheduler. The first handler
        // receives the loaded session; the error and completion handlers are no-ops.
        sessionDao.getSession(botId).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe(
            {
                initChatSession(context, orgId, botId, it)

            },
            {
                onError(it)
            }, {
                onDone()
            })
    }

    companion object {
        private fun initChatSession(
            context: Context,
            orgId: String,
            botId: String,
            it: ZDGCSessionEntity
        ) {
            // A stored session without an id throws here, inside the subscriber.
            val sessionId = it.sessionId!!
            // An empty domain means the server URL has not been resolved yet in this process.
            if (ApiRequestFactory.domainHolder.getDomain() != "") {
                SessionVariables.SessionVariablesHelper.postSessionVariables(
                    context,
                    sessionId,
                    orgId,
                    botId
                )
            } else {
                // The instance is created and discarded, so only its constructor runs.
                LiveChatNetworkProvider()
                val domain = ZohoGCUtil.getDomain()

                val baseClient = ZohoNetworkProvider.getClientBuilder()

                val client = baseClient
                    .addInterceptor(DomainInterceptor(domain))
                    .build()

                // The initial domain serves as both the Retrofit base URL and the interceptor's
                // domain for the bot-info request.
                val retrofit = Retrofit.Builder()
                    .baseUrl(domain)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(client)
                    .build()

                val apiService = retrofit.create(EmbedApi::class.java)
                val embedPojoClient = BotApiClient(apiService)

                // The server URL is fetched first, then the session variables are posted to it
                embedPojoClient.fetchBotInfo(object : ApiCallback<ZDGCInfo>() {
                    // A failed fetch is ignored: no variables are posted and the domain stays
                    // unset, so the next start fetches again.
                    override fun onError(e: Exception) {

                    }

                    override fun onResponse(response: Response<ZDGCInfo>?) {
                        val responseBody = response?.body()
                        // A missing body or server URL becomes an empty string.
                        val serverUrl = responseBody?.serverUrl ?: ""
                        // The domain is stored before the emptiness check, so an empty URL leaves
                        // the shared domain empty and a later call takes the fetch path again.
                        ApiRequestFactory.domainHolder.setDomain(serverUrl)
                        if (serverUrl.isEmpty()) return
                        SessionVariables.SessionVariablesHelper.postSessionVariables(
                            context,
                            sessionId,
                            orgId,
                            botId
                        )

                    }
                }, orgId, botId, HashMap<String, Any>())
            }
        }

        private fun onError(it: Throwable) {

        }

        private fun onDone() {

        }
    }
}
