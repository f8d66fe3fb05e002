/*
 * This sign-in screen offers email, Facebook and Google buttons. Facebook and Google results come
 * back through onActivityResult, and auth code then reports onLogin, onRegistration or
 * signInFailed on it. The static sharedInstance exposes the screen while it exists. onLogin closes
 * the screen only after the user update's callback has run.
 */
package com.quanevo.dominiclub

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.CallbackManager
import com.facebook.login.LoginManager
import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity
import com.quanevo.dominiclub.auth.FacebookLoginCallback
import com.quanevo.dominiclub.auth.GoogleAuth

import org.json.JSONObject

/** The club's sign-in screen: email, Facebook or Google; a signed-in user becomes the club user. */
class DCActivity : AppCompatActivity() {

    /**
     * Ordinals matter here: GOOGLE's ordinal 2 is the request code matched in onActivityResult,
     * and onRegistration maps its int back by ordinal. Reordering the constants changes both.
     */
    enum class SIGN_IN_TYPE {
        EMAIL,
        FACEBOOK,
        GOOGLE,
    }

    companion object {
        private var m_sharedInstance: DCActivity? = null

        @JvmStatic
        fun sharedInstance(): DCActivity? {
            return m_sharedInstance
        }
    }

    private var m_facebookCallbackManager: CallbackManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        m_sharedInstance = this
        setContentView(R.layout.dc_activity)

        findViewById<Button>(R.id.emailBtn).setOnClickListener {
            startActivity(Intent(this, EmailAuthFirebaseActivity::class.java))
        }
        findViewById<Button>(R.id.facebookBtn).setOnClickListener {
            // The manager is created on the first Facebook tap and reused afterwards, so it is the
            // one onActivityResult forwards results to.
            val callbackManager = m_facebookCallbackManager ?: CallbackManager.Factory.create()
            m_facebookCallbackManager = callbackManager
            LoginManager.getInstance().registerCallback(callbackManager, FacebookLoginCallback())
            LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
        }
        findViewById<Button>(R.id.googleBtn).setOnClickListener {
            GoogleAuth.auth(this)
        }
    }

    override fun onDestroy() {
        // The reference is cleared only while it still points here, so a newer screen created
        // before this one is destroyed stays reachable.
        if (m_sharedInstance === this) {
            m_sharedInstance = null
        }
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with the Google request code go to GoogleAuth. Any other result goes to the
        // Facebook manager, and is dropped while the manager is still null before the first
        // Facebook tap.
        if (requestCode == SIGN_IN_TYPE.GOOGLE.ordinal) {
            GoogleAuth.processAuth(this, resultCode, data)
        } else {
            m_facebookCallbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun onRegistration(signInType: Int, hasEmailConsent: Boolean) {
        UserInfoHelper.saveAndSetIsNewcomer(this, true)
        // signInType is an ordinal, e.g. 1 becomes "FACEBOOK". A value outside 0..2 throws when
        // indexing values().
        InviteEvent.sendAnalytics(this, ServerHelper.Events.REGISTRATION_USER.fieldName, JSONObject(mapOf(
            "signInType" to SIGN_IN_TYPE.values()[signInType].name,
            "emailConsent" to hasEmailConsent
        )).toString())
    }

    fun startLoading(isLoading: Boolean) {
        findViewById<ProgressBar>(R.id.loadingBar).visibility = if (isLoading) View.VISIBLE else View.GONE
        Helper.enableUserInput(this, !isLoading)
    }

    /** The signed-in account becomes the club user; the engine hears when the club info is updated. */
    fun onLogin() {
        // The block runs once the user id and info are updated. Only then is the engine told, the
        // progress bar hidden and the screen closed.
        UserInfoHelper.updateUserIdAndInfo(this) {
            Helper.updateDominiClubInfoCPP(this)
            startLoading(false)
            finish()
        }
    }

    fun signInFailed(signInType: SIGN_IN_TYPE) {
        signInFailed(signInType, getString(R.string.sign_in_failed))
    }

    fun signInFailed(signInType: SIGN_IN_TYPE, message: String) {
        startLoading(false)
        // The toast is prefixed with the provider name, e.g. "GOOGLE: " followed by the message.
        Toast.makeText(this, signInType.name + ": " + message, Toast.LENGTH_SHORT).show()
    }
}
