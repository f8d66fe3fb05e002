package com.quanevo.bfg.placeholder.PlayAssetDelivery;

import android.app.Activity;
import android.os.Bundle;

import com.quanevo.bfg.placeholder.GameActivity;

/**
 * Shown while asset packs are prepared: it asks the service for their state and closes.
 */
public class PlayAssetDeliveryUI extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayAssetDeliveryService service = GameActivity.getGameActivity().getPlayAssetDeliveryService();
        if (service != null) {
            service.updateAssetState();
        }
        finish();
    }
}
