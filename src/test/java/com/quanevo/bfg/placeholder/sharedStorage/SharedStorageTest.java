/*
 * Checks that SharedStorage reads and writes through SharedStorageProvider and takes over a
 * sibling game's value when the sibling's copy is newer. The sibling is registered as an installed
 * package with a provider authority and the same signature that is set on this app. Where both
 * hold a key, the row with the larger _updated wins: for "older", own 2000000000 beats the
 * sibling's 1500000000; for "newer", the sibling's 1600000000 beats own 1000000000.
 */
package com.quanevo.bfg.placeholder.sharedStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.quanevo.bfg.placeholder.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedStorageTest {

    /** A sibling game's provider: its rows, in the provider's column order. */
    public static class SiblingProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The _updated values are strings here, while the game's own rows store them as longs.
            MatrixCursor cursor = new MatrixCursor(new String[] {"_key", "_value", "_updated"});
            cursor.addRow(new Object[] {"older", "sibling", "1500000000"});
            cursor.addRow(new Object[] {"newer", "sibling", "1600000000"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Inserts straight into this app's provider, bypassing SharedStorage, so each row's _updated
     * can be set by hand.
     */
    private static void own(GameActivity activity, String key, String value, long updated) {
        ContentValues values = new ContentValues();
        values.put("_key", key);
        values.put("_value", value);
        values.put("_updated", updated);
        activity.getContentResolver().insert(SharedStorageProvider.staticFields.getCONTENT_URI(), values);
    }

    @Test
    public void valuesRoundTripThroughTheProviderAndNewerSiblingValuesAreTakenOver() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        Signature signature = new Signature("0123456789abcdef");
        // Gives this app a signature so the sibling's identical one below can be compared against
        // it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures = new Signature[] {signature};
        String siblingAuthority = "com.quanevo.sibling.SharedStorageProvider";
        ProviderInfo providerInfo = new ProviderInfo();
        providerInfo.authority = siblingAuthority;
        providerInfo.packageName = "com.quanevo.sibling";
        providerInfo.name = SiblingProvider.class.getName();
        PackageInfo sibling = new PackageInfo();
        sibling.packageName = "com.quanevo.sibling";
        sibling.providers = new ProviderInfo[] {providerInfo};
        sibling.signatures = new Signature[] {signature};
        shadowOf(activity.getPackageManager()).installPackage(sibling);
        // Creates the provider under the sibling's authority, so resolver queries for that
        // authority reach SiblingProvider.
        Robolectric.buildContentProvider(SiblingProvider.class).create(providerInfo);

        own(activity, "older", "own", 2000000000L);
        own(activity, "newer", "own", 1000000000L);

        assertEquals("own", SharedStorage.getValue(activity, "older"));
        assertEquals("sibling", SharedStorage.getValue(activity, "newer"));
        // "level" is absent in both this app and the sibling until it is set below.
        assertFalse(SharedStorage.hasKey(activity, "level"));

        SharedStorage.setValue(activity, "level", "7");
        assertTrue(SharedStorage.hasKey(activity, "level"));
        assertEquals("7", SharedStorage.getValue(activity, "level"));
        // A single key is read by appending it to CONTENT_URI.
        try (Cursor row = activity.getContentResolver().query(
                Uri.withAppendedPath(SharedStorageProvider.staticFields.getCONTENT_URI(), "level"), null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("7", row.getString(row.getColumnIndexOrThrow("_value")));
        }
        // The directory MIME type is built from the provider's authority.
        assertEquals("vnd.android.cursor.dir/vnd." + SharedStorageProvider.staticFields.getAUTHORITY() + ".shared_storage",
                activity.getContentResolver().getType(SharedStorageProvider.staticFields.getCONTENT_URI()));
    }
}
