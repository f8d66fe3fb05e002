// Stand-in for the legacy support-library MultiDex (com.android.support is not served here): hands on to androidx.multidex.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
        androidx.multidex.MultiDex.install(context);
    }
}
