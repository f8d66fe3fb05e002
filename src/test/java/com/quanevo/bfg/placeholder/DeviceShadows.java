package com.quanevo.bfg.placeholder;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a device that Robolectric leaves out, named in robolectric.properties so that the start and
 * every test get it.
 */
public class DeviceShadows {
    /** A device names its networks ("WIFI", "MOBILE"), which the help-desk SDK's connectivity check reads. */
    @Implements(NetworkInfo.class)
    public static class NamedNetworkInfo extends ShadowNetworkInfo {
        @Implementation
        protected String getTypeName() {
            return ConnectivityManager.getNetworkTypeName(getType());
        }
    }

    /** A device's activity reports the view that holds its window's focus. */
    @Implements(Activity.class)
    public static class FocusedActivity extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected android.view.View getCurrentFocus() {
            return activity.getWindow() == null ? null : activity.getWindow().getCurrentFocus();
        }
    }

    /**
     * A device creates the manifest's androidx.startup provider as the process starts, before the application's onCreate
     * (it initialises WorkManager); Robolectric creates a provider only when a resolver first asks for its authority, so
     * the start asks for it. Each test's application is a new process: the last one's start-up state goes first. The
     * process bears its package's name, as the manifest names no other (WorkManager runs work only in that process).
     */
    @Implements(Application.class)
    public static class StartedApplication extends ShadowApplication {
        @RealObject
        private Application application;

        @Implementation
        protected void onCreate() throws Exception {
            ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
            ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
            WorkManagerImpl.setDelegate(null);
            application.getApplicationInfo().processName = application.getPackageName();
            setProcessName(application.getPackageName());
            String authority = application.getPackageManager().getProviderInfo(new ComponentName(application, InitializationProvider.class), 0).authority;
            application.getContentResolver().acquireContentProviderClient(authority).close();
        }
    }

    /**
     * A device's speech engine: once bound it reports itself ready (onInit), and it speaks its queue in time, about
     * fifteen characters a second at rate 1: each utterance starts, is spoken while isSpeaking, and is done before the next
     * starts; stop drops the queue, each dropped utterance stopped. Robolectric's engine calls no onInit, never speaks and
     * is done with each utterance at once.
     */
    @Implements(TextToSpeech.class)
    public static class SpeakingTextToSpeech extends ShadowTextToSpeech {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final List<String> queue = new ArrayList<>(); // utterance ids, the first being spoken
        private final List<Integer> lengths = new ArrayList<>();
        private float rate = 1f;

        @Implementation
        @Override
        protected void __constructor__(android.content.Context context, TextToSpeech.OnInitListener listener, String engine, String packageName, boolean useFallback) {
            super.__constructor__(context, listener, engine, packageName, useFallback);
            if (listener != null) main.post(() -> listener.onInit(TextToSpeech.SUCCESS));
        }

        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // recorded as Robolectric's engine records it (without its at-once progress)
            if (super.speak(text, queueMode, params, null) != TextToSpeech.SUCCESS) return TextToSpeech.ERROR;
            if (queueMode == TextToSpeech.QUEUE_FLUSH) stop();
            queue.add(utteranceId);
            lengths.add(text.length());
            if (queue.size() == 1) main.post(this::startFirst);
            return TextToSpeech.SUCCESS;
        }

        private void startFirst() {
            if (queue.isEmpty()) return;
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null) listener.onStart(queue.get(0));
            main.postDelayed(this::doneWithFirst, (long) (lengths.get(0) * 1000 / (15 * rate)));
        }

        private void doneWithFirst() {
            String id = queue.remove(0);
            lengths.remove(0);
            UtteranceProgressListener listener = getUtteranceProgressListener();
            if (listener != null) listener.onDone(id);
            startFirst();
        }

        @Implementation
        protected boolean isSpeaking() {
            return !queue.isEmpty();
        }

        @Implementation
        @Override
        protected int stop() {
            main.removeCallbacksAndMessages(null);
            UtteranceProgressListener listener = getUtteranceProgressListener();
            for (String id : queue) if (listener != null) listener.onStop(id, true);
            queue.clear();
            lengths.clear();
            return super.stop();
        }

        @Implementation
        @Override
        protected void shutdown() {
            main.removeCallbacksAndMessages(null);
            queue.clear();
            lengths.clear();
            super.shutdown();
        }

        @Implementation
        protected int setSpeechRate(float speechRate) {
            if (speechRate <= 0) return TextToSpeech.ERROR;
            rate = speechRate;
            return TextToSpeech.SUCCESS;
        }

        /** The rate the engine speaks at (1 is normal). */
        public float getSpeechRate() {
            return rate;
        }
    }
}
