package com.zoho.desk.asap;

import static com.zoho.desk.asap.ZDPortalHomeTest.shown;
import static com.zoho.desk.asap.ZDPortalHomeTest.tapCard;
import static com.zoho.desk.asap.ZDPortalHomeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zoho.desk.asap.common.activities.ZDPBaseActivity;
import com.zoho.desk.platform.sdk.navigation.data.ZPlatformUILiveData;
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The help centre's tickets from the home's cards (ZDPortalHome from the game's support flow) against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ZDPortalTicketsTest {

    private final ZDPortalHomeTest home = new ZDPortalHomeTest();

    @Before
    public void newProcess() {
        home.newProcess();
        // a player of its own, whose tickets are only those the test files
        home.email = "tickets-" + System.nanoTime() + "@example.org";
    }

    private static void screens(FragmentManager fm, List<String> into) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof ZPlatformScreenFragment) into.add(((ZPlatformScreenFragment) f).getZpScreen().getRUid());
            screens(f.getChildFragmentManager(), into);
        }
    }

    static List<String> screens(ZDPBaseActivity activity) {
        List<String> into = new ArrayList<>();
        screens(activity.getSupportFragmentManager(), into);
        return into;
    }

    /** The view built for the item key of the row recordId (its tag names both). */
    static android.view.View view(android.view.View v, String key, String recordId) {
        if (v.getTag() instanceof ZPlatformUILiveData && ((ZPlatformUILiveData) v.getTag()).getKey().equals(key)
                && (recordId == null || recordId.equals(((ZPlatformUILiveData) v.getTag()).getRecordId()))) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View found = view(((android.view.ViewGroup) v).getChildAt(i), key, recordId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** From the home's submit card, the form of the department titled so. */
    private ZDPBaseActivity openForm(String department) throws Exception {
        ZDPBaseActivity desk = home.signedInHome();
        tapCard(desk, desk.getString(R.string.DeskPortal_Dashboard_addticket_homeTitle));
        waitFor(() -> shown(desk).contains(department));
        tapCard(desk, department);
        // the department's one layout is passed on to its form
        waitFor(() -> shown(desk).containsAll(List.of("Subject", "Description", "Priority")));
        return desk;
    }

    @Test
    public void theFormOfTheChosenDepartmentRefusesAnEmptySubject() throws Exception {
        ZDPBaseActivity desk = openForm("Game support");
        android.view.View root = desk.getWindow().getDecorView();
        view(root, "zpsend", null).performClick();
        waitFor(() -> shown(desk).contains("Subject cannot be empty"));
    }

    /** The comments the ticket holds on the portal stand-in. */
    private static String standInComments(String ticketId) throws Exception {
        java.net.URL url = new java.net.URL(System.getProperty("helpdesk.portal.url") + "portal/api/standin/" + ticketId + "/comments");
        try (java.io.InputStream in = url.openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static ZPlatformScreenFragment screen(ZDPBaseActivity activity, String rUid) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ZPlatformScreenFragment && ((ZPlatformScreenFragment) f).getZpScreen().getRUid().equals(rUid)) return (ZPlatformScreenFragment) f;
        }
        return null;
    }

    @Test
    public void aFilledFormCreatesTheTicketShowsItAndTheGamesCallbackCommentsOnIt() throws Exception {
        ZDPBaseActivity desk = openForm("Billing");
        android.view.View root = desk.getWindow().getDecorView();
        String subject = "Purchase not restored " + System.nanoTime();
        ((android.widget.EditText) view(root, "zpeditfield", "subject")).setText(subject);
        view(root, "zpsend", null).performClick();
        // the created ticket's details follow the form
        waitFor(() -> screen(desk, "ticketDetailPreviewScreen") != null && shown(desk).contains(subject));
        String ticketId = screen(desk, "ticketDetailPreviewScreen").getArgumentBundle().getString("ticketId");
        // the game's create-ticket callback uploads the save and device info and comments with both
        waitFor(() -> {
            try { return standInComments(ticketId).contains("SaveData"); } catch (Exception e) { throw new AssertionError(e); }
        });
        assertTrue(standInComments(ticketId), standInComments(ticketId).contains("info.json"));

        // the home, opened again, lists the new ticket among the player's tickets; a tap opens its details
        ZDPortalHome.show(desk);
        waitFor(() -> shadowOf(desk).peekNextStartedActivity() != null);
        ZDPBaseActivity again = Robolectric.buildActivity(ZDPBaseActivity.class, shadowOf(desk).getNextStartedActivity()).setup().get();
        waitFor(() -> shown(again).contains(subject));
        tapCard(again, subject);
        waitFor(() -> screen(again, "ticketDetailScreen") != null);
        assertEquals(ticketId, screen(again, "ticketDetailScreen").getArgumentBundle().getString("ticketId"));
    }
}
