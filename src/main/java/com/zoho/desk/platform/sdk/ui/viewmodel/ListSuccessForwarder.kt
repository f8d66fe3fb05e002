/*
 * Success callback for a list load: publishes the loaded items on the list view model's result
 * stream as SuccessWithLoadMore, tagged with the reset flag given at construction.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.SuccessWithLoadMore

internal class ListSuccessForwarder(private val listViewModel: ListDataViewModel, private val reset : Boolean) :
    (ArrayList<ZPlatformContentPatternData>)->Unit{
    override fun invoke(p1: ArrayList<ZPlatformContentPatternData>) {
        listViewModel.resultSubject.onNext(SuccessWithLoadMore(p1, reset))
    }
}
