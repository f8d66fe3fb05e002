/*
 * Retrofit GET endpoints that fetch static bot resources and the embed configuration of a widget
 * or a flow. The embed calls are keyed by an id in the path.
 */
package com.zoho.gc.livechat.asService.network;

import com.zoho.desk.conversation.pojo.resources.ZDGCBOT;
import com.zoho.gc.livechat.pojo.ZDGCInfo;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface EmbedApi {

    /**
     * Because of the leading slash, this path resolves from the host root rather than under any
     * path in the base URL.
     */
    @GET("/api/v1/gc/resources/static")
    Call<ZDGCBOT> getStaticResources(
            @QueryMap() HashMap<String, Object> params,
            @HeaderMap HashMap<String, Object> headers);

    /**
     * Retrofit URL-encodes the botId before putting it into the path.
     */
    @GET("api/v1/gc/widgets/{botId}/embed")
    Call<ZDGCInfo> getWidgetEmbed(@Path(value = "botId") String botId,
                                  @QueryMap() HashMap<String, Object> params,
                                  @HeaderMap HashMap<String, Object> headers);

    @GET("api/v1/gc/flows/{flowId}/embed")
    Call<ZDGCInfo> getFlowEmbed(@Path(value = "flowId") String flowId,
                                @QueryMap() HashMap<String, Object> params,
                                @HeaderMap HashMap<String, Object> headers);
}
