/*
 * Boots GameActivity under Robolectric and walks it through one session, printing what happens
 * instead of asserting it. It waits for the more-games WebView to receive a URL, drives
 * GameViewRender's surface and frame callbacks on a separate thread named GLThread, and closes the
 * panel. It then sends a tap and a back press through the activity and renders more frames.
 * Finally it prints the content view tree and EngineStandIn's log and frame count, and writes PNG
 * screenshots into target.
 */
package com.quanevo.bfg.placeholder;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.quanevo.cc5.R;
import com.quanevo.engine.EngineStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (not a test: surefire's default includes skip it). Run the stand-in servers
 * (stubs/servers/start.sh), then: mvn -q test -Dtest=Start
 * App and GameActivity come from the manifest; the GL thread's calls are made as Android makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        System.out.println("Started " + activity.getApplication().getClass().getName() + " / " + activity.getClass().getName());

        // the more-games page is fetched off the main thread and shown when it is cached
        WebView page = activity.findViewById(R.id.moreGamesWebView);
        // Polls for up to 100 rounds of 50 ms, about 5 s, draining the main looper each round; if
        // no URL ever arrives, the run simply goes on.
        for (int i = 0; i < 100 && page.getUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        screenshot(activity, "start-more-games.png");

        // The renderer and the view size are read on the main thread before they are handed to the
        // frame thread.
        GameViewRender renderer = activity.mView.m_GameViewRender;
        int width = activity.mView.getWidth(), height = activity.mView.getHeight();
        // Passes null for the GL and config arguments, and calls created, then changed, then draw
        // in the order GLSurfaceView uses.
        onGlThread(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            for (int i = 0; i < 5; i++) renderer.onDrawFrame(null);
        });
        System.out.println("Frames while the more-games panel is open: " + EngineStandIn.frames());

        activity.findViewById(R.id.btn_close_more_games).performClick();
        // Draining the looper lets the close click's posted work finish before the next frames are
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        onGlThread(() -> {
            for (int i = 0; i < 30; i++) renderer.onDrawFrame(null);
        });
        // a tap on the game and a back press, as the window hands them on
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2f, height / 2f, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, width / 2f, height / 2f, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        onGlThread(() -> {
            for (int i = 0; i < 30; i++) renderer.onDrawFrame(null);
        });

        System.out.println("\nView tree:");
        // android.R.id.content is the root of the activity's own layout, so the printed tree
        // leaves out the window decor.
        print(activity.findViewById(android.R.id.content), "  ");
        System.out.println("\nEngine stand-in log:\n" + EngineStandIn.log() + "frames rendered: " + EngineStandIn.frames());
        screenshot(activity, "start.png");
    }

    /**
     * join() blocks until the lambda returns, so the steps after each call see the frames it drew.
     */
    private static void onGlThread(Runnable frames) throws InterruptedException {
        Thread gl = new Thread(frames, "GLThread");
        gl.start();
        gl.join();
    }

    /**
     * Prints the tree depth-first as class, id, visibility, plus text for TextViews and the URL
     * for WebViews; each level is indented two more spaces.
     */
    private static void print(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Ids that are not in the resource table make getResourceEntryName throw, and then the
            // raw number is printed instead.
            try {
                id = " id/" + view.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = " id/" + view.getId();
            }
        }
        String visibility = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String url = view instanceof WebView ? " url=" + ((WebView) view).getUrl() : "";
        System.out.println(indent + view.getClass().getName() + id + " " + visibility + text + url);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(GameActivity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already have a laid-out size, because createBitmap rejects a width
        // or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
