/*
 * Retrofit endpoints for the live-chat service: starting a session, skipping it, sending chat
 * messages, uploading attachments and updating session variables. Each method returns an
 * unexecuted Call that the caller must enqueue or execute. The caller supplies the query, body and
 * header maps for each request.
 */
package com.zoho.gc.livechat.asService.network;

import com.zoho.gc.livechat.pojo.ZDGCSession;
import com.zoho.gc.livechat.pojo.ZDNewGCAttachment;

import java.util.HashMap;
import java.util.Hashtable;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface ChatApi {

    @POST("api/v1/gc/public/initiate")
    Call<ZDGCSession> createSession(
            @QueryMap() HashMap<String, Object> params,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    @POST("api/v1/gc/public/skip")
    Call<Hashtable<String, Object>> skipSession(
            @QueryMap() HashMap<String, Object> params,
            @HeaderMap HashMap<String, Object> headers);

    @POST("api/v1/gc/public/chat")
    Call<Hashtable<String, Object>> sendChat(
            @QueryMap() HashMap<String, Object> params,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    @Multipart
    @POST("api/v1/gc/attachment")
    Call<ZDNewGCAttachment> uploadAttachment(@Part() MultipartBody.Part file,
                                             @QueryMap() HashMap<String, Object> params,
                                             @HeaderMap HashMap<String, Object> headers);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the relative paths above.
     */
    @POST("/api/v1/gc/public/sessions/variables")
    Call<Void> updateSessionVariables(@QueryMap() HashMap<String, Object> params,
                                        @Body() HashMap<String, Object> body,
                                        @HeaderMap HashMap<String, Object> headers);


}
