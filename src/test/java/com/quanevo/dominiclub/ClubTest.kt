/*
 * Robolectric tests of the club account flows through DCActivity, Helper, UserInfoHelper,
 * DynamicLinkHelper and GameRes. Before each test, initClub loads the native library, fills
 * Helper.m_gameInfo, builds DCActivity, initializes the club and signs out silently. Calls that
 * answer the engine asynchronously go through engineCall, which counts ClubEngineLog's hearings of
 * the expected callback before the call and idles the main looper until that count grows. The
 * balance tests read the server's FREE coins with coinsOnServer and compare the values before and
 * after, switching the saved user id to choose whose balance is read.
 */
package com.quanevo.dominiclub

import android.app.Activity
import android.content.Intent
import android.net.Uri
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
import org.robolectric.shadows.ShadowToast

/** The club account as the engine drives it, against the club server stand-in on 127.0.0.1:18081. */
@RunWith(RobolectricTestRunner::class)
class ClubTest {
    /**
     * Rebuilt in initClub before each test; the Google test builds further DCActivity instances in
     * a local variable and leaves this one in place.
     */
    private lateinit var activity: DCActivity

    private fun idleUntil(what: String, done: () -> Boolean) {
        // Each wait has a ten-second budget on the wall clock; with a 10 ms sleep per round, that
        // is at most about a thousand rounds of idling.
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            // Fails with the awaited name once the deadline has passed while done() is still
            // false; if done() is already true on entry, nothing is idled.
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Calls the engine function and waits until the engine stand-in hears the callback. */
    private fun engineCall(callback: String, call: () -> Unit) {
        // The count is taken before the call, so a hearing from an earlier step does not end the
        // wait; with 3 earlier hearings, the wait ends at the 4th.
        val before = ClubEngineLog.heard(callback)
        call()
        idleUntil(callback) { ClubEngineLog.heard(callback) > before }
    }

    @Before
    fun initClub() {
        // Loaded first, so the library is in place before Helper and the activity are used.
        System.loadLibrary("game")
        Helper.m_gameInfo = Helper.staticFields.gameInfo()
        activity = Robolectric.buildActivity(DCActivity::class.java).setup().get()
        // Wrapping the init in engineCall makes the sign-out wait until onInitDCClub has been
        // heard.
        engineCall("onInitDCClub") { Helper.initDClub(activity, "com.quanevo.cc5", "cc5") }
        Helper.signOutSilently()
    }

    @Test
    fun clubInfoUpdateReadsTheServerConfig() {
        engineCall("onDominiClubInfoUpdatedInternal") { Helper.updateDominiClubInfoCPP(activity) }
        // 100 is the registration bonus the test expects the server's configuration to carry.
        assertTrue(Helper.isResponseServerCPP(activity))
        assertEquals(100, Helper.getRegistrationBonusInfo())
    }

    private fun coinsOnServer(): Int {
        engineCall("onDominiClubInfoUpdatedInternal") { Helper.updateDominiClubInfoCPP(activity) }
        // The club info is refreshed first, so the JSON read afterwards holds the server's current
        // balance; JSONObject throws if the COINS object or its FREE entry is missing.
        return JSONObject(Helper.getServerResJSON()).getJSONObject("COINS").getInt("FREE")
    }

    @Test
    fun addThenSpendChangesTheServerBalance() {
        // A fresh id from nanoTime on each run keeps the balance independent of earlier runs
        // against the same server.
        val uid = "player-" + System.nanoTime()
        UserInfoHelper.saveUserId(uid)
        val start = coinsOnServer()

        // Adding 30 and then subtracting 20 is a net change of 10: from a start of 500, the server
        // should report 510.
        engineCall("addResCallback") { Helper.addResCPP(activity, """{"COINS":{"FREE":30}}""") }
        engineCall("subResCallback") { Helper.subResCPP(activity, """{"COINS":{"FREE":20}}""") }

        assertEquals(start + 10, coinsOnServer())
        // the club user is the one kept in the game's DCContentProvider
        val row = activity.contentResolver.query(DCContentProvider.Companion.contentProviderStuff.getContentUri(), null, null, null, null)!!
        // use closes the cursor afterwards; the provider's first row must hold the saved uid in
        // its _value column.
        row.use { assertTrue(it.moveToFirst()); assertEquals(uid, it.getString(it.getColumnIndexOrThrow("_value"))) }
    }

    @Test
    fun resourceCallsWithoutUserStillAnswerTheEngine() {
        // Nothing is asserted after the calls: the test passes if engineCall hears each callback
        // within its ten seconds.
        engineCall("addResCallback") { Helper.addResCPP(activity, """{"COINS":{"FREE":1}}""") }
        engineCall("subResCallback") { Helper.subResCPP(activity, """{"COINS":{"FREE":1}}""") }
    }

    @Test
    fun deletedUserIdIsGoneFromTheProvider() {
        UserInfoHelper.saveUserId("player-to-forget")
        var deleted = false
        // deleteUserId reports completion through the lambda, possibly later, so the flag is
        // polled with idleUntil before the current id is read back.
        UserInfoHelper.deleteUserId(activity) { deleted = true }
        idleUntil("deleteUserId") { deleted }
        assertEquals("", UserInfoHelper.getCrtUserId())
    }

    @Test
    fun emailLoginRefusesAnEmptyFieldAndSignsInAFilledOne() {
        val email = Robolectric.buildActivity(EmailAuthFirebaseActivity::class.java).setup().get()
        // With both fields empty, the click must show the check_email toast and leave no signed-in
        // Firebase user.
        email.requireViewById<Button>(R.id.loginBtn).performClick()
        assertEquals(email.getString(R.string.check_email), ShadowToast.getTextOfLatestToast())
        assertEquals(null, UserInfoHelper.getCrtFirebaseUser())

        email.requireViewById<EditText>(R.id.textEmail).setText("player" + System.nanoTime() + "@club.example")
        email.requireViewById<EditText>(R.id.textPassword).setText("secret7")
        // The successful click is wrapped in engineCall, so the user is read only after
        // onDominiClubInfoUpdatedInternal has been heard.
        engineCall("onDominiClubInfoUpdatedInternal") { email.requireViewById<Button>(R.id.loginBtn).performClick() }
        val user = UserInfoHelper.getCrtFirebaseUser()!!
        // The club's user id must equal the Firebase uid, and the email screen must finish itself.
        assertEquals(user.uid, UserInfoHelper.getCrtUserId())
        assertTrue(email.isFinishing)
    }

    @Test
    fun googleAccountChosenSignsInAlsoWhenThePlayerReturns() {
        // authAccount is the extra key under which Android's account chooser returns the chosen
        // account name; nanoTime makes the address unique on each run.
        val account = Intent().putExtra("authAccount", "player" + System.nanoTime() + "@gmail.example")
        var club = activity
        // Two rounds: after signing out, a freshly built DCActivity chooses the same account again
        // and must sign in the same way.
        repeat(2) {
            club.requireViewById<Button>(R.id.googleBtn).performClick()
            // Robolectric records the picker's intent instead of opening it, so the test answers
            // it by hand with RESULT_OK and the account.
            val picker = shadowOf(club).nextStartedActivityForResult
            engineCall("onDominiClubInfoUpdatedInternal") { shadowOf(club).receiveResult(picker.intent, Activity.RESULT_OK, account) }
            assertEquals(UserInfoHelper.getCrtFirebaseUser()!!.uid, UserInfoHelper.getCrtUserId())
            assertTrue(club.isFinishing)
            // the same account is chosen again after signing out
            Helper.signOutSilently()
            club = Robolectric.buildActivity(DCActivity::class.java).setup().get()
        }
    }

    @Test
    fun receivedInviteLinkCreditsTheInviterOnRegistration() {
        // Switching UserInfoHelper's saved id switches whose balance coinsOnServer reads: first
        // the inviter's, then the invited user's, then the inviter's again.
        val inviter = "friend-" + System.nanoTime()
        UserInfoHelper.saveUserId(inviter)
        val inviterStart = coinsOnServer()

        UserInfoHelper.saveUserId("invited-" + System.nanoTime())
        // The whole link is passed URL-encoded; the assertion below expects its invitedBy
        // parameter to come out as the inviter's plain id.
        DynamicLinkHelper.onLinkReceived(activity, Uri.encode("https://play.google.com/store/apps/details?id=com.quanevo.cc5&invitedBy=$inviter"))
        assertEquals(inviter, Helper.m_gameInfo.m_invitedBy)
        // The club info refresh while the invited user is current is the step the test relies on
        // to register the invitation; the balance it returns is ignored.
        coinsOnServer()

        UserInfoHelper.saveUserId(inviter)
        // With a start of 200, the inviter should now hold 250 free coins.
        assertEquals(inviterStart + 50, coinsOnServer())
    }

    @Test
    fun inviteTextCarriesTheLinkIntoTheShareDialog() {
        // stage2TextGeneration is expected to start a chooser that wraps a send intent whose text
        // ends with a space and the link.
        DynamicLinkHelper.stage2TextGeneration(activity, "https://example.page.link/invite1")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the send intent as its EXTRA_INTENT, read here with the typed
        // getParcelableExtra.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(" https://example.page.link/invite1"))
    }

    @Test
    fun gameResAddsAndSubtracts() {
        val res = GameRes()
        res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, 30)
        res.addResByTypeAndCurrency(GameRes.ResType.COINS, GameRes.CurrencyType.FREE, 12)
        // Subtraction is a static call that takes the resource object, not an instance method; 30
        // + 12 − 2 leaves 40 free coins.
        GameRes.subResByTypeAndCurrency(res.m_resObj, GameRes.ResType.COINS, GameRes.CurrencyType.FREE, 2)
        assertEquals(40, res.getResTotalByType(GameRes.ResType.COINS))
    }
}
