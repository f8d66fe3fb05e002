/*
 * Supplies a default view model factory as a no-argument function. Each invoke builds a fresh
 * ZPlatformViewModelFactory, and one shared instance is a Java static field.
 */
package com.zoho.desk.platform.sdk.util

import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.platform.sdk.ui.viewmodel.ZPlatformViewModelFactory

class DefaultViewModelProducer(): () -> ViewModelProvider.Factory {
    override fun invoke() : ViewModelProvider.Factory = ZPlatformViewModelFactory()

    companion object {
        @JvmField
        val instance: DefaultViewModelProducer = DefaultViewModelProducer()
    }
}
