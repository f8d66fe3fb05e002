/*
 * Supplies the activity's support FragmentManager to ZPlatformUIManager on demand. It looks the
 * manager up on every invoke rather than storing it.
 */
package com.zoho.desk.platform.sdk;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

public final class FragmentManagerProvider implements ZPlatformUIManager.GetFragmentManager {

    public final ZPlatformBaseActivity activity;

    public FragmentManagerProvider(@NonNull ZPlatformBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public FragmentManager invoke() {
        return activity.getSupportFragmentManager();
    }
}
