package com.quanevo.bfg.placeholder.billing;

import android.content.Intent;

/**
 * A part of the game that follows GameActivity's lifecycle through ActivityObservable; each
 * callback does nothing unless the part overrides it.
 */
public class ActivityObserver {

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }
}
