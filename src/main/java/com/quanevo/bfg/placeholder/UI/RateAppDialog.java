/*
 * A screenless activity that opens the rate prompt at once and finishes when the prompt is
 * dismissed, whichever button closed it.
 */
package com.quanevo.bfg.placeholder.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.cc5.R;

/**
 * Asks the player to rate the game. Rating or declining for good sets never_rate_dialog, after
 * which GameActivity.rateDialog no longer opens this screen; "later" leaves it unset.
 */
public class RateAppDialog extends Activity {

    public static final String NEVER_RATE_DIALOG = "never_rate_dialog";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rate writes the flag before GameActivity.rateApp runs; the neutral button has no
        // handler, so "later" only dismisses the prompt, and the dismiss listener then finishes
        // the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_dialog_title)
                .setMessage(R.string.rate_dialog_message)
                .setPositiveButton(R.string.rate_dialog_rate, (dialog, which) -> {
                    neverShowAgain();
                    GameActivity.getGameActivity().rateApp();
                })
                .setNeutralButton(R.string.rate_dialog_later, null)
                .setNegativeButton(R.string.rate_dialog_never, (dialog, which) -> neverShowAgain())
                .setOnDismissListener(dialog -> finish())
                .show();
    }

    /**
     * Sets the flag to 1 and adds one to the value stored under GameActivity.m_RateCount: a stored
     * 2 becomes 3, and a missing value counts as 0 and becomes 1.
     */
    private void neverShowAgain() {
        SharedPreferences prefs = GameActivity.m_SharedPreferences;
        int count = prefs.getInt(GameActivity.m_RateCount, 0);
        // Both keys go in one edit; apply does not block the click while it writes.
        prefs.edit().putInt(NEVER_RATE_DIALOG, 1).putInt(GameActivity.m_RateCount, count + 1).apply();
    }
}
