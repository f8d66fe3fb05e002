/*
 * Restyles TabLayout tabs as the selection changes. One ZPItem is applied when a tab becomes
 * selected and another when it loses selection, both through TabLayoutBinder.styleTab with the
 * shared uiHandler.
 */
package com.zoho.desk.platform.sdk.ui.classic.viewpager;

import com.google.android.material.tabs.TabLayout;
import com.zoho.desk.platform.proto.ZPlatformUIProto;
import com.zoho.desk.platform.sdk.ui.classic.ZPlatformComponentListener;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {

    public final ZPlatformUIProto.ZPItem selectedItem;
    public final ZPlatformComponentListener uiHandler;
    public final ZPlatformUIProto.ZPItem unselectedItem;

    public TabSelectionListener(ZPlatformUIProto.ZPItem selectedItem, ZPlatformComponentListener uiHandler, ZPlatformUIProto.ZPItem unselectedItem) {
        this.selectedItem = selectedItem;
        this.uiHandler = uiHandler;
        this.unselectedItem = unselectedItem;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // If the item is null, styling is skipped and the tab keeps whatever look it already had.
        if (selectedItem != null) {
            TabLayoutBinder.styleTab(selectedItem, tab, uiHandler);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        if (unselectedItem != null) {
            TabLayoutBinder.styleTab(unselectedItem, tab, uiHandler);
        }
    }

    /**
     * Reselecting a tab does nothing here, so this listener never restyles a tab that is already
     * selected.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

}
