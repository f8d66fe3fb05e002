/*
 * Connects a game to a backend reached through ServerHelper and to a secondary FirebaseApp built
 * from the bundled google_services raw resource. Results go back to native code through JNI
 * callbacks or to Kotlin lambdas. initDClub must run first: it starts ConnectionChecker, stores
 * the game id and name, registers the named FirebaseApp and creates the UserInfoHelper.
 * updateDominiClubInfo then runs a chain of steps: fetch the config, fetch the user info, refresh
 * the user id, and post the start balance. Each step hands control to the next through a callback.
 * The companion object holds state shared by all calls: the game info, the cached config and user
 * JSON, the parsed bonus amounts and the last config check time.
 */
package com.quanevo.dominiclub

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.WindowManager
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.safedk.android.utils.Logger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("StaticFieldLeak")
class Helper {

    /**
     * Parameter names for the request maps sent through ServerHelper. Each constant's field string
     * equals its own name.
     */
    enum class requestParams(val field: String)
    {
        authToken("authToken"),
        bonusForInstall("bonusForInstall"),
        gameId("gameId"),
        invitedBy("invitedBy"),
        resources("resources"),
        uid("uid"),
    }

    /**
     * Keys into the user info JSON held in m_UserModel. getUserEmail reads email and getServerRes
     * reads resources.
     */
    enum class userInfoFields(val field: String)
    {
        created("created"),
        email("email"),
        registeredGames("registeredGames"),
        resources("resources"),
    }

    companion object staticFields {
        /**
         * Per-game data that sendLocalBallance posts. initDClub fills gameId, and setStartRes and
         * setBonusForInstall fill the balance and bonus. Every field starts as an empty string.
         */
        var m_gameInfo: gameInfo = gameInfo()

        /**
         * Guards initFirebaseStuff so the named app is registered once. FirebaseApp.initializeApp
         * throws IllegalStateException if an app with the same name already exists.
         */
        var m_firebaseInited: Boolean = false
        /**
         * Name of the secondary FirebaseApp, kept apart from the default app. It is used at
         * registration and again whenever dominiClubFirebaseInstance is looked up.
         */
        val m_secondFirebaseName = "dominiclub"

        /**
         * Wall-clock milliseconds of the last config fetch attempt. Starting at 0 makes the first
         * isNeedToUpdateConfig call return true.
         */
        private var m_lastCheckTime: Long = 0
        /**
         * Fallback interval, used when the cached config is missing or lacks the interval key.
         */
        private val m_defTimeBetweenCheckMs: Long = 5000
        /**
         * Last config JSON received from the server, null until the first response parses. It
         * supplies the check interval, the maintenance flag and getConfigBooleanValue lookups.
         */
        private var m_dominiClubConfig: JSONObject? = null

        /**
         * -1 means not parsed yet. getRegistrationBonusInfo and getInviteBonusInfo return these
         * values unchanged, so callers see -1 until a config response is parsed.
         */
        private var m_coinsRegistration: Int = -1
        private var m_coinsInvite: Int = -1

        /**
         * Holds the UserInfoHelper built by initDClub; each call to initDClub replaces it.
         */
        private var m_UserInfoHelper: UserInfoHelper? = null

        /**
         * Appended to the support email subject in openEmailClient.
         */
        private var m_gameName: String = ""

        class gameInfo() {
            var m_bonusForInstall: String = ""
            var m_gameId: String = ""
            var m_invitedBy: String = ""
            var m_startBallance: String = ""
        }

        /**
         * JNI methods implemented in native code; the Kotlin wrappers call them when an async step
         * finishes. They throw UnsatisfiedLinkError if the native library is not loaded.
         */
        external fun onInitDCClub()

        /**
         * Called once the chain started by updateDominiClubInfoCPP completes.
         */
        external fun onDominiClubInfoUpdatedInternal()

        external fun sendLocalBallanceCallback()

        /**
         * Called when addResCPP finishes, whether the request succeeded, failed or was never sent.
         */
        external fun addResCallback()

        external fun subResCallback()

        /**
         * Sets up state that the rest of the companion needs, so it must run before the other
         * entry points. A JSONException from reading the google_services resource propagates out
         * of this call.
         */
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
        fun initDClub(fragmentActivity: FragmentActivity, gameId: String, gameName: String) {
            // Started before anything else so that isInternetAvailable, which also asks
            // ConnectionChecker, has checks running.
            ConnectionChecker.startChecks()
            m_gameInfo.m_gameId = gameId
            m_gameName = gameName
            // Must come before creating UserInfoHelper and before any use of
            // dominiClubFirebaseInstance, because FirebaseApp.getInstance by name throws for an
            // unregistered name.
            initFirebaseStuff(fragmentActivity)

            // UserInfoHelper invokes this lambda. It tags the default FirebaseAnalytics instance
            // with the current user id, then tells native code that init finished through
            // onInitDCClub.
            m_UserInfoHelper = UserInfoHelper(fragmentActivity) {
                val userUid = UserInfoHelper.getCrtUserId()
                val mFirebaseAnalytics = FirebaseAnalytics.getInstance(fragmentActivity)
                mFirebaseAnalytics.setUserId(userUid)
                onInitDCClub()
            }
        }

        /**
         * Native entry point for addRes. Completion always goes to addResCallback, so native code
         * cannot tell success from failure here.
         */
        @JvmStatic
        fun addResCPP(context: Context, resources: String) {
            addRes(context, resources) {
                addResCallback()
            }
        }

        @JvmStatic
        fun subResCPP(context: Context, resources: String) {
            subRes(context, resources) {
                subResCallback()
            }
        }

        /**
         * Same as addResCPP, but completion goes to a Kotlin lambda instead of the native
         * callback.
         */
        @JvmStatic
        fun addResForTestApp(context: Context, resources: String, onComplete: () -> Unit) {
            addRes(context, resources) {
                onComplete()
            }
        }

        @JvmStatic
        fun subResForTestApp(context: Context, resources: String, onComplete: () -> Unit) {
            subRes(context, resources) {
                onComplete()
            }
        }

        /**
         * Stored as given. sendLocalBallance later posts it as the resources parameter without
         * parsing it.
         */
        @JvmStatic
        fun setStartRes(startRes: String) {
            m_gameInfo.m_startBallance = startRes
        }

        @JvmStatic
        fun setBonusForInstall(bonusForInstall: String) {
            m_gameInfo.m_bonusForInstall = bonusForInstall
        }

        /**
         * Builds FirebaseOptions by hand from the google_services raw resource and registers them
         * under m_secondFirebaseName. If a field is missing, the getters below return an empty
         * string rather than throw.
         */
        @Throws(JSONException::class)
        private fun initFirebaseStuff(activity: Context) {
            if (!m_firebaseInited) {
                val readJson = readJsonByName(activity)
                var builder: FirebaseOptions.Builder = FirebaseOptions.Builder()

                val projectId: String = getProjectId(readJson)
                builder = builder.setProjectId(projectId)

                val applicationId: String = getApplicationId(readJson)
                builder = builder.setApplicationId(applicationId)

                val apiKey: String = getApiKey(readJson)
                builder = builder.setApiKey(apiKey)

                val options: FirebaseOptions = builder.build()

                FirebaseApp.initializeApp(activity, options, m_secondFirebaseName)
                // Set only after initializeApp returns, so if initializeApp throws, the flag stays
                // false and a later call tries again.
                m_firebaseInited = true
            }
        }

        /**
         * Resolved on every access, and valid only after initFirebaseStuff has registered the
         * named app.
         */
        val dominiClubFirebaseAuthInstance: FirebaseAuth
            get() = FirebaseAuth.getInstance(dominiClubFirebaseInstance)

        val dominiClubFirebaseInstance: FirebaseApp
            get() = FirebaseApp.getInstance(m_secondFirebaseName)

        /**
         * Signs out of the secondary app's auth only; the default FirebaseApp is not touched.
         */
        fun signOutSilently() {
            dominiClubFirebaseAuthInstance.signOut()
        }

        /**
         * Clears the cached user model. Until getUserInfo succeeds again, getUserEmail returns an
         * empty string, getServerRes returns an empty object and getUserInfoJsonString returns
         * "{}".
         */
        fun onLogout() {
            m_UserModel = null
        }

        /**
         * Native entry point for updateDominiClubInfo, reporting completion through
         * onDominiClubInfoUpdatedInternal.
         */
        @JvmStatic
        fun updateDominiClubInfoCPP(context: Context) {
            updateDominiClubInfo(context) {
                onDominiClubInfoUpdatedInternal()
            }
        }

        @JvmStatic
        fun updateDominiClubInfoForTestApp(context: Context, onComplete: () -> Unit) {
            updateDominiClubInfo(context) {
                onComplete()
            }
        }

        /**
         * Runs the steps in order: config, user info, user id refresh, start balance, then
         * onComplete. Every step defined here calls its continuation on success, on failure and on
         * early exit, so a failed request does not stop the chain.
         */
        fun updateDominiClubInfo(context: Context, onComplete: () -> Unit) {
            getDominiClubConfig(context) {
                // For an anonymous user, only the config step runs and onComplete fires right
                // after it.
                if (!UserInfoHelper.isUserAnonymous()) {
                    getUserInfo(context) {
                        UserInfoHelper.updateUserIdAndInfo(context) {
                            sendLocalBallance(context, m_gameInfo) {
                                onComplete()
                            }
                        }
                    }
                }
                else {
                    onComplete()
                }
            }
        }

        /**
         * Returns true only when the cached config holds registrationBonus.COINS.FREE as an int. A
         * null config makes the !! throw, which the catch turns into false.
         */
        @JvmStatic
        fun isResponseServerCPP(context: Context) : Boolean {
            var status = false;

            try {
                // The value is only logged, at error level. Reaching the next line is the success
                // signal.
                Log.e("isResponseServer",m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS").getInt("FREE").toString())
                status = true
            } catch (e:Exception) {
                System.out.print(e.localizedMessage)
            }
            return status
        }

        /**
         * Returns the default when json is null or lacks the key. A present key must hold a
         * boolean or a "true"/"false" string, or getBoolean throws JSONException to the caller.
         * For example, {"x":true} gives true, while {} gives the default.
         */
        private fun getBooleanWithDefault(json: JSONObject?, variable: String, default: Boolean): Boolean {

            if (json == null) {
                return default
            }

            if (!json.has(variable)) {
                return default
            }

            return json.getBoolean(variable)
        }

        /**
         * Same pattern as getBooleanWithDefault: a null json or a missing key gives the default,
         * and a value that is not a number makes getLong throw JSONException.
         */
        private fun getLongWithDefault(json: JSONObject?, variable: String, default: Long): Long {
            if (json == null) {
                return default
            }

            if (!json.has(variable)) {
                return default
            }

            return json.getLong(variable)
        }

        /**
         * The lookup key is the resource entry name of R.integer.time_between_checks_ms, not the
         * integer's value. That name is searched in the server config, and 5000 is used when the
         * config does not contain it.
         */
        private fun getTimeBetweenChecks(activity: Context): Long {
            val keyName: String = activity.resources.getResourceEntryName(R.integer.time_between_checks_ms)
            return getLongWithDefault(m_dominiClubConfig, keyName, m_defTimeBetweenCheckMs)
        }

        /**
         * Worked example with a 5000 ms interval: if the last check was at 10000, a call at 14000
         * sees a difference of 4000, which is not greater than 5000, so it returns false. A call
         * at 15001 returns true and moves the stamp to 15001.
         */
        private fun isNeedToUpdateConfig(activity: Context): Boolean {

            var isNeeded: Boolean = false

            val crtTime: Long = System.currentTimeMillis()
            if (crtTime - m_lastCheckTime > getTimeBetweenChecks(activity)) {
                isNeeded = true
                // Stamped before any request is sent, so a failed fetch still blocks the next
                // fetch until the interval has passed.
                m_lastCheckTime = crtTime
            }

            return isNeeded
        }

        /**
         * Calls func_on_complete exactly once on every path: when the config is still fresh, after
         * parsing, after a parse error, and after a request error.
         */
        private fun getDominiClubConfig(activity: Context, func_on_complete: () -> Unit) {
            if (!isNeedToUpdateConfig(activity)) {
                func_on_complete()
                return
            }

            // LinkedHashMap keeps the parameters in insertion order.
            val params = LinkedHashMap<String, String?>()
            params[requestParams.gameId.field] = m_gameInfo.m_gameId

            ServerHelper.getRequest (
                activity,
                ServerHelper.Func.GET_DOMINI_CLUB_CONFIG.funcName,
                params,
                {
                    try {
                        // Assigned before the bonuses are parsed, so a response without them still
                        // replaces the cached config. If registrationBonus is missing, inviteBonus
                        // is not read and keeps its previous value.
                        m_dominiClubConfig = JSONObject(it)
                        Log.d("m_dominiClubConfig", m_dominiClubConfig.toString())

                        m_coinsRegistration = m_dominiClubConfig!!.getJSONObject("registrationBonus").getJSONObject("COINS").getInt("FREE")
                        Log.d("registrationBonus", m_coinsRegistration.toString())

                        m_coinsInvite = m_dominiClubConfig!!.getJSONObject("inviteBonus").getJSONObject("COINS").getInt("FREE")
                        Log.d("coinsInvite", m_coinsInvite.toString())
                    } catch (e: Exception) {
                        System.out.print(e.localizedMessage)
                    }
                    finally {
                        // Runs in finally so that a malformed response still lets the chain
                        // continue.
                        func_on_complete()
                    }
                },
                {error ->
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show()
                    // The error has already been shown as a toast; the chain continues with
                    // whatever config was cached before, if any.
                    func_on_complete()
                }
            )

        }

        /**
         * Last user info JSON from the server. It is null until getUserInfo parses a response, and
         * becomes null again after onLogout.
         */
        private var m_UserModel: JSONObject? = null

        /**
         * Returns at once, without a request, when the service is marked down or there is no
         * current user id.
         */
        internal fun getUserInfo(activity: Context, func_on_complete: () -> Unit) {

            // The maintenance flag comes from the cached config, so the config should be fetched
            // first, as updateDominiClubInfo does. With no config cached, the flag reads false.
            if (isServiceDown(activity)) {
                func_on_complete()
                return
            }

            val uid: String = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                func_on_complete()
                return
            }

            val map_data = LinkedHashMap<String, String?>()
            map_data[requestParams.uid.field] = uid

            ServerHelper.getRequest(activity, ServerHelper.Func.GET_USER_INFO.funcName, map_data,
                {
                    try {
                        // The model is replaced before the registered field is read, so
                        // getServerRes on the next line reads this response.
                        m_UserModel = JSONObject(it)
                        val resources = getServerRes()

                        // opt returns null for an absent field, and the cast then throws into the
                        // catch, leaving the newcomer flag unchanged. A false value also leaves it
                        // unchanged.
                        val registered = resources.opt(ServerHelper.Events.REGISTERED.fieldName)
                        if (registered as Boolean) {
                            UserInfoHelper.saveAndSetIsNewcomer(activity, false)
                        }
                    } catch (e: Exception) {
                        System.out.print(e.localizedMessage)
                    }
                    finally {
                        func_on_complete()
                    }
                },
                {error ->
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_SHORT).show()
                    func_on_complete()
                }
            )
        }

        /**
         * Returns -1 until a config response with registrationBonus.COINS.FREE has been parsed.
         */
        @JvmStatic
        fun getRegistrationBonusInfo(): Int {
            return m_coinsRegistration
        }
        @JvmStatic
        fun getInviteBonusInfo(): Int {
            return m_coinsInvite
        }

        /**
         * Posts the game info and the current uid to SET_START_RES; fields that were never set go
         * out as empty strings. When the response carries the first-registered-game field, two
         * invite analytics events are sent. onComplete runs on every path.
         */
        fun sendLocalBallance(context: Context, gameInfo: gameInfo, onComplete: () -> Unit) {
            val uid: String = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val map_data = LinkedHashMap<String, String?>()
            map_data[requestParams.bonusForInstall.field] = gameInfo.m_bonusForInstall
            map_data[requestParams.gameId.field] = gameInfo.m_gameId
            map_data[requestParams.invitedBy.field] = gameInfo.m_invitedBy
            map_data[requestParams.resources.field] = gameInfo.m_startBallance
            map_data[requestParams.uid.field] = uid

            // Assigned inside the success lambda.
            var resultData :JSONObject? =null

                ServerHelper.postRequest(context,
                    ServerHelper.Func.SET_START_RES.funcName, map_data,
                    {
                        try {
                            resultData = JSONObject(it)
                            // getString throws when the field is absent, which skips both events
                            // through the catch. The events go out only when the response carries
                            // the field.
                            if (resultData?.getString(ServerHelper.Events.IS_FIRST_REGISTERED_GAME.fieldName) != null) {
                                // Needs an Activity context. With any other Context the cast
                                // throws, no events are sent, and onComplete still runs from
                                // finally.
                                val activity = context as Activity

                                // The first event carries only the inviter id; the second adds the
                                // current user's id.
                                val eventParamsFirstEvent = mapOf(
                                    ServerHelper.EventParam.UNUQIE_ID.fieldName to gameInfo.m_invitedBy
                                )
                                val eventParamsSecondEvent = mapOf(
                                    ServerHelper.EventParam.UNUQIE_ID.fieldName to gameInfo.m_invitedBy,
                                    ServerHelper.EventParam.USER_ID.fieldName to UserInfoHelper.getCrtUserId()
                                )

                                InviteEvent.sendAnalytics(
                                    activity,
                                    ServerHelper.Events.GET_COINS_INVITE.fieldName,
                                    JSONObject(eventParamsFirstEvent).toString()
                                )
                                InviteEvent.sendAnalytics(
                                    activity,
                                    ServerHelper.Events.GET_COINS_FRIENDLINK.fieldName,
                                    JSONObject(eventParamsSecondEvent).toString()
                                )
                            }
                        } catch (e: Exception) {
                            System.out.print(e.localizedMessage)
                        } finally {
                            // Unlike getUserInfo and getDominiClubConfig, request errors here show
                            // no toast and only call onComplete.
                            onComplete()
                        }
                },
                { error ->
                    onComplete()
                })
        }

        fun addRes(context: Context, resources: String, onComplete: () -> Unit) {

            // With no current user nothing is sent, but the caller (the native addResCallback) is
            // still notified.
            val uid = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            // resources must be a JSON object string, such as {"COINS":5}. An array or malformed
            // text makes the constructor throw, and the call ends with onComplete and no request.
            val resJSON: JSONObject
            try {
                resJSON = JSONObject(resources)
            } catch (e: Exception) {
                System.out.print(e.localizedMessage)
                onComplete()
                return
            }

            val map_data = LinkedHashMap<String, String?>()
            // Sent in JSONObject's compact serialized form, not as the raw input string.
            map_data[requestParams.resources.field] = resJSON.toString()
            map_data[requestParams.uid.field] = uid

            // onComplete runs for both success and error, so callers cannot tell the two outcomes
            // apart.
            ServerHelper.postRequest(context, ServerHelper.Func.ADD_RES.funcName, map_data,
                {
                    onComplete ()
                },
                {
                    onComplete ()
                })
        }

        fun subRes(context: Context, resources: String, onComplete: () -> Unit) {

            // As in addRes, an empty uid sends nothing and calls onComplete.
            val uid = UserInfoHelper.getCrtUserId()
            if (uid.isEmpty()) {
                onComplete()
                return
            }

            val resJSON: JSONObject
            try {
                resJSON = JSONObject(resources)
            } catch (e: Exception) {
                System.out.print(e.localizedMessage)
                onComplete()
                return
            }

            val map_data = LinkedHashMap<String, String?>()
            map_data[requestParams.resources.field] = resJSON.toString()
            map_data[requestParams.uid.field] = uid

            // Differs from addRes only in the server function named in the request.
            ServerHelper.postRequest(context, ServerHelper.Func.SUB_RES.funcName, map_data,
                {
                    onComplete ()
                },
                {
                    onComplete ()
                })
        }

        /**
         * Reads the whole google_services raw resource as text, closing the reader through use. It
         * throws JSONException if the text is not a JSON object.
         */
        @Throws(JSONException::class)
        fun readJsonByName(context: Context): JSONObject {

            val jsonFile = context.resources.openRawResource(R.raw.google_services).bufferedReader().use { it.readText() }
            val json = JSONObject(jsonFile)

            return json
        }

        /**
         * Returns the value under key from the first array element that has it, or null if none
         * does. An empty array gives the range 0..-1, so the loop never runs and null comes back.
         * A non-object element makes getJSONObject throw.
         */
        @Throws(JSONException::class)
        fun getObjectFromArrayByName(jsonArray: JSONArray, key: String): JSONObject? {
            var obj: JSONObject? = null
            for (i in 0..jsonArray.length() - 1) {
                if (jsonArray.getJSONObject(i).has(key)) {
                    obj = jsonArray.getJSONObject(i).getJSONObject(key)
                    break
                }
            }

            return obj
        }

        /**
         * Same search as getObjectFromArrayByName, but the value found must be an array.
         */
        @Throws(JSONException::class)
        fun getArrayFromArrayByName(jsonArray: JSONArray, key: String): JSONArray? {
            var innArr: JSONArray? = null
            for (i in 0..jsonArray.length() - 1) {
                if (jsonArray.getJSONObject(i).has(key)) {
                    innArr = jsonArray.getJSONObject(i).getJSONArray(key)
                    break
                }
            }

            return innArr
        }

        /**
         * Same search, returning the string value, or an empty string when no element has the key.
         */
        @Throws(JSONException::class)
        fun getStringFromArrayByName(jsonArray: JSONArray, key: String): String {
            var value: String = ""
            for (i in 0..jsonArray.length() - 1) {
                if (jsonArray.getJSONObject(i).has(key)) {
                    value = jsonArray.getJSONObject(i).getString(key)
                    break
                }
            }

            return value
        }

        /**
         * Reads project_info.project_id. Any failure is logged and turns into an empty string.
         */
        fun getProjectId(googleConfig: JSONObject): String {
            try {
                return googleConfig.getJSONObject("project_info").getString("project_id")
            }
            catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            catch (t: Throwable) {
                // can't allow crash
            }

            return ""
        }

        /**
         * Takes mobilesdk_app_id from the client_info of the first client entry that has one. For
         * example, client=[{"client_info":{"mobilesdk_app_id":"A"}}] gives "A", and a missing path
         * gives "".
         */
        fun getApplicationId(googleConfig: JSONObject): String {
            var result: String = ""
            try {
                val clientArray: JSONArray = googleConfig.getJSONArray("client")
                val obj: JSONObject? = getObjectFromArrayByName(clientArray, "client_info")
                val appId: String? = obj?.getString("mobilesdk_app_id")
                if (appId != null) {
                    result = appId
                }
            }
            catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            catch (t: Throwable) {
                // can't allow crash
            }

            return result
        }
        /**
         * Finds the first client entry with an api_key array, then the first element of that array
         * with current_key. For example, client=[{"api_key":[{"current_key":"K"}]}] gives "K". No
         * match gives "".
         */
        fun getApiKey(googleConfig: JSONObject): String {
            var result: String = ""
            try {
                val clientArray: JSONArray = googleConfig.getJSONArray("client")
                val apiKeysData: JSONArray? = getArrayFromArrayByName(clientArray, "api_key")
                if (apiKeysData != null) {
                    result = getStringFromArrayByName(apiKeysData, "current_key")
                }
            }
            catch (e: Exception) {
                Log.e(TAG, e.toString())
            }
            catch (t: Throwable) {
                // can't allow crash
            }

            return result
        }

        @JvmStatic
        fun getUserEmailForTestApp(): String {
            return getUserEmail()
        }

        /**
         * Returns an empty string when there is no user model or when it has no email; getString's
         * exception for a missing key is caught and logged.
         */
        fun getUserEmail(): String {
            var result: String = ""
            try {
                val userEmail: String? = m_UserModel?.getString(userInfoFields.email.field)
                if (userEmail != null) {
                    result = userEmail
                }
            }
            catch (e: Exception) {
                Log.e(TAG, e.message ?: "exception!")
            }
            catch (t: Throwable) {
                // can't allow crash
            }

            return result
        }

        /**
         * Reads false when no config is cached or when the key is absent.
         */
        fun getConfigBooleanValue(key: String): Boolean {

            return getBooleanWithDefault(m_dominiClubConfig, key, false)
        }

        /**
         * Gives "{}" when there is no user model or no resources object.
         */
        @JvmStatic
        fun getServerResJSON(): String {
            return getServerRes().toString()
        }

        /**
         * Returns the resources object from the user model, or a fresh empty JSONObject when there
         * is no model or the key is missing.
         */
        fun getServerRes(): JSONObject {
            var result: JSONObject = JSONObject()
            try {
                val resources: JSONObject? = m_UserModel?.getJSONObject(userInfoFields.resources.field)
                if (resources != null) {
                    result = resources
                }
            }
            catch (e: Exception) {
                Log.e(TAG, e.message ?: "exception!")
            }
            catch (t: Throwable) {
                // can't allow crash
            }

            return result
        }

        /**
         * Toasts must be created on the UI thread, so callers on background threads go through
         * runOnUiThread.
         */
        fun showToastOnUIThread(activity: Activity, stringId: Int, toastLength: Int) {
            activity.runOnUiThread(java.lang.Runnable {
                Toast.makeText(activity, activity.getText(stringId), toastLength).show()
            })
        }

        /**
         * The key is the entry name of R.bool.the_service_is_down_for_maintance, looked up in the
         * server config. The local boolean resource value is not read.
         */
        fun isServiceDown(context: Context): Boolean {
            val keyName: String = context.resources.getResourceEntryName(R.bool.the_service_is_down_for_maintance)
            return getConfigBooleanValue(keyName)
        }

        /**
         * The subject joins two string resources with m_gameName.
         */
        fun openEmailClient(activity: Activity, emailAddress: String) {
            val subject = activity.getString(R.string.token_support_subject) + " 1.0.1 " + activity.getString(R.string.token_email_question) + m_gameName
            val sendEmailIntent = Intent(Intent.ACTION_SENDTO)
            sendEmailIntent.data = Uri.parse("mailto:" + emailAddress + "?subject=" + subject)
            // When no app resolves the mailto intent, nothing happens and no toast appears. The
            // no-client toast shows only if launching throws.
            if (sendEmailIntent.resolveActivity(activity.packageManager) != null) {
                try {
                    safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity,sendEmailIntent)
                } catch (e: RuntimeException) {
                    showToastOnUIThread(activity, R.string.token_no_email_client, Toast.LENGTH_SHORT)
                }
            }
        }

        /**
         * If no app handles the URL, the ActivityNotFoundException is logged and nothing else
         * happens.
         */
        fun openUrl(activity: Activity, url: String) {
            val openUrlIntent = Intent(Intent.ACTION_VIEW)
            openUrlIntent.data = Uri.parse(url)
            try {
                safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity,openUrlIntent)
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, e.toString())
            }
        }

        /**
         * FLAG_NOT_TOUCHABLE makes the window ignore all touches until it is cleared. A null
         * activity or window makes either branch a no-op.
         */
        fun enableUserInput(activity: Activity?, isNeedToEnable: Boolean) {
            if (isNeedToEnable) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
            else {
                activity?.window?.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            }
        }

        /**
         * Always posts to the main looper, so funcToRun runs later even when the caller is already
         * on the main thread.
         */
        fun runOnMainThread(funcToRun: () -> Unit) {
            Handler(Looper.getMainLooper()).post() {
                funcToRun()
            }
        }

        /**
         * getPreferences is private to the calling activity's class, so a value saved from one
         * activity class is not visible from another. apply writes asynchronously.
         */
        fun saveString(activity: Activity, inKey: String, inValue: String) {
            val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
            val prefsEditor = sharedPreferences.edit()
            prefsEditor.putString(inKey, inValue)
            prefsEditor.apply()
        }

        /**
         * Returns an empty string for an unknown key.
         */
        fun getString(activity: Activity, inKey: String): String? {

            val sharedPreferences = activity.getPreferences(Context.MODE_PRIVATE)
            return sharedPreferences.getString(inKey, "")
        }

        /**
         * On API 23 and above, this checks the active network's transports: Wi-Fi, cellular,
         * Ethernet or Bluetooth count as connected, and any other transport does not. Older
         * versions fall back to activeNetworkInfo.isConnected.
         */
        private fun isConnectedToAny(context: Activity): Boolean{
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork ?: return false
                val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
                return when {
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                    activeNetwork.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> true
                    else -> false
                }
            } else {
                val activeNetworkInfo = connectivityManager.activeNetworkInfo ?: return false
                return activeNetworkInfo.isConnected
            }
        }

        /**
         * Returns true only when a network transport is present and ConnectionChecker also reports
         * that the internet is reachable.
         */
        @JvmStatic
        fun isInternetAvailable(activity: Activity) : Boolean {
            return isConnectedToAny(activity) && ConnectionChecker.isInternetAvailable()
        }

        /**
         * Gives "{}" when no user info has been loaded.
         */
        @JvmStatic
        fun getUserInfoJsonString(): String {
            return m_UserModel?.toString() ?: "{}"
        }


        // --------------- safedk functions
        @JvmStatic
        fun safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity: Activity, intent: Intent?) {
            // Logs through Logger, then starts the activity unless the intent is null, in which
            // case it returns without launching. Exceptions from startActivity reach the callers,
            // which catch them.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) return
            
            activity.startActivity(intent)
        }
        // --------------- safedk functions

        private val TAG: String = "Helper"
    }
}
