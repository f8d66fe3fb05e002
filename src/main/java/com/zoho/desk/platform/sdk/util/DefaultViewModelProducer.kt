package com.zoho.desk.platform.sdk.util

import androidx.lifecycle.ViewModelProvider
import com.zoho.desk.platform.sdk.ui.viewmodel.ViewModelFactory

/**
 * Acts as the factory producer used by createViewModel when none is passed.
 */
class DefaultViewModelProducer(): () -> ViewModelProvider.Factory {
    override fun invoke() : ViewModelProvider.Factory = ViewModelFactory()

    /**
     * One shared producer; each invoke still returns a new factory.
     */
    companion object {
        @JvmField
        val instance: DefaultViewModelProducer = DefaultViewModelProducer()
    }
}
