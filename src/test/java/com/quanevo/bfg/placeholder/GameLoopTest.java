/*
 * These tests drive the game renderer by hand: the surface calls are made directly, and
 * EngineStandIn records what reaches the engine as text lines while counting frames. A frame does
 * not run the engine while the more-games panel is visible. Touches and key presses sent between
 * frames show up in the log in the order sent.
 */
package com.quanevo.bfg.placeholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.quanevo.cc5.R;
import com.quanevo.engine.EngineStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameLoopTest {

    private GameActivity activity;
    private GameViewRender renderer;

    @Before
    public void startWithSurface() {
        // The static flag is reset before each start so the panel's state doesn't depend on an
        // earlier test.
        GameActivity.m_bIsMoregamesShown = false;
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        renderer = activity.mView.m_GameViewRender;
        // The log is cleared after setup so it starts with the surface calls below. 800x480 is the
        // size the engine's init line later reports.
        EngineStandIn.clear();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
    }

    @Test
    public void framesRunOnceTheMoreGamesPanelIsClosed() {
        View panel = activity.findViewById(R.id.moreGamesFrag);
        assertEquals(View.VISIBLE, panel.getVisibility());
        renderer.onDrawFrame(null);
        // The panel is visible, so this frame leaves the frame count at 0.
        assertEquals(0, EngineStandIn.frames());

        activity.findViewById(R.id.btn_close_more_games).performClick();
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        assertEquals(View.GONE, panel.getVisibility());
        // Only the two frames after closing count, and init runs with the size given to
        // onSurfaceChanged.
        assertEquals(2, EngineStandIn.frames());
        assertTrue(EngineStandIn.log(), EngineStandIn.log().startsWith(
                "surfaceCreated\nsurfaceChanged 800x480\ninit com/quanevo/bfg/placeholder com/quanevo/analytics 800x480\n"));
    }

    @Test
    public void aTapAndABackPressReachTheEngineInOrder() {
        activity.findViewById(R.id.btn_close_more_games).performClick();
        renderer.onDrawFrame(null);
        EngineStandIn.clear();

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        renderer.onDrawFrame(null);

        // The tap's down (0) and up (1) at 100,200 come first. Next are the back key's down and
        // up, ending in Android's KEYCODE_BACK value 4. A message line follows.
        assertEquals("input 0 0 100,200 100,200 -1 -1\n"
                + "input 0 1 100,200 100,200 -1 -1\n"
                + "input -1 1000 -1,-1 -1,-1 -1 4\n"
                + "input -1 1010 -1,-1 -1,-1 -1 4\n"
                + "message 1001\n", EngineStandIn.log());
    }

    @Test
    public void aMoveWithoutItsPressDoesNotJamTheTapsAfterIt() {
        activity.findViewById(R.id.btn_close_more_games).performClick();
        // A MOVE is sent straight to the view with no DOWN before it. The tap after the clear must
        // still arrive as its own down and up.
        activity.mView.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 60, 0));
        renderer.onDrawFrame(null);
        EngineStandIn.clear();

        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 200, 0));
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);

        // Only the tap's two lines appear in the log after the clear, over both frames.
        assertEquals("input 0 0 100,200 100,200 -1 -1\n"
                + "input 0 1 100,200 100,200 -1 -1\n", EngineStandIn.log());
    }
}
