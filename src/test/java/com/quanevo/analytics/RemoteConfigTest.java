package com.quanevo.analytics;

import static org.junit.Assert.assertTrue;

import com.quanevo.bfg.placeholder.UI.RemoteConfig.FirebaseRemoteCfg;
import com.quanevo.engine.EngineStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

/** Remote config as the engine starts it: defaults from the XML, then what a fetch activates. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @After
    public void tearDown() {
        System.clearProperty("firebase.remoteconfig.url");
    }

    private static String fetch() throws InterruptedException {
        EngineStandIn.clear();
        FirebaseRemoteCfg.fetchAndActivate();
        for (int i = 0; i < 100 && !EngineStandIn.log().contains("remoteConfig"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return EngineStandIn.log();
    }

    private static void serve(String json) throws Exception {
        File file = File.createTempFile("remote_config", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), json);
        System.setProperty("firebase.remoteconfig.url", file.toURI().toURL().toString());
    }

    @Test
    public void theEngineGetsTheDefaultsThenTheFetchedValuesAndHearsOfAFailure() throws Exception {
        FirebaseRemoteCfg.init();

        // no source reachable: a failure, with no values
        String log = fetch();
        assertTrue(log, log.contains("remoteConfig 3 0\n"));

        // a fetch that brings nothing new: no updates, the XML defaults
        serve("{}");
        log = fetch();
        assertTrue(log, log.contains("remoteConfig 2 1\nremoteConfig config_version=0\n"));

        // fetched values are activated over the defaults
        serve("{\"config_version\": \"7\", \"bonus_coins\": \"50\"}");
        log = fetch();
        assertTrue(log, log.contains("remoteConfig 1 2\n"));
        assertTrue(log, log.contains("remoteConfig config_version=7\n"));
        assertTrue(log, log.contains("remoteConfig bonus_coins=50\n"));
    }
}
