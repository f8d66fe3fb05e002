package com.zoho.desk.platform.sdk.navigation

import android.os.Bundle
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData

/**
 * Listener for actions and navigation triggered within the platform SDK.
 */
interface ZPlatformOnActionListener {
    /**
     * Called when a custom action is triggered within the platform SDK.
     *
     * @param screenId The identifier of the screen where the action was triggered
     * @param actionKey The key identifying the specific action that was triggered
     * @param data The ZPlatformPatternData containing any relevant data for the action
     * @param passData A lambda that provides the Bundle data to be passed to the handler
     * @return Boolean indicating whether the action was handled
     */
    fun onZPlatformAction(
        screenId: String,
        actionKey: String,
        data: ZPlatformPatternData?,
        passData: () -> Bundle?
    ): Boolean

    /**
     * Called when a navigation action is triggered within the platform SDK.
     *
     * @param screenId The identifier of the screen initiating the navigation
     * @param navigationKey The key identifying the target navigation route
     * @param passData A lambda that provides the navigation data as a Bundle
     * @return Boolean indicating whether the navigation was handled
     */
    fun onZPlatformAction(screenId: String, navigationKey: String, passData: () -> Bundle?): Boolean
}
