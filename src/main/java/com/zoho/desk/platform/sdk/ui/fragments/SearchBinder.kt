/*
 * Passes search bar view data to the screen view model's bindSearch; yields null when there is no
 * view model.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.binder.core.data.ZPlatformViewData

class SearchBinder(
    private val screen: BottomSheetScreenFragment
) : (ArrayList<ZPlatformViewData>) -> Any? {
    override fun invoke(searchBarData: ArrayList<ZPlatformViewData>): Any? {
        return screen.viewModel?.bindSearch(searchBarData)
    }
}
