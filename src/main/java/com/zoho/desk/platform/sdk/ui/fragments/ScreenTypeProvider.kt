package com.zoho.desk.platform.sdk.ui.fragments

import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

/**
 * Supplies the screen type of the fragment's current screen.
 */
class ScreenTypeProvider(private val fragment: ZPlatformScreenFragment) :
    Function0<ZPlatformUIProtoConstants.ZPScreenType> {
    /**
     * Read on every call, so a screen swapped in after construction is reported, not the one
     * present when this was created.
     */
    override fun invoke(): ZPlatformUIProtoConstants.ZPScreenType = fragment.zpScreen.screenType
}
