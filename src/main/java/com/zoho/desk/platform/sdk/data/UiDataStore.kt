/*
 * Holds parsed UI proto data for lookup by key: the app, screens, patterns, navigations,
 * conditional styles and animations in string-keyed maps, and at most one segment per UI state
 * type.
 */
package com.zoho.desk.platform.sdk.data

import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants

class UiDataStore {
    var app: ZPlatformUIProto.ZPApp? = null
    val screens: MutableMap<String, ZPlatformUIProto.ZPScreen> = mutableMapOf()
    val segmentsByState: MutableMap<ZPlatformUIProtoConstants.ZPUIStateType, ZPlatformUIProto.ZPSegment> = mutableMapOf()
    val patterns: MutableMap<String, ZPlatformUIProto.ZPPattern> = mutableMapOf()
    val navigations: MutableMap<String, ZPlatformUIProto.ZPNavigation> = mutableMapOf()

    var conditionalStyles: HashMap<String, ZPlatformUIProto.ZPConditionalStyle> = hashMapOf()
    val animations: HashMap<String, ZPlatformUIProto.ZPAnimation> = hashMapOf()

    fun getSegment(uiStateType: ZPlatformUIProtoConstants.ZPUIStateType): ZPlatformUIProto.ZPSegment? {
        return segmentsByState[uiStateType]
    }

    fun getNavigations(navigationUids: List<String>?): ArrayList<ZPlatformUIProto.ZPNavigation>? {
        // Unknown uids are dropped rather than failing, so the result can be shorter than the
        // input; a null list gives null and an empty list gives an empty list.
        return navigationUids?.mapNotNull { navigations[it] }?.let {
            ArrayList(it)
        }
    }
}
