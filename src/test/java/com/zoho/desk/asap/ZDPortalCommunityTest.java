package com.zoho.desk.asap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zoho.desk.asap.common.activities.ZDPBaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The home's Community item against the portal stand-in, from sign-in on (ZDPortalHomeTest's start). */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalCommunityTest {

    private final ZDPortalHomeTest start = new ZDPortalHomeTest();
    private ZDPBaseActivity home;

    @Before
    public void signedInHome() throws Exception {
        start.newProcess();
        home = start.signedInHome();
    }

    /** Runs the main looper, its clock moving on, until the screen shows all the texts. */
    private void awaitShown(String... texts) throws InterruptedException {
        for (int i = 0; i < 400 && !ZDPortalHomeTest.shown(home).containsAll(List.of(texts)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(List.of(texts) + " not in " + ZDPortalHomeTest.shown(home), ZDPortalHomeTest.shown(home).containsAll(List.of(texts)));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (the last drawn, the top screen's), where the tap listener of its row sits. */
    private void tap(String text) {
        View tappable = find(home.findViewById(com.zoho.desk.platform.sdk.view.R.id.fragment_wrapper), text);
        while (!tappable.hasOnClickListeners()) tappable = (View) tappable.getParent();
        tappable.performClick();
    }

    @Test
    public void theCommunityItemListsThePortalsCategoriesAndACategoryItsTopics() throws Exception {
        tap(home.getString(R.string.DeskPortal_Dashboard_community_title));
        awaitShown("General discussion", "Bug reports");
        tap("Bug reports");
        awaitShown("Music stops after a phone call", "Progress lost after the update");
    }
}
