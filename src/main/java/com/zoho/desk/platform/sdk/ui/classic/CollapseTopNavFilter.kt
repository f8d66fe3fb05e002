/*
 * Accepts an animation only if its destination segment is the top navigation bar and its type is
 * collapse.
 */
package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

val CollapseTopNavFilter: (ZPlatformUIProto.ZPAnimation) -> Boolean = {
    it.configuration.destinationSegment == ZPlatformUIProtoConstants.ZPSegmentType.topNavigationBar &&
            it.animationType == ZPlatformUIProto.ZPAnimation.ZPAnimationType.collapse
}
