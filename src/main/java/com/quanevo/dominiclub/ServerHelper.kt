/*
 * Sends GET and POST calls to named server functions through one shared Volley queue and hands the
 * raw response body or the error to caller lambdas. A Func name becomes a path segment under the
 * base URL. GET parameters go into the query string, while POST parameters travel as form fields
 * through getParams. Both request kinds share one retry policy using Volley's default timeout,
 * retry count and backoff multiplier. Events and EventParam only hold string names for callers.
 */
package com.quanevo.dominiclub

import android.content.Context
import android.net.Uri
import android.util.Log

import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley

class ServerHelper {
  companion object staticFields {
    /**
     * Read once when the companion is initialised, from a JVM system property, with a fallback
     * when the property is unset.
     */
    private val m_serverUrl = System.getProperty("club.server.url", "https://api.example")
    private val m_retryPolicy = DefaultRetryPolicy(
      DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
      DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
      DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    /**
     * Created lazily on the first request and then reused. getQueue is synchronized so that
     * concurrent first calls build only one queue, and it uses the application context so the
     * queue does not hold an activity.
     */
    private var m_queue: RequestQueue? = null

    @Synchronized
    private fun getQueue(context: Context): RequestQueue {
      val existing = m_queue
      if (existing != null) return existing
      val created = Volley.newRequestQueue(context.applicationContext)
      m_queue = created
      return created
    }

    internal fun getServerUrl(): String {
      return m_serverUrl
    }

    /**
     * Appends funcName as one encoded path segment and each entry as a query pair. For example,
     * addRes with uid=42 gives <base>/addRes?uid=42.
     */
    private fun constructUrl(funcName: String, params: Map<String, String?>): String {
      val uri = Uri
        .parse(getServerUrl())
        .buildUpon()
        .appendPath(funcName)

      params.forEach {
        uri.appendQueryParameter(it.key, it.value)
      }

      return uri.build().toString()
    }

    fun getRequest(context: Context, funcName: String, params: Map<String, String?>, onComplete: (result: String) -> Unit, onError: (error: VolleyError) -> Unit) {
      val url = constructUrl(funcName, params)

      val queue = getQueue(context)

      // Volley delivers both callbacks on the main thread, and the body is passed on unparsed.
      val json_request = StringRequest(Request.Method.GET, url.toString(), { response: String -> onComplete(response) }, { error: VolleyError -> onError(error )})

      json_request.retryPolicy = m_retryPolicy

      queue.add(json_request)
    }

    fun postRequest(context: Context, funcName: String, params: Map<String, String?>, onComplete: (result: String) -> Unit, onError: (error: VolleyError) -> Unit) {
      // An empty map keeps all parameters out of the URL, because they are sent in the POST body
      // instead.
      val url = constructUrl(funcName, mapOf())

      val queue = getQueue(context)

      val strReq: StringRequest =
          object : StringRequest(Request.Method.POST, url.toString(), { response: String ->
            Log.d("Response", response)
            onComplete(response)
          }, { error: VolleyError ->
            var errorResponse = "Response error"
            // localizedMessage can be null, so a fixed text is logged in that case; the original
            // error still reaches onError.
            if (error.localizedMessage !== null) {
              errorResponse = error.localizedMessage
            }
            Log.d("Error.Response", errorResponse)
            onError(error )
          }) {
            // Volley form-encodes the returned map as the request body, and the caller's map is
            // returned unchanged.
            @Throws(AuthFailureError::class)
            override fun getParams(): Map<String, String?> {
              return params
            }
          }

      strReq.retryPolicy = m_retryPolicy

      queue.add(strReq)
    }
  }

  /**
   * Each funcName becomes the path segment that constructUrl appends.
   */
  enum class Func (val funcName: String) {
    GET_DOMINI_CLUB_CONFIG("getDominiClubConfig"),
    GET_USER_INFO("getUserInfo"),
    SET_START_RES("setStartRes"),
    ADD_RES("addRes"),
    SUB_RES("subRes");
  }

  enum class Events (val fieldName: String) {
    INVITE_FRIENDS("Invite_friends_new"),
    GET_COINS_FRIENDLINK("Get_coins_friendlink_new"),
    GET_COINS_INVITE("Get_coins_invite_new"),
    REGISTRATION_USER("Registration_user"),
    IS_FIRST_REGISTERED_GAME("isFirstRegisteredGame"),
    REGISTERED("registered"),
    UNIQUE_ID_INSTALL_FRIENDLINK("uniqueIdInstallFriendlink"),
    INSTALL_FRIENDLINK("Install_friendlink_new");
  }

  enum class EventParam (val fieldName: String) {
    USER_ID("uid"),
    UNUQIE_ID("unique_id");
  }
}
