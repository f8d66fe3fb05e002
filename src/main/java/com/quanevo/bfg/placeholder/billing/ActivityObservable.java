/*
 * Fans each GameActivity lifecycle call out to the registered observers: the activity adds
 * observers, then calls the matching method here, which calls it on each observer in list order.
 * Observers are never removed, and one added twice is called twice.
 */
package com.quanevo.bfg.placeholder.billing;

import android.content.Intent;

import com.quanevo.bfg.placeholder.GameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands GameActivity's lifecycle callbacks to its observers, in the order they were added.
 */
public class ActivityObservable {

    private final GameActivity m_Activity;
    /**
     * Observers must not be added from inside a callback, or the for-each loops throw
     * ConcurrentModificationException.
     */
    private final List<ActivityObserver> m_Observers = new ArrayList<>();

    public ActivityObservable(GameActivity activity) {
        m_Activity = activity;
    }

    public void addObserver(ActivityObserver observer) {
        m_Observers.add(observer);
    }

    public void onCreate() {
        for (ActivityObserver observer : m_Observers) observer.onCreate();
    }

    public void onStart() {
        for (ActivityObserver observer : m_Observers) observer.onStart();
    }

    public void onResume() {
        for (ActivityObserver observer : m_Observers) observer.onResume();
    }

    public void onPause() {
        for (ActivityObserver observer : m_Observers) observer.onPause();
    }

    public void onStop() {
        for (ActivityObserver observer : m_Observers) observer.onStop();
    }

    public void onDestroy() {
        for (ActivityObserver observer : m_Observers) observer.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        for (ActivityObserver observer : m_Observers) observer.onNewIntent(intent);
    }

    /**
     * Every observer gets every result, whatever its request code, so each must check the code
     * itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityObserver observer : m_Observers) observer.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each callback returns void, so no observer can stop the back press from reaching the
     * observers after it.
     */
    public void onBackPressed() {
        for (ActivityObserver observer : m_Observers) observer.onBackPressed();
    }
}
