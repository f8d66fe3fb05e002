package com.zoho.desk.asap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zoho.desk.asap.common.activities.ZDPBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The help centre's home from the game's support flow (not a test: surefire's default includes skip it). Run the stand-in
 * servers (stubs/servers/start.sh), then: mvn -q test -Dtest=HomeStart#start -- writes target/home.png and prints what it shows;
 * HomeStart#chat writes target/chat.png, the chat from the home's card at the guide's end.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStart extends ZDPortalHomeTest {

    @Test
    public void start() throws Exception {
        ZDPBaseActivity home = signedInHome();
        System.out.println("Home shows: " + shown(home));
        screenshot(home, "home.png");
    }

    /** The home's chat card through the guide to its end: writes target/chat.png. */
    @Test
    public void chat() throws Exception {
        screenshot(chatThroughTheGuide(), "chat.png");
    }

    static Bitmap screenshot(Activity activity, String name) throws Exception {
        return screenshot(activity.getWindow().getDecorView(), name);
    }

    /** A window's decor view (an activity's or a dialog's) into target/name; the picture. */
    static Bitmap screenshot(View decor, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        return bitmap;
    }
}
