/*
 * Passes top navigation view data to the screen view model's bindTopNavigation; yields null when
 * there is no view model.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

class TopNavigationBinder(
    private val screen: BottomSheetScreenFragment
) : (ArrayList<ZPlatformViewData>) -> Any? {
    override fun invoke(topNavigationData: ArrayList<ZPlatformViewData>): Any? {
        return screen.viewModel?.bindTopNavigation(topNavigationData)
    }
}
