/*
 * Registers and signs in Firebase users by email and password, either from credentials typed on
 * this screen or from a login handed over by the Facebook and Google flows. Both paths call
 * createAccount first and then always call signIn, whatever the creation result. A login that
 * already has an account therefore fails creation but can still sign in. A successful creation
 * reports the sign-in type and email consent to the shared DCActivity. For handed-over logins,
 * processAuth derives the password from the login itself, so the same login always maps to the
 * same password.
 */
package com.quanevo.dominiclub.auth

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.quanevo.dominiclub.DCActivity
import com.quanevo.dominiclub.Helper
import com.quanevo.dominiclub.R
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import java.math.BigInteger
import java.security.MessageDigest

/**
 * Fullscreen landscape screen that acts as the click listener for its own close and login buttons.
 */
class EmailAuthFirebaseActivity : AppCompatActivity() , View.OnClickListener {
    private val TAG = "EmailAuthFirebaseActivity"

    companion object {
        /**
         * Method which creates a Firebase user account with an email and password associated to the
         * user.
         *
         * @param _activity current Activity
         * @param _email The email input entered by the end user.
         * @param _password The password input entered by the end user.
         */
        fun createAccount(
            _activity: AppCompatActivity,
            _email: String,
            _password: String,
            _signInType: DCActivity.SIGN_IN_TYPE,
            _hasEmailConsent: Boolean,
            _onComplete: (success: Boolean) -> Unit
        ) {
            // The completion listener is scoped to the given activity, so the Task API drops it
            // when that activity stops.
            Helper.dominiClubFirebaseAuthInstance.createUserWithEmailAndPassword(
                _email,
                _password
            ).addOnCompleteListener(_activity) { task: Task<AuthResult> ->
                if (task.isSuccessful) {
                    // The enum ordinal is passed on, so reordering SIGN_IN_TYPE changes the value
                    // DCActivity receives.
                    DCActivity.sharedInstance()?.onRegistration(_signInType.ordinal, _hasEmailConsent)
                }
                // Only a success flag is reported, and any Firebase error text from account
                // creation is discarded.
                _onComplete(task.isSuccessful)
            }
        }

        fun signIn(
            _activity: Activity,
            _email: String,
            _password: String,
            _onComplete: (success: Boolean, error: String?) -> Unit
        ) {
            // The error is the exception's localized message, which is null when sign-in succeeds.
            Helper.dominiClubFirebaseAuthInstance.signInWithEmailAndPassword(_email, _password)
                .addOnCompleteListener(_activity) { task: Task<AuthResult> ->
                    _onComplete(
                        task.isSuccessful,
                        task.exception?.localizedMessage
                    )
                }
        }

        fun processAuth(
            _activity: AppCompatActivity,
            _login: String,
            _signInType: DCActivity.SIGN_IN_TYPE,
            _hasEmailConsent: Boolean = false,
            _onComplete: (success: Boolean, error: String?) -> Unit
        ) {
            DCActivity.sharedInstance()?.startLoading(true)
            val email = _login
            // password is MD5 hash of the reversed user name
            val password = md5(_login.reversed())
            // we start our internal cycle of sign in / sign up
            createAccount(_activity, email, password, _signInType, _hasEmailConsent) { success ->
                signIn(_activity, email, password) { success2, errorString2 ->
                    if (success2) {
                        // sign in succeeded
                        _onComplete(true, null)
                    } else if (success) {
                        // The account was just created, yet sign-in failed, and the text carries
                        // signIn's error.
                        _onComplete(false, "Sign in failed with $errorString2")
                    } else {
                        // Both steps failed, so only the creation failure is reported and signIn's
                        // error is dropped.
                        _onComplete(false, "Sign up failed")
                    }
                }
            }
        }

        /** A signed-in user closes the email screen and is handed to DCActivity; a failure is shown. */
        fun signInCallback(_activity: Activity, _success: Boolean, _error: String?) {
            if (_success) {
                DCActivity.sharedInstance()?.onLogin()
                _activity.finish()
            } else {
                // Falls back to the generic string resource when no error text was supplied.
                Toast.makeText(_activity, _error ?: _activity.getString(R.string.sign_in_failed), Toast.LENGTH_SHORT).show()
            }
        }

        private fun isValidEmail(target: String): Boolean {
            // Requires the whole string to match Android's email pattern, not just a part of it.
            return Patterns.EMAIL_ADDRESS.matcher(target)
                .matches()
        }

        fun md5(_inputString: String): String {
            val md = MessageDigest.getInstance("MD5")
            // Signum 1 keeps the 16-byte digest positive. toString(16) drops leading zero nibbles,
            // so a digest starting with byte 0x0a yields 31 hex digits, and padStart restores the
            // fixed 32-character form.
            return BigInteger(1, md.digest(_inputString.toByteArray()))
                .toString(16)
                .padStart(32, '0')
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flags are set before setContentView so the layout is first laid out without the
        // status bar.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // screen in landscape mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        setContentView(R.layout.auth_with_email)

        val closeButton = findViewById<View>(R.id.closeEmailBtn) as Button
        closeButton.setOnClickListener(this)

        val loginBtn = findViewById<View>(R.id.loginBtn) as Button
        loginBtn.setOnClickListener(this)

        val passwordTextEs = findViewById<View>(R.id.textPassword) as EditText
        // The password variation with the text class makes the field mask what is typed.
        passwordTextEs.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or
                InputType.TYPE_CLASS_TEXT

        // If any character in the inserted range is not a letter or digit, the whole insertion is
        // replaced by nothing. Pasting "ab1!" therefore adds no characters, while returning null
        // accepts the input unchanged.
        passwordTextEs.filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            for (index in start until end) {
                if (!Character.isLetterOrDigit(source[index])) {
                    return@InputFilter ""
                }
            }
            null
        })
    }

    private fun isValidPassword(_password: String) : Boolean {
        // Accepts passwords of six or more characters.
        return (_password.isNotEmpty() && _password.length > 5);
    }

    private fun signInInternal(_email: String, _password: String) {
        // The email is checked before the password, so only the first problem found is shown.
        if (!isValidEmail(_email)) {
            val errorMsg = getString(R.string.check_email)
            Log.d(TAG, errorMsg)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
        } else if (!isValidPassword(_password)) {
            val errorMsg = getString(R.string.check_password)
            Log.d(TAG, errorMsg)
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
        } else {
            // The checkbox state is read at submit time and becomes the email-consent flag stored
            // on registration.
            val receiveMsgCheckBox = findViewById<CheckBox>(R.id.receiveMsgCheckBox)
            // Uses the same create-then-sign-in chain as processAuth, with the typed password. The
            // final result goes to signInCallback, which either finishes this screen or shows a
            // toast.
            createAccount(
                this,
                _email,
                _password,
                DCActivity.SIGN_IN_TYPE.EMAIL,
                receiveMsgCheckBox.isChecked
            ) { success ->
                signIn(
                    this,
                    _email,
                    _password
                ) { success2, errorString2 ->
                    signInCallback(
                        this,
                        success2,
                        errorString2
                    )
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Both fields are looked up on every click, including clicks on the close button.
        val registerUserEmailEditTxt = findViewById<View>(R.id.textEmail) as EditText
        val registerUserPasswordEditTxt = findViewById<View>(R.id.textPassword) as EditText
        when (v.id) {
            R.id.closeEmailBtn -> this.finish()
            R.id.loginBtn -> {
                // 1st try to register new user account
                val email = registerUserEmailEditTxt.text.toString().trim()
                // The password is trimmed as well, so its length check runs on the trimmed text.
                val password = registerUserPasswordEditTxt.text.toString().trim()
                signInInternal(email, password)
            }
        }
    }

}
