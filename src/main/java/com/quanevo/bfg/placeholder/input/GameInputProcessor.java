/*
 * Queues touch, key and focus events as they arrive and drains the queue into GameCoreLib in
 * processInputEvents, with one lock serializing producers and the drain. Touch handling tracks
 * only pointer ids 0 and 1. A down records the start point per id, and an up emits a single-touch
 * event with that start and removes it. A move with both pointers emits a two-finger event, and a
 * cancel closes both. Each queued event is delivered once, and then the queue is emptied.
 */
package com.quanevo.bfg.placeholder.input;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameCoreLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class GameInputProcessor {

    /**
     * Action codes passed through to GameCoreLib. Focus events carry one of the two focus codes in
     * their m_nAction field.
     */
    public static final int EEventTypeKeyDown	= 1000;
    public static final int EEventTypeKeyUp	= 1010;
    public static final int EEventFocusLost	= 5000;
    public static final int EEventFocusGain	= 5010;

    /**
     * Tags stored in m_nType, which processInputEvents switches on to choose the cast.
     */
    private static final int EInputEvent_TouchType = 0;
    private static final int EInputEvent_MultiTouchType = 1;
    private static final int EInputEvent_KeyType = 2;
    private static final int EInputEvent_FocusChangedType = 3;

    /**
     * Each subclass constructor sets m_nType to its own tag.
     */
    private class CInputEvent
    {
        public int m_nType = -1;
    }
    private class CInputTouchEvent extends CInputEvent
    {
        private CInputTouchEvent(int nID, int nAction, Point start, Point pos)
        {
            m_nType = EInputEvent_TouchType;
            m_nID = nID;
            m_nAction = nAction;
            m_start = start;
            m_pos = pos;
        }
        private int m_nID;
        private int m_nAction;
        /**
         * m_start is where the pointer went down, and m_pos is its current or final point.
         */
        private Point m_start;
        private Point m_pos;
    }
    private class CInputMultiTouchEvent extends CInputEvent
    {
        private CInputMultiTouchEvent(Point pt0_start, Point pt0_pos, Point pt1_start, Point pt1_pos)
        {
            m_nType = EInputEvent_MultiTouchType;
            m_Pointer0_start = pt0_start;
            m_Pointer0_pos = pt0_pos;
            m_Pointer1_start = pt1_start;
            m_Pointer1_pos = pt1_pos;
        }
        /**
         * Begin and current points of pointers 0 and 1. Both begin points come from
         * m_vTouchBeginPoints.
         */
        Point m_Pointer0_start;
        Point m_Pointer0_pos;
        Point m_Pointer1_start;
        Point m_Pointer1_pos;
    }
    private class CInputKeyEvent extends CInputEvent
    {
        private CInputKeyEvent(int nAction, int nUniKeyCode, int nKeyCode)
        {
            m_nType = EInputEvent_KeyType;
            m_nAction = nAction;
            m_nUniKeyCode = nUniKeyCode;
            m_nKeyCode = nKeyCode;
        }
        int m_nAction;
        private int m_nUniKeyCode;
        private int m_nKeyCode;
    }
    private class FocusChangedEvent extends CInputEvent
    {
        private FocusChangedEvent(int nAction)
        {
            m_nType = EInputEvent_FocusChangedType;
            m_nAction = nAction;
        }
        int m_nAction;
    }

    /**
     * Pending events, guarded by m_mutex. The on* methods fill it and processInputEvents empties
     * it.
     */
    private ArrayList<CInputEvent> m_vActiveInputEvents = new ArrayList<CInputEvent>();
    /**
     * Down positions keyed by pointer id, holding at most ids 0 and 1. An up removes its entry,
     * and a cancel clears them all.
     */
    private Map<Integer, Point> m_vTouchBeginPoints = new HashMap<Integer, Point>();
    private final ReentrantLock m_mutex = new ReentrantLock();
    /**
     * Separate from m_mutex, and taken only through lockForceInput and unlockForceInput.
     */
    private final ReentrantLock m_mutexForce = new ReentrantLock();

    public void onFocusChanged(boolean hasFocus) {
        try {
            m_mutex.lock();
            try {
                int nEventId = (hasFocus ? EEventFocusGain : EEventFocusLost);
                FocusChangedEvent event = new FocusChangedEvent(nEventId);
                m_vActiveInputEvents.add(event);

                // The mute change happens immediately, while the focus event waits for the next
                // processInputEvents.
                AudioManager am = (AudioManager) App.getApp().getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                // Mute music when the window loses focus, unmute when it regains it
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, hasFocus ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, 0);
            } finally {
                m_mutex.unlock();
            }
        } catch(Exception ex){
            Log.e("App", "Exception: " + Log.getStackTraceString(ex));
        }
    }

    public void onTouchEvent(MotionEvent event) {
        try {
            m_mutex.lock();
            try {
                // The action index picks the pointer that went down or up. For moves, all pointers
                // are read in the loop below instead.
                int pointerIndex = event.getActionIndex();

                // Get pointer ID
                int pointerId = event.getPointerId(pointerIndex);

                // Current pointer location
                int x = (int) event.getX(pointerIndex);
                int y = (int) event.getY(pointerIndex);

                int action = event.getActionMasked();
                // A down breaks out of couldStartTouch to the start code at the end, and an up
                // breaks out of couldFinishTouch to the finish code. Cancel, move and any other
                // action are handled inside and leave handleTouch directly.
                handleTouch:
                {
                    couldStartTouch:
                    {
                        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN)) {
                            break couldStartTouch;
                        }
                        couldFinishTouch:
                        {
                            if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) {
                                break couldFinishTouch;
                            }
                            else if (action == MotionEvent.ACTION_CANCEL) {
                                // A cancel ends both tracked pointers as ups at the current
                                // location, using that location as the start of any pointer with
                                // no recorded down. For example, with only pointer 0 down at (10,
                                // 20) and a cancel at (30, 40), it queues id 0 from (10, 20) to
                                // (30, 40) and id 1 from (30, 40) to (30, 40).
                                Point start0 = m_vTouchBeginPoints.get(0);
                                if (start0 == null) {
                                    start0 = new Point(x, y);
                                }
                                Point start1 = m_vTouchBeginPoints.get(1);
                                if (start1 == null) {
                                    start1 = new Point(x, y);
                                }

                                Point end0 = new Point(x, y);
                                // Both ups share the same end Point object.
                                Point end1 = end0;

                                CInputEvent event0 = new CInputTouchEvent(0, MotionEvent.ACTION_UP, start0, end0);
                                m_vActiveInputEvents.add(event0);

                                CInputEvent event1 = new CInputTouchEvent(1, MotionEvent.ACTION_UP, start1, end1);
                                m_vActiveInputEvents.add(event1);

                                m_vTouchBeginPoints.clear();
                                break handleTouch;
                            }
                            else if (action == MotionEvent.ACTION_MOVE) {
                                int pointersCount = event.getPointerCount();
                                Point start0 = null;
                                Point start1 = null;
                                // Only pointers 0 and 1 are picked out; any others are ignored
                                // here.
                                for (int i = 0; i < pointersCount; i++) {
                                    // Get the pointer ID
                                    int movePointerId = event.getPointerId(i);
                                    if (movePointerId == 0) {
                                        // Get current pointer location
                                        int x0 = (int) event.getX(i);
                                        int y0 = (int) event.getY(i);
                                        start0 = new Point(x0, y0);
                                    }
                                    else if (movePointerId == 1) {
                                        // Get current pointer location
                                        int x0 = (int) event.getX(i);
                                        int y0 = (int) event.getY(i);
                                        start1 = new Point(x0, y0);
                                    }
                                }
                                // With both pointers present, the move goes out as one two-finger
                                // event using their recorded down points.
                                if (start0 != null && start1 != null) {
                                    Point beg0 = m_vTouchBeginPoints.get(0);
                                    Point beg1 = m_vTouchBeginPoints.get(1);

                                    CInputEvent event2 = new CInputMultiTouchEvent(beg0, start0, beg1, start1);
                                    m_vActiveInputEvents.add(event2);
                                }
                                else if (start0 != null && pointersCount == 1) {
                                    Point beg0 = m_vTouchBeginPoints.get(0);
                                    CInputEvent event2 = new CInputTouchEvent(pointerId, action, beg0, start0);
                                    m_vActiveInputEvents.add(event2);
                                }
                                break handleTouch;
                            }
                            else {
                                break handleTouch;
                            }
                        }

                        // Finish code: ids other than 0 and 1 are dropped.
                        int id = -2;
                        if ((pointerId == 0) || (pointerId == 1)) {
                            id = pointerId;
                        }
                        if (id == -2) {
                            break handleTouch;
                        }
                        // start can be null when no down was recorded for this id, for instance
                        // after a cancel cleared the map.
                        Point start = m_vTouchBeginPoints.get(pointerId);
                        // Removing the entry lets the next down of this id record a fresh start.
                        m_vTouchBeginPoints.remove(id);

                        Point end = new Point(x, y);
                        CInputEvent event1 = new CInputTouchEvent(id, action, start, end);
                        m_vActiveInputEvents.add(event1);
                        break handleTouch;

                    }

                    // Start code: the down's point is stored as the start and sent as an identical
                    // end. A down of pointer 0 at (5, 7) queues id 0, the down action, and (5, 7)
                    // to (5, 7).
                    int id = -2;
                    if ((pointerId == 0) || (pointerId == 1)) {
                        id = pointerId;
                    }
                    if (id != -2) {
                        Point start = new Point(x, y);
                        m_vTouchBeginPoints.put(id, start);

                        Point end = start;
                        CInputEvent event1 = new CInputTouchEvent(id, action, start, end);
                        m_vActiveInputEvents.add(event1);
                    }
                }
            } finally {
                m_mutex.unlock();
            }
        } catch(Exception ex){
            Log.e("App", "Exception: " + Log.getStackTraceString(ex));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int uniKeyCode = event.getUnicodeChar();
        // Queues a key-down with -1 as the unicode code, and always reports the key as handled.
        onKeyEvent(EEventTypeKeyDown, -1, keyCode);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int uniKeyCode = event.getUnicodeChar();
        onKeyEvent(EEventTypeKeyUp, -1, keyCode);
        return true;
    }

    public void onKeyEvent(int nKeyAction, int nUniKeyCode, int nKeyCode) {
        try {
            m_mutex.lock();
            try {
                // Any other action value is ignored, so only key-down and key-up codes reach the
                // queue.
                if ((nKeyAction == GameInputProcessor.EEventTypeKeyDown) || (nKeyAction == GameInputProcessor.EEventTypeKeyUp)) {
                    CInputEvent event = new CInputKeyEvent(nKeyAction, nUniKeyCode, nKeyCode);
                    m_vActiveInputEvents.add(event);
                }
            } finally {
                m_mutex.unlock();
            }
        } catch(Exception ex){
            Log.e("App", "Exception: " + Log.getStackTraceString(ex));
        }
    }

    /**
     * Blocks until the force lock is free. Each call must be matched by unlockForceInput on the
     * same thread, or ReentrantLock.unlock throws IllegalMonitorStateException.
     */
    public void lockForceInput() {
        m_mutexForce.lock();
    }
    public void unlockForceInput() {
        m_mutexForce.unlock();
    }

    /**
     * Delivers the queue in arrival order while holding m_mutex. Events that producers try to add
     * during a drain wait for the lock and land after the clear, in the next batch.
     */
    public void processInputEvents() {
        try {
            m_mutex.lock();
            try {
                for (int i = 0; i < m_vActiveInputEvents.size(); ++i) {
                    CInputEvent inputEvent = m_vActiveInputEvents.get(i);
                    switch (inputEvent.m_nType) {
                        case EInputEvent_MultiTouchType: {
                            CInputMultiTouchEvent multiTouch = (CInputMultiTouchEvent) inputEvent;
                            int x0 = multiTouch.m_Pointer0_start.x;
                            int y0 = multiTouch.m_Pointer0_start.y;
                            int x0_new = multiTouch.m_Pointer0_pos.x;
                            int y0_new = multiTouch.m_Pointer0_pos.y;
                            int x1 = multiTouch.m_Pointer1_start.x;
                            int y1 = multiTouch.m_Pointer1_start.y;
                            int x1_new = multiTouch.m_Pointer1_pos.x;
                            int y1_new = multiTouch.m_Pointer1_pos.y;
                            GameCoreLib.onInputMultitouchEvent(x0, y0, x0_new, y0_new, x1, y1, x1_new, y1_new);
                            break;
                        }
                        case EInputEvent_TouchType: {
                            CInputTouchEvent touch = (CInputTouchEvent) inputEvent;
                            // Single touches pass -1 for both key codes.
                            GameCoreLib.onInputEvent(touch.m_nID, touch.m_nAction, touch.m_start.x, touch.m_start.y, touch.m_pos.x, touch.m_pos.y, -1, -1);
                            break;
                        }
                        case EInputEvent_KeyType: {
                            CInputKeyEvent key = (CInputKeyEvent) inputEvent;
                            // Key events pass -1 for the touch id and all four coordinates.
                            GameCoreLib.onInputEvent(-1, key.m_nAction, -1, -1, -1, -1, key.m_nUniKeyCode, key.m_nKeyCode);
                            break;
                        }
                        case EInputEvent_FocusChangedType: {
                            FocusChangedEvent focusEvent = (FocusChangedEvent) inputEvent;
                            // Focus changes go through the force entry point, carrying only the
                            // focus code.
                            GameCoreLib.onInputEventForce(-1, focusEvent.m_nAction);
                            break;
                        }
                    }
                }
            } finally {
                // The queue is emptied also when an event throws part-way, so a bad event is
                // not delivered again with every later batch.
                m_vActiveInputEvents.clear();
                m_mutex.unlock();
            }
        } catch(Exception ex){
            Log.e("App", "Exception: " + Log.getStackTraceString(ex));
        }
    }
}
