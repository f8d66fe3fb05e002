/*
 * Turns a list-fetch success callback into an emission of SuccessWithLoadMore on the view model's
 * resultSubject. It keeps the forceReload flag with the result.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.SuccessWithLoadMore

class ListSuccessHandler(
    private val viewModel: BottomSheetViewModel,
    private val forceReload: Boolean
) : Function1<ArrayList<ZPlatformContentPatternData>?, Unit> {

    override fun invoke(data: ArrayList<ZPlatformContentPatternData>?) {
        // A null list becomes an empty ArrayList, so observers never receive null data.
        viewModel.resultSubject.onNext(SuccessWithLoadMore(data ?: arrayListOf(), forceReload))
    }

}
