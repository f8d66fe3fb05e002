package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.content.res.AssetManager;

import com.quanevo.bfg.placeholder.GameActivity;

import java.io.IOException;

/**
 * Resources delivered as install-time asset packs: they come inside the APK's assets, so they
 * are ready as soon as the pack folders are listed.
 */
public class PlayAssetDeliveryService {

    private final GameActivity m_Activity;
    private String m_AssetsPathList = "";

    public PlayAssetDeliveryService(GameActivity activity) {
        m_Activity = activity;
    }

    public void updateAssetState() {
        AssetManager assets = m_Activity.getAssets();
        StringBuilder paths = new StringBuilder();
        try {
            for (String name : assets.list("")) {
                if (paths.length() > 0) paths.append(';');
                paths.append(name);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        m_AssetsPathList = paths.toString();
        m_Activity.onObbResourceReady();
    }

    public String getAssetsPathList() {
        return m_AssetsPathList;
    }
}
