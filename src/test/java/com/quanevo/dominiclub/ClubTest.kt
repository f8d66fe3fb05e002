package com.quanevo.dominiclub

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.EditText

import com.quanevo.dominiclub.auth.EmailAuthFirebaseActivity

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The club account as the engine drives it, against the club server stand-in on 127.0.0.1:18081. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class) // the club does not depend on the game's App class
class ClubTest {
    private lateinit var activity: DCActivity

    private fun idleUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Calls the engine function and waits until the engine stand-in hears the callback. */
    private fun engineCall(callback: String, call: () -> Unit) {
        val before = ClubEngineLog.heard(callback)
        call()
        idleUntil(callback) { ClubEngineLog.heard(callback) > before }
    }

    @Before
    fun initClub() {
        System.loadLibrary("game")
        activity = Robolectric.buildActivity(DCActivity::class.java).setup().get()
        engineCall("onInitDCClub") { Helper.initDClub(activity, "com.quanevo.cc5", "cc5") }
    }

    @Test
    fun clubInfoUpdateReadsTheServerConfig() {
        engineCall("onDominiClubInfoUpdatedInternal") { Helper.updateDominiClubInfoCPP(activity) }
        assertTrue(Helper.isResponseServerCPP(activity))
        assertEquals(100, Helper.getRegistrationBonusInfo())
    }
}
