/*
 * Returns true for a segment whose type is collapsing header or floating header, and false for
 * every other type.
 */
package com.zoho.desk.platform.sdk.ui.classic

import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPSegment
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType

internal val HeaderSegmentPredicate: (ZPSegment) -> Boolean = {
    it.segmentType == ZPSegmentType.collapsingHeader || it.segmentType == ZPSegmentType.floatingHeader
}
