/*
 * Callback that publishes each content pattern item it receives on the list view model's result
 * stream, wrapped as a Success.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.sdk.util.Success

internal class ContentPatternEmitter(private val listViewModel: ListDataViewModel) :
    (ZPlatformContentPatternData) -> Unit {
    override fun invoke(p1: ZPlatformContentPatternData) {
        listViewModel.resultSubject.onNext(Success(p1))
    }
}
