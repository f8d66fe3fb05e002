/*
 * Bundles the callbacks and shared services a screen hands to the components it builds. A
 * component can report clicks, register nested lists and maps, observe live data and build child
 * fragments through it. It also gives access to the fragment manager, lifecycle, UI data and theme
 * without holding the screen itself.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import com.zoho.desk.platform.binder.core.ZPlatformListDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPItem
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.sdk.data.ThemeLoader
import com.zoho.desk.platform.sdk.data.UiDataStore
import com.zoho.desk.platform.sdk.ui.classic.mapview.PatternMapView
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment

/**
 * Every field except enableTextCopy is a nullable var that defaults to null, so a holder can be
 * created empty and filled in later; getSavedInstanceState is itself nullable and returns a
 * supplier of the bundle, so callers unwrap it twice; data-class copy and equality work field by
 * field on these references.
 */
data class ZPlatformComponentListener(
    var onClick: ((item: ZPAction, bindData: ZPlatformPatternData?,)-> Unit)? = null,
    var onNestedRecyclerViewItemClick: ((item: ZPAction, bindData: ZPlatformContentPatternData)-> Unit)? = null,
    var addChildFragmentRequestKey: ((key: String)-> Unit)? = null,
    var zPlatformUtilityBridge: ZPlatformUtilityBridge? = null,
    var zPlatformInputActionBridge: ZPlatformInputActionBridge? = null,
    var getSavedInstanceState: ((() -> Bundle)?)? = null,
    var addNestedChild: ((zpItem: ZPItem, listener: ZPlatformComponentListener?)-> View?)? = null,
    var addNestedListDataBridge: ((zpDataBridge: ZPlatformListDataBridge)-> Unit)? = null,
    var onMapCreate: ((map: PatternMapView)-> Unit)? = null,
    var getScreenType : (()-> ZPScreenType)?=null,
    var observeData: ((data: Pair<LiveData<Any>, (Any?) -> Unit>)-> Unit)? = null,
    var fragmentManager: FragmentManager? = null,
    var lifeCycle: Lifecycle? = null,
    var buildChildFragment : ((childId : String, args : Bundle?)-> ZPlatformScreenFragment?)? = null,
    var zPlatformUIData: UiDataStore? = null,
    var zPlatformThemeData : ThemeLoader? = null,
    var enableTextCopy: Boolean = false
)
