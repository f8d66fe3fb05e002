/*
 * Holds the current session-variable list for the process and sends it to the chat server.
 * initSessionData replaces the list and starts a SessionInitializer, which later calls
 * postSessionVariables once a server domain is known. updateSessionVariables only replaces the
 * list, and the new values are sent on the next post.
 */
package com.zoho.gc.livechat.util

import android.content.Context
import com.zoho.gc.gc_base.ZohoNetworkProvider
import com.zoho.gc.livechat.asService.network.ChatApi
import com.zoho.gc.livechat.asService.network.SessionApiClient
import com.zoho.gc.livechat.database.LocalDataSource
import com.zoho.gc.livechat.database.ZDGCDatabase
import com.zoho.gc.livechat.network.ApiRequestFactory
import com.zoho.gc.livechat.network.DomainInterceptor
import com.zoho.gc.livechat.network.LiveChatNetworkProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.ArrayList
import java.util.HashMap

internal object SessionVariables {
    /**
     * The caller's list is assigned by reference, not copied, so later changes the caller makes to
     * it are visible here.
     */
    internal var sessionVariables = ArrayList<HashMap<String, Any>>()

    object SessionVariablesHelper {
        internal fun initSessionData(
            context: Context,
            orgId: String,
            botId: String,
            sessionVariables: ArrayList<HashMap<String, Any>>
        ) {
            // Set before the initializer starts so that its eventual post reads the new list.
            setSessionVariables(sessionVariables)
            val database = ZDGCDatabase.getDatabase(context)
            val dataSource = LocalDataSource(database.sessionDao())
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            // start subscribes on its own io scheduler, so this coroutine only moves the call off
            // the caller's thread.
            coroutineScope.launch {
                SessionInitializer(dataSource, botId, context, orgId).start()
            }

        }

        internal fun postSessionVariables(
            context: Context, chatId: String, orgId: String,
            botId: String
        ) {
            val sessionVariables = SessionVariables.sessionVariables
            val hashMap = HashMap<String, Any>()
            // The body is {"sessionVariableValues": [...]} and holds whatever list the field
            // refers to at this moment.
            hashMap["sessionVariableValues"] = SessionVariables.sessionVariables
            LiveChatNetworkProvider()
            // Retrofit throws on an empty or malformed base URL, so this needs a resolved domain;
            // SessionInitializer calls here only after one is set.
            val domain = ApiRequestFactory.domainHolder.getDomain()

            val baseClient = ZohoNetworkProvider.getClientBuilder()

            val client = baseClient
                .addInterceptor(DomainInterceptor(domain))
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build()

            val apiService = retrofit.create(ChatApi::class.java)
            val sessionApiClient = SessionApiClient(apiService)

            val sessionVariablesCallback =
                ActivityFinishingCallback(context)
            // Argument order is bot id, org id, chat id, body and an empty map; SessionInitializer
            // passes the stored session id as the chat id.
            sessionApiClient.updateSessionVariables(
                sessionVariablesCallback,
                botId,
                orgId,
                chatId,
                hashMap,
                HashMap()
            )
        }

        // Nothing is sent here; the new values go out on the next postSessionVariables call.
        internal fun updateSessionVariables(sessionVariables: ArrayList<HashMap<String, Any>>) {
            SessionVariables.setSessionVariables(sessionVariables)
        }
    }

    private fun setSessionVariables(variables: ArrayList<HashMap<String, Any>>) {
        this.sessionVariables = variables
    }

}
