/*
 * Signs in with a Google account chosen in the system account picker. auth launches the picker
 * using the GOOGLE ordinal as the request code. processAuth then takes the picker's result and
 * passes the chosen account name to the shared email flow as the login. Every failure path ends in
 * DCActivity.signInFailed with the GOOGLE type.
 */
package com.quanevo.dominiclub.auth

import android.app.Activity.RESULT_OK
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.google.android.gms.common.AccountPicker

class GoogleAuth {
    companion object {
        fun auth(_activity: AppCompatActivity) {
            val options = AccountPicker.AccountChooserOptions.Builder()
                .setAllowableAccountsTypes(arrayListOf("com.google"))
                .build()
            val intent = AccountPicker.newChooseAccountIntent(options)
            // The GOOGLE ordinal is the request code, so the picker result returns with that code
            // in the activity's result handling.
            _activity.startActivityForResult(intent, DCActivity.SIGN_IN_TYPE.GOOGLE.ordinal)
        }

        fun processAuth(_activity: DCActivity, _resultCode: Int, _data: Intent?) {
            if (_resultCode == RESULT_OK) {
                // The chosen account name is read from the "authAccount" extra, and a null intent
                // or a missing extra counts as failure.
                val accountName = _data?.getStringExtra("authAccount")
                if (accountName == null) {
                    _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE)
                } else {
                    EmailAuthFirebaseActivity.processAuth(
                        _activity,
                        _login = accountName,
                        _signInType = DCActivity.SIGN_IN_TYPE.GOOGLE,
                        _hasEmailConsent = false,
                        _onComplete = { success, errorString ->
                            if (success) {
                                // On failure processAuth always supplies a non-null message, so
                                // the let branch reports it through signInFailed.
                                _activity.onLogin()
                            } else
                                errorString?.let { _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE, it) }
                        }
                    )
                }
            } else {
                // Any result code other than RESULT_OK, such as a dismissed picker, is treated as
                // a failed sign-in.
                _activity.signInFailed(DCActivity.SIGN_IN_TYPE.GOOGLE)
            }
        }
    }
}
