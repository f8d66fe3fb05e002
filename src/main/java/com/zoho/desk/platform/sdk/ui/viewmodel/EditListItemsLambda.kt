/*
 * Callback that publishes a loaded edit-list item list to the view model's resultSubject as
 * SuccessWithLoadMore, with its flag set to false.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.SuccessWithLoadMore

class EditListItemsLambda(val viewModel: EditListViewModel) : (ArrayList<ZPlatformContentPatternData>) -> Unit {
    override fun invoke(
        platforms: ArrayList<ZPlatformContentPatternData>
    ) {
        viewModel.resultSubject.onNext(SuccessWithLoadMore(platforms, false))
    }
}
