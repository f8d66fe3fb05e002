package com.zoho.desk.platform.sdk.ui.fragments

import android.os.Bundle
import com.zoho.desk.platform.sdk.navigation.ZPlatformNavigator
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference to the navigator's buildChildZPlatformFragment: builds the
 * fragment of a screen known to the UI data store, or returns null.
 */
class ChildFragmentBuilder(private val navigator: ZPlatformNavigator) :
    FunctionReferenceImpl(
        2,
        navigator,
        ZPlatformNavigator::class.java,
        "buildChildZPlatformFragment",
        "buildChildZPlatformFragment\$ui_builder_sdk_release(Ljava/lang/String;Landroid/os/Bundle;)Lcom/zoho/desk/platform/sdk/ui/fragments/ZPlatformBaseFragment;",
        0
    ),
    Function2<String, Bundle?, ZPlatformScreenFragment?> {
    /**
     * Null when there is no UI data store or the id names no screen in it.
     */
    override fun invoke(screenId: String, data: Bundle?): ZPlatformScreenFragment? {
        val dataStore = navigator.dataStoreProvider.uiDataStore ?: return null
        // Checked before building so an unknown id yields null instead of an error.
        if (dataStore.screens[screenId] == null) return null
        val screen =
            navigator.dataStoreProvider.uiDataStore
                ?.screens
                ?.get(screenId)
        // The flags are passed positionally; their order must match buildFragment's parameters.
        return screen?.let { navigator.buildFragment(it, data, true, false, false) }
    }
}
