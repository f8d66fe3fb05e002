package com.quanevo.bfg.placeholder.downloader;

import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.JProxy;

/**
 * Expansion-file (OBB) client: the game's data is ready once the store has placed the OBB on a
 * storage volume, where JProxy finds it.
 */
public class GooglePlayObbDownloaderClient {

    private boolean m_bReady = false;

    public void onCreate() {
        checkObb();
    }

    public void onStart() {
        checkObb();
    }

    public void onResume() {
        checkObb();
    }

    public void onStop() {
    }

    private void checkObb() {
        if (!m_bReady && !JProxy.getExternalResourcesPath().isEmpty()) {
            m_bReady = true;
            GameActivity.getGameActivity().onObbResourceReady();
        }
    }
}
