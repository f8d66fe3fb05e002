/*
 * Runs Google Sign-In as a short-lived activity. onCreate builds a client that requests the email
 * and an ID token for the client ID passed in the "google client id" extra. onPostCreate launches
 * the sign-in screen with request code 1002. onActivityResult either hands the ID token to
 * IAMClientSDK or reports a failure on the shared token callback, and every path after a result
 * finishes the activity.
 */
package com.zoho.accounts.clientframework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.safedk.android.utils.Logger;

public class GoogleSigninActivity extends Activity {
    GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String googleClientID = getIntent().getStringExtra("google client id");
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN )
                .requestEmail()
                .requestIdToken(googleClientID)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs on every creation, including re-creation, so sign-in is launched again
        // each time.
        signIn();
    }

    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        safedk_GoogleSigninActivity_startActivityForResult_f5d644a9cccc54bf273e7b6a2b072e77(this,signInIntent, 1002);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Fires for every result before the request code is checked, so listeners see it even when
        // a failure follows.
        IAMClientSDK.getTokenCallback().onTokenFetchInitiated();
        if (requestCode == 1002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        } else {
            Log.e("Request code failed");
            // Any result not carrying request code 1002 is reported as a failure.
            throwFailure("Request code failed");
        }
    }

    private void throwFailure(String err){
        // The message is mapped to an IAMErrorCodes value by Util.getErrorCode.
        throwFailure(Util.getErrorCode(err));
    }

    private void throwFailure(IAMErrorCodes code){
        IAMClientSDK.getTokenCallback().onTokenFetchFailed(code);
        finish();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // Despite its name, this holds the account's ID token, which is what
            // getAuthTokenForNativeGoogle receives.
            String serverAuthCode = account.getIdToken();
            if (serverAuthCode != null) {
                IAMClientSDK.getInstance(this).getAuthTokenForNativeGoogle(serverAuthCode);
                // On success the activity finishes without reporting anything on the token
                // callback itself.
                finish();
            } else {
                Log.e("Could not able to get the token");
                throwFailure("Could not able to get the token");
            }
        }catch (ApiException e){
            // Status 12501 is reported directly as user_cancelled rather than through the message
            // mapping.
            if (12501 == e.getStatusCode()) {
                throwFailure(IAMErrorCodes.user_cancelled);
            } else {
                Log.e("signInResult:failed code=" + e.getMessage());
                throwFailure("signInResult:failed code=" + e.getMessage());
            }

        }catch (Exception e) {
            Log.e("signInResult:failed code=" + e.getMessage());
            throwFailure("signInResult:failed code=" + e.getMessage());
        }
    }

    /**
     * Logs the call, then launches the intent for a result. A null intent launches nothing, so no
     * onActivityResult follows and the activity stays open without reporting.
     */
    public static void safedk_GoogleSigninActivity_startActivityForResult_f5d644a9cccc54bf273e7b6a2b072e77(GoogleSigninActivity googleSigninActivity, Intent intent, int requestCode){
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/zoho/accounts/clientframework/GoogleSigninActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
            return;
        googleSigninActivity.startActivityForResult(intent, requestCode);
    }
}
