/*
 * Tests JProxy's static entry points against a GameActivity built by Robolectric, then checks what
 * reaches Android: started activities, content-resolver inserts, the game view's keep-screen-on
 * flag and the input method manager's soft-input state. None of these JProxy calls is handed an
 * activity, so each test builds one first and reads that activity's shadow afterwards. Work that
 * lands on the main looper is flushed with idle() before anything is asserted. The last test reads
 * a ping log over HTTP, from the base URL held in the games.url system property.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.inputmethod.InputMethodManager;

import com.quanevo.bfg.placeholder.UI.RateAppDialog;
import com.quanevo.cc5.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class JProxyServicesTest {

    /**
     * Shows the rating dialog as its own activity, clicks the given DialogInterface.BUTTON_*
     * constant on the AlertDialog that setup() showed, and then drains the main looper. Without
     * that drain, the click's effects on the rated state could still be queued when the caller
     * asserts.
     */
    private static void answerRateDialog(int button) {
        Robolectric.buildActivity(RateAppDialog.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateDialogIsOfferedUntilThePlayerDeclinesForGood() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();

        // The app is not rated yet, so this call starts RateAppDialog.
        JProxy.rateDialog();
        // getNextStartedActivity removes the intent it returns, so the null check at the end of
        // this test sees only what happens after the player's decline.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RateAppDialog.class.getName(), started.getComponent().getClassName());
        // A neutral answer leaves the app unrated, so the dialog is offered again; the negative
        // answer that follows marks it rated for good.
        answerRateDialog(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(JProxy.isAppRated());

        answerRateDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(JProxy.isAppRated());
        JProxy.rateDialog();
        // Once the app is rated, rateDialog starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rateGameOpensTheStorePage() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        JProxy.rateGame();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store link is the market scheme plus this app's package id.
        assertEquals("market://details?id=com.quanevo.cc5", started.getDataString());
    }

    @Test
    public void imageIsSavedToTheGallery() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Only the last path segment, "shot.png", is expected as the display name, and the MIME
        // type is expected to be PNG; the 3 matches the byte array's length.
        JProxy.setImageToGallery("/sdcard/Pictures/shot.png", new byte[] {1, 2, 3}, 3);
        // The insert is expected only after the main looper has run, so it is drained before the
        // content resolver's recorded inserts are read.
        shadowOf(Looper.getMainLooper()).idle();
        ContentValues saved = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", saved.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void sleepTimerAndSystemInfo() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Disabling the sleep timer sets keepScreenOn on the game view and enabling it clears it;
        // each change is applied on the main looper, hence the idle after each call.
        JProxy.DisableSleepTimer();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mView.getKeepScreenOn());
        JProxy.EnableSleepTimer();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.mView.getKeepScreenOn());
        // The expected "en" is the locale that Robolectric runs with by default.
        assertEquals("en", JProxy.getSystemLanguage());
        assertTrue(JProxy.getSystemInfo().startsWith("System info:"));
    }

    @Test
    public void theEngineShowsAndHidesTheKeyboardOverTheFocusedGameView() {
        // The static flag is cleared before the activity is built, so this activity starts from it
        // being false; clicking the close button then leaves the game view holding focus.
        GameActivity.m_bIsMoregamesShown = false;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        activity.findViewById(R.id.btn_close_more_games).performClick();
        assertTrue(activity.mView.isFocused());
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // While the game view is focused, true shows the soft keyboard and false hides it.
        JProxy.showVirtualKeyboard(true);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());

        // With no view focused, the keyboard is hidden from the window
        JProxy.showVirtualKeyboard(true);
        // Making the view unfocusable drops its focus, and the null check below proves that no
        // view is focused when the hide call comes.
        activity.mView.setFocusable(false);
        assertNull(activity.getCurrentFocus());
        JProxy.showVirtualKeyboard(false);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void gameDataIsTakenFromWhereObbProviderChooses() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // INTERNAL_APK: the data file inside the APK, and the game view is shown at once
        assertEquals("main_41_com_quanevo_cc5.jet", JProxy.getExternalResourcesPathMainObb());
        assertEquals(android.view.View.VISIBLE, activity.mView.getVisibility());
    }

    /**
     * Reads the whole ping log as UTF-8 text; "dev/pings" is appended directly, so games.url must
     * end with a slash.
     */
    private static String pings() throws Exception {
        try (InputStream in = new URL(System.getProperty("games.url") + "dev/pings").openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    @Test
    public void startSendsTheAdvertisingIdCounterPing() throws Exception {
        // Counts the log's lines before start, then polls up to 100 times at 100 ms, about 10 s,
        // until the count changes, idling the main looper each round so posted callbacks run.
        int before = pings().split("\n").length;
        Robolectric.buildActivity(GameActivity.class).setup();
        for (int i = 0; i < 100 && pings().split("\n").length == before; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The newest ping must end with "google false".
        assertTrue(pings().endsWith("google false"));
    }
}
