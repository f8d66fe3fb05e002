/*
 * Checks that a cancelled Google sign-in reaches the caller as user_cancelled. The test starts
 * signInUsingGoogle from a bare host activity, builds GoogleSigninActivity from the intent that
 * call started, then answers the activity's own for-result intent with RESULT_CANCELED and a
 * SIGN_IN_CANCELLED status. Failures are collected in a list so the test can require exactly one,
 * and the activity must finish.
 */
package com.zoho.accounts.clientframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the store alone, without the game's App
public class GoogleSigninActivityTest {

    @Test
    public void cancelledGoogleSignInReportsUserCancelled() {
        List<IAMErrorCodes> failures = new ArrayList<>();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IAMClientSDK.getInstance(host).signInUsingGoogle(host, "client.apps.googleusercontent.com", new IAMTokenCallback() {
            @Override public void onTokenFetchInitiated() { }
            @Override public void onTokenFetchComplete(IAMToken iamToken) { }
            @Override public void onTokenFetchFailed(IAMErrorCodes iamErrorCodes) { failures.add(iamErrorCodes); }
        });
        // Robolectric records the started intent instead of launching it, so the activity is built
        // from that intent by hand and receives the same extras.
        Intent start = shadowOf(host).getNextStartedActivity();
        GoogleSigninActivity activity = Robolectric.buildActivity(GoogleSigninActivity.class, start).setup().get();

        ShadowActivity shadow = shadowOf(activity);
        // The activity's own started-for-result intent is kept so that the result can be delivered
        // to that request.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        // the sign-in screen answers a cancel with its status in the result
        Intent result = new Intent().putExtra("googleSignInStatus", new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        shadow.receiveResult(signIn, Activity.RESULT_CANCELED, result);

        // List equality requires exactly one failure with this code; a second report would fail
        // the test.
        assertEquals(List.of(IAMErrorCodes.user_cancelled), failures);
        assertTrue(activity.isFinishing());
    }
}
