/*
 * Android ViewModelProvider factory that builds the platform view models and keeps them in two
 * cache fields.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ZPlatformViewModelFactory : ViewModelProvider.Factory {
    private var cachedBaseModel: PlatformBaseViewModel? = null
    private var cachedDefaultModel: PlatformViewModel? = null
    // Each factory creates at most one model of each kind and hands the cached instance back afterwards.
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass.isAssignableFrom(PlatformViewModel::class.java)) {
            if (cachedDefaultModel == null)
                cachedDefaultModel = PlatformViewModel()
            cachedDefaultModel as T
        } else {
            // Every kind other than PlatformViewModel shares the single cachedBaseModel slot. Once
            // one of them is built, each later such request on this factory returns that same
            // instance, whatever class it names.
            if (cachedBaseModel == null)
                cachedBaseModel = when {
                    // The checks run in this order, and the first class that is modelClass or a
                    // subtype of it is built.
                    modelClass.isAssignableFrom(DetailViewModel::class.java) -> DetailViewModel()
                    modelClass.isAssignableFrom(ListDataViewModel::class.java) -> ListDataViewModel()
                    modelClass.isAssignableFrom(EditListViewModel::class.java) -> EditListViewModel()
                    modelClass.isAssignableFrom(BottomSheetViewModel::class.java) -> BottomSheetViewModel()
                    else -> throw IllegalArgumentException("Unknown ViewModel class")
                }
            cachedBaseModel as T
        }
    }
}
