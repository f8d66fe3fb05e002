/*
 * Receives the result of a Facebook login and turns it into a Firebase email login. On success it
 * requests the user's Graph profile and builds a login from the profile id plus "@facebook.com".
 * It then runs processAuth with the FACEBOOK type and reports the outcome to the shared
 * DCActivity. Cancel and error results only show a toast.
 */
package com.quanevo.dominiclub.auth

import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.R
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult

class FacebookLoginCallback : FacebookCallback<LoginResult> {

    override fun onSuccess(loginResult: LoginResult) {
        GraphRequest.newMeRequest(loginResult.accessToken
        ) { me, _ ->
            val activity = DCActivity.sharedInstance()
            // Without a shared DCActivity the profile response is ignored and no outcome is
            // reported.
            if (activity == null) return@newMeRequest
            // A missing response or id ends the flow here, without calling onLogin or
            // signInFailed.
            if (me != null && me.has("id")) {
                val user = me.getString("id") + "@facebook.com"
                EmailAuthFirebaseActivity.processAuth(activity as AppCompatActivity,
                    _login = user,
                    _signInType = DCActivity.SIGN_IN_TYPE.FACEBOOK) { success, errorString ->
                    if (success) {
                        activity.onLogin()
                    } else {
                        activity.signInFailed(DCActivity.SIGN_IN_TYPE.FACEBOOK)
                    }
                }

            }
        }.executeAsync()
    }

    override fun onCancel() {
        Toast.makeText(DCActivity.sharedInstance(), R.string.facebook_login_canceled, Toast.LENGTH_SHORT).show()
    }

    override fun onError(exception: FacebookException) {
        val activity = DCActivity.sharedInstance() ?: return
        Toast.makeText(activity,
            activity.getString(R.string.facebook_login_error) +
                    " " + exception.localizedMessage,
            Toast.LENGTH_SHORT).show()
    }
}
