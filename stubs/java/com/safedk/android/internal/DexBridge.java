// Stand-in for SafeDK's instrumentation hook, which no registry serves: the app's pre-create hook has nothing to prepare.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
