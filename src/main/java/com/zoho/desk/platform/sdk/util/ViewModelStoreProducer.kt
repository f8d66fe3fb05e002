/*
 * Looks up a ViewModelStore lazily, asking the producer for its owner again on every invoke.
 */
package com.zoho.desk.platform.sdk.util

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProducer(private val ownerProducer: () -> ViewModelStoreOwner): () -> ViewModelStore {
    override fun invoke() = ownerProducer().viewModelStore
}
