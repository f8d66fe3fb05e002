/*
 * Supplies the hosting activity's ViewModelStore on each call; requireActivity throws if the
 * fragment is not attached at that moment.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStoreProvider(
    private val fragment: Fragment
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
