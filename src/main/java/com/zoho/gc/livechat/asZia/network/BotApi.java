/*
 * Retrofit endpoints for the bot service: creating a session, sending a message and loading static
 * resources. Each path begins with a slash, so all three resolve from the host root rather than
 * under any path in the base URL.
 */
package com.zoho.gc.livechat.asZia.network;

import com.zoho.desk.conversation.pojo.resources.ZDResources;
import com.zoho.gc.livechat.pojo.ZDGCSession;

import java.util.HashMap;
import java.util.Hashtable;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface BotApi {

    @POST("/api/v1/bots/public/sessions/initiate")
    Call<ZDGCSession> createSession(
            @QueryMap() HashMap<String, Object> param,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    /**
     * The reply comes back as an untyped key-value table for the caller to read.
     */
    @POST("/api/v1/bots/public/sessions/chat")
    Call<Hashtable<String, Object>> sendMessage(
            @QueryMap() HashMap<String, Object> param,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    @GET("/api/v1/bots/public/resources/static")
    Call<ZDResources> getResources(
            @QueryMap() HashMap<String, Object> params,
            @HeaderMap HashMap<String, Object> headers);
}
