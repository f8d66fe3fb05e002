/*
 * Sets up the shared remote config instance, then fetches and activates values. The outcome goes
 * to GameCoreLib as a result code plus parallel key and value arrays. init must run before
 * fetchAndActivate, since both use the static instance it stores.
 */
package com.quanevo.bfg.placeholder.UI.RemoteConfig;

import com.quanevo.bfg.placeholder.GameCoreLib;
import com.quanevo.bfg.placeholder.JProxy;
import com.quanevo.cc5.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Iterator;
import java.util.Map;

public class FirebaseRemoteCfg {
    /**
     * Set by init, and stays null if init was not called or threw.
     */
    public static FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Codes passed as the first argument of GameCoreLib.onFirebaseConfigFetchResult.
     */
    public class FirebaseConfigFetchResult {
        public static final int SuccessUpdated = 1;
        public static final int SuccessNoUpdates = 2;
        public static final int Failure = 3;
    }

    public static void init() {
        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Settings and defaults are applied asynchronously, and init does not wait for either
            // to finish.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)//1 hour
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        } catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Packs the map into two rows of equal length: row 0 holds the keys and row 1 the string form
     * of each value, at the same index. For {a→"1", b→"x"} it returns [[a, b], [1, x]] in the
     * map's iteration order, and an empty map gives two empty rows.
     */
    static String[][] SerializeRemoteConfig(Map<String, FirebaseRemoteConfigValue> remoteConfig) {
        String[][] res = new String[2][remoteConfig.size()];
        int count = 0;
        Iterator iterator = remoteConfig.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String, FirebaseRemoteConfigValue> pair = (Map.Entry)iterator.next();
            res[0][count] = pair.getKey();
            res[1][count] = pair.getValue().asString();
            ++count;
        }
        return res;
    }

    public static void fetchAndActivate(){
        try {
            // Without a connection nothing is fetched, so GameCoreLib gets no callback at all.
            if (JProxy.hasConnection()) {
                mFirebaseRemoteConfig.fetchAndActivate()
                        .addOnCompleteListener(task -> {
                            String[][] nameAndValueArrays;
                            int fetchResultCode;

                            // On failure two empty arrays are sent, so the receiver always gets
                            // non-null key and value arrays.
                            if (!task.isSuccessful()) {
                                fetchResultCode = FirebaseConfigFetchResult.Failure;
                                nameAndValueArrays = new String[2][0];
                            } else {
                                nameAndValueArrays = SerializeRemoteConfig(mFirebaseRemoteConfig.getAll());
                                // getResult is true when the fetched values were newly activated,
                                // which maps to SuccessUpdated. It is false when the active values
                                // were already current.
                                fetchResultCode = task.getResult() ? FirebaseConfigFetchResult.SuccessUpdated : FirebaseConfigFetchResult.SuccessNoUpdates;
                            }
                            GameCoreLib.onFirebaseConfigFetchResult(fetchResultCode, nameAndValueArrays[0], nameAndValueArrays[1]);
                        });
            }
        } catch(Exception ex){ex.printStackTrace();}
    }
}
