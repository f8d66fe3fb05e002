/*
 * Retrofit calls to a single integration path, imtalk.do. They cover resources, session creation
 * and update, file upload and download, chat and conversation fetches, message sending, time-zone
 * lookup and posted actions. Every method except getFileByUrl shares that path, and calls that
 * also share an HTTP verb differ only in the query, body and header maps the caller fills in. Each
 * method returns an unexecuted Call.
 */
package com.zoho.gc.livechat.asap.network;

import com.zoho.desk.conversation.pojo.resources.ZDResources;
import com.zoho.desk.conversation.pojo.resources.ZDTimeZone;
import com.zoho.gc.livechat.pojo.ZDGCChat;
import com.zoho.gc.livechat.pojo.ZDGCConversation;
import com.zoho.gc.livechat.pojo.ZDGCFile;
import com.zoho.gc.livechat.pojo.ZDGCSession;

import java.util.HashMap;
import java.util.Hashtable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ImtalkApi {

    @GET("imapi/integrations/imtalk.do")
    Call<ZDResources> getResources(
            @QueryMap() HashMap<String, Object> params,
            @HeaderMap HashMap<String, Object> headers);

    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCSession> createSession(
            @QueryMap() HashMap<String, Object> params,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    @Multipart
    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCFile> uploadFile(@Part MultipartBody.Part file,
                              @QueryMap() HashMap<String, Object> params,
                              @HeaderMap HashMap<String, Object> headers);

    /**
     * This call is a POST without a body, so its inputs travel only as query parameters and
     * headers.
     */
    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCChat> getChat(
            @QueryMap() HashMap<String, Object> param,
            @HeaderMap HashMap<String, Object> headers);

    @POST("imapi/integrations/imtalk.do")
    Call<Hashtable<String, Object>> sendMessage(
            @QueryMap() HashMap<String, Object> params,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    @POST("imapi/integrations/imtalk.do")
    Call<ZDGCConversation> getConversation(
            @QueryMap() HashMap<String, Object> params,
            @HeaderMap HashMap<String, Object> headers);

    /**
     * A Void result discards the response body, leaving only the status and headers.
     */
    @POST("imapi/integrations/imtalk.do")
    Call<Void> updateSession(
            @QueryMap() HashMap<String, Object> params,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);

    @GET("imapi/integrations/imtalk.do")
    Call<ZDTimeZone> getTimeZone(
            @QueryMap() HashMap<String, Object> param,
            @HeaderMap HashMap<String, Object> headers);

    /**
     * Retrofit uses an absolute url as given and resolves a relative one against the base URL. The
     * caller must close the raw ResponseBody after reading it so the connection is released.
     */
    @GET
    Call<ResponseBody> getFileByUrl(@Url String url,
                                    @QueryMap() HashMap<String, Object> param,
                                    @HeaderMap HashMap<String, Object> headers);

    @POST("imapi/integrations/imtalk.do")
    Call<Hashtable<String, Object>> postAction(
            @QueryMap() HashMap<String, Object> params,
            @Body() HashMap<String, Object> body,
            @HeaderMap HashMap<String, Object> headers);
}
