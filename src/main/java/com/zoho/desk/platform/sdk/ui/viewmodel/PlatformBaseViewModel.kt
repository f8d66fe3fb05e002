/*
 * Sits between a screen and its data bridge. It forwards the bridge interfaces it implements to
 * the bridge objects set by attachBridges, and turns loading, item, toast, UI state and navigation
 * events into LiveData values or Rx subjects that the screen observes. Segment-keyed calls pick
 * one stream per segment type, so the screen has to subscribe to the matching stream to see them.
 * The bridges are the shared state: attachBridges sets them and onCleared clears them, and while
 * they are unset each forwarded call does nothing or returns null or false. Subclasses supply
 * restoreState.
 */
package com.zoho.desk.platform.sdk.ui.viewmodel

import android.os.Bundle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bumptech.glide.load.model.GlideUrl
import com.zoho.desk.platform.binder.core.ZPlatformBaseDataBridge
import com.zoho.desk.platform.binder.core.ZPlatformInitialiseDataBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformInputActionBridge
import com.zoho.desk.platform.binder.core.action.ZPlatformUtilityBridge
import com.zoho.desk.platform.binder.core.data.ZPlatformContentPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.binder.core.data.ZPlatformPatternData
import com.zoho.desk.platform.binder.core.data.ZPlatformViewData
import com.zoho.desk.platform.binder.core.handlers.ZPlatformOnNavigationHandler
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPUIStateType
import com.zoho.desk.platform.sdk.util.Result

import io.reactivex.subjects.PublishSubject

import java.util.ArrayList

import kotlin.Pair
import kotlin.Triple

abstract class PlatformBaseViewModel : ViewModel(), ZPlatformBaseDataBridge, ZPlatformInitialiseDataBridge, ZPlatformActionBridge, ZPlatformUtilityBridge, ZPlatformInputActionBridge {

  /**
   * Each bridge is filled by attachBridges from one source object; while a bridge is null, the
   * calls that forward to it do nothing.
   */
  var baseBridge: ZPlatformBaseDataBridge? = null
  var actionBridge: ZPlatformActionBridge? = null
  var utilityBridge: ZPlatformUtilityBridge? = null
  var inputActionBridge: ZPlatformInputActionBridge? = null

  var arguments: Bundle? = null
  var savedInstanceState: Bundle? = null

  /**
   * postSegmentLoading posts true to these per-segment loading flags; as LiveData they replay
   * their latest value to an observer that attaches later.
   */
  val topNavigationBarLoading = MutableLiveData<Boolean>()
  val searchLoading = MutableLiveData<Boolean>()
  val bottomNavigationBarLoading = MutableLiveData<Boolean>()
  val listItemLoading = MutableLiveData<Boolean>()
  val listHeaderLoading = MutableLiveData<Boolean>()
  val containerLoading = MutableLiveData<Boolean>()
  val collapsingHeaderLoading = MutableLiveData<Boolean>()
  val floatingHeaderLoading = MutableLiveData<Boolean>()
  val keyboardAccessoryViewLoading = MutableLiveData<Boolean>()

  val uiStateMessage = MutableLiveData<Triple<ZPUIStateType, Boolean, String?>>()
  /**
   * The item streams are PublishSubjects, so a list emitted while nothing is subscribed is dropped
   * rather than replayed. The keyboard accessory items differ: they are kept in LiveData.
   */
  val topNavigationBarItems = PublishSubject.create<List<ZPlatformViewData>>()
  val searchItems = PublishSubject.create<List<ZPlatformViewData>>()
  val bottomNavigationBarItems = PublishSubject.create<List<ZPlatformViewData>>()
  val listHeaderAndContainerItems = PublishSubject.create<List<ZPlatformViewData>>()
  val collapsingHeaderItems = PublishSubject.create<List<ZPlatformViewData>>()
  val floatingHeaderItems = PublishSubject.create<List<ZPlatformViewData>>()
  val keyboardAccessoryViewItems = MutableLiveData<List<ZPlatformViewData>>()

  val flagPairSubject = PublishSubject.create<Pair<Boolean, Boolean>>()
  val textSubject = PublishSubject.create<String>()
  val liveDataObserverSubject = PublishSubject.create<Pair<LiveData<*>, (Nothing) -> Unit>>()

  val pageIndex = MutableLiveData<Int>()

  val resultSubject = PublishSubject.create<Result>()
  val title = MutableLiveData<String>()
  val toastMessage = MutableLiveData<String>()
  val backPressed = MutableLiveData<Boolean>()

  init {
    // Live data that is created but never kept
    MutableLiveData<Any>()
  }

  val navigationData = MutableLiveData<ZPlatformNavigationData>()
  val resultSubscriptionKeys = PublishSubject.create<String>()
  val setResultEvents = PublishSubject.create<Pair<String, Bundle>>()
  val setParentResultEvents = PublishSubject.create<Pair<String, Bundle>>()
  val resultAndFinish = MutableLiveData<Pair<String, Bundle>>()
  val permissionsToRequest = MutableLiveData<Array<out String>>()
  val permissionsToCheck = MutableLiveData<Array<out String>>()
  val restartRequested = MutableLiveData<Boolean>()


  /**
   * Holds request keys registered for results, kept free of duplicates by addSubscribedRequestKey;
   * fragmentResultKeys hands out this same list, not a copy.
   */
  val subscribedRequestKeys = arrayListOf<String>()

  // The screen reads and writes these under the following names.
  var restoredState: Bundle?
    get() = savedInstanceState
    set(value) { savedInstanceState = value }
  /** The state saved when the screen is detached to be re-attached (see reloadScreen). */
  var detachedState: Bundle? = null
  val fragmentResultKeys get() = subscribedRequestKeys
  fun updateRegisteredResultKey(requestKey: String) = addSubscribedRequestKey(requestKey)
  /**
   * reloadScreen is restartRequested itself, so restartFragment on the navigation handler shows up
   * here.
   */
  val reloadScreen get() = restartRequested
  /** The drawer lock mode travels through pageIndex (see the view models' setDrawerLockMode). */
  val drawerLockMode get() = pageIndex
  /** Hooks the screen calls on its own state save and configuration change; the base model keeps no state of its own. */
  override fun onSaveInstanceState(outState: Bundle) {}
  override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {}

  /**
   * Subclasses rebuild their state from savedState and receive two callbacks; when and whether
   * they call them is up to each subclass.
   */
  abstract fun restoreState(savedState: Bundle?, postUiState : () -> Unit, initBlock: (ZPUIStateType) -> Unit)

  /**
   * Uses safe casts, so a source that implements only ZPlatformBaseDataBridge leaves actionBridge,
   * utilityBridge and inputActionBridge null. Passing null clears all four.
   */
  fun attachBridges(sourceBridge: ZPlatformBaseDataBridge?) {
    baseBridge = sourceBridge
    actionBridge = sourceBridge as? ZPlatformActionBridge
    utilityBridge = sourceBridge as? ZPlatformUtilityBridge
    inputActionBridge = sourceBridge as? ZPlatformInputActionBridge
  }

  /**
   * Picks the loading LiveData for the segment and posts true to it, so listItem posts true to
   * listItemLoading. A segment type outside the nine listed returns without posting anything.
   */
  fun postSegmentLoading(segmentType: ZPSegmentType) {
    when (segmentType) {
      ZPSegmentType.topNavigationBar -> topNavigationBarLoading
      ZPSegmentType.search -> searchLoading
      ZPSegmentType.bottomNavigationBar -> bottomNavigationBarLoading
      ZPSegmentType.listItem -> listItemLoading
      ZPSegmentType.listHeader -> listHeaderLoading
      ZPSegmentType.container -> containerLoading
      ZPSegmentType.collapsingHeader -> collapsingHeaderLoading
      ZPSegmentType.floatingHeader -> floatingHeaderLoading
      ZPSegmentType.keyboardAccessoryView -> keyboardAccessoryViewLoading
      else -> return
    }.postValue(true)
  }
  
  /**
   * Routes items to the segment's stream. listItem has no item stream here, so its lists are
   * ignored. listHeader and container share listHeaderAndContainerItems, so their subscriber
   * cannot tell the two apart by stream.
   */
  fun postSegmentItems(segmentType: ZPSegmentType, viewDataList: List<ZPlatformViewData>) {
    when (segmentType) {
      ZPSegmentType.topNavigationBar -> topNavigationBarItems
      ZPSegmentType.search -> searchItems
      ZPSegmentType.bottomNavigationBar -> bottomNavigationBarItems
      ZPSegmentType.listHeader, ZPSegmentType.container -> listHeaderAndContainerItems
      ZPSegmentType.collapsingHeader -> collapsingHeaderItems
      ZPSegmentType.floatingHeader -> floatingHeaderItems
      // Keyboard accessory items go to LiveData through postValue and return early, because every
      // other branch of the when yields a subject that is fed by onNext.
      ZPSegmentType.keyboardAccessoryView -> {
        keyboardAccessoryViewItems.postValue(viewDataList)
        return
      }
      else -> return
    }.onNext(viewDataList)
  }

  /**
   * Adding the same key twice leaves one entry: adding "a" to ["a"] keeps ["a"].
   */
  fun addSubscribedRequestKey(requestKey: String) {
    if (!subscribedRequestKeys.contains(requestKey)) {
      subscribedRequestKeys.add(requestKey)
    }
  }

  fun postToastMessage(message: String?) {
    toastMessage.postValue(message)
  }

  /**
   * Turns navigation callbacks into events. setResult, setParentResult and subscribeForResult go
   * through subjects and are lost if nothing is subscribed. Back press, result-and-finish, restart
   * and navigation requests are posted to LiveData, which keeps the latest value.
   */
  val navigationHandler = object : ZPlatformOnNavigationHandler {
    override fun onBackPressed() {
      backPressed.postValue(true)
    }

    override fun setResult(requestKey: String, data: Bundle) {
      setResultEvents.onNext(requestKey to data)
    }

    override fun setParentResult(requestKey: String, data: Bundle) {
      setParentResultEvents.onNext(requestKey to data)
    }

    override fun setResultAndFinish(requestKey: String, data: Bundle) {
      resultAndFinish.postValue(requestKey to data)
    }

    override fun subscribeForResult(requestKey: String) {
      resultSubscriptionKeys.onNext(requestKey)
    }

    override fun restartFragment() {
      restartRequested.postValue(true)
    }

    override fun startNavigation(builder: ZPlatformNavigationData) {
      navigationData.postValue(builder)
    }

    // Without a builder, posts a ZPlatformNavigationData built with defaults.
    override fun startNavigation() {
      navigationData.postValue(ZPlatformNavigationData.invoke().build())
    }

  }

  /**
   * PostUiStateLambda and ResetUiStateLambda write here through postValue, which lets them be
   * called off the main thread.
   */
  val uiState = MutableLiveData<ZPUIStateType>()

  /**
   * Each bridge method forwards to the matching bridge, but bindNestedListItem goes through
   * utilityBridge, not baseBridge.
   */
  override fun bindBottomNavigation(items: ArrayList<ZPlatformViewData>) = baseBridge?.bindBottomNavigation(items)
  override fun bindDataError(uiStateType: ZPUIStateType, items: ArrayList<ZPlatformViewData>) = baseBridge?.bindDataError(uiStateType, items)
  override fun bindItems(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) = baseBridge?.bindItems(data, items)
  override fun bindNestedListItem(data: ZPlatformContentPatternData, items: ArrayList<ZPlatformViewData>) = utilityBridge?.bindNestedListItem(data, items)
  override fun bindSearch(items: ArrayList<ZPlatformViewData>) = baseBridge?.bindSearch(items)
  override fun bindTopNavigation(items: ArrayList<ZPlatformViewData>) = baseBridge?.bindTopNavigation(items)
  /**
   * The run {} fallback makes a call to a missing bridge yield Unit instead of null;
   * isItemCacheNeeded falls back to false the same way.
   */
  override fun doPerform(actionKey: String, data: ZPlatformPatternData?) = actionBridge?.doPerform(actionKey, data) ?: run {}
  override fun downloadImage(photoUrl: String, onCompletion: (GlideUrl, String) -> Unit) = utilityBridge?.downloadImage(photoUrl, onCompletion) ?: run {}
  override fun getZPlatformSuggestionData(query: CharSequence?) = utilityBridge?.getZPlatformSuggestionData(query)
  override fun getZPlatformViewPagerData(recordId: String, fieldName: String) = utilityBridge?.getZPlatformViewPagerData(recordId, fieldName)
  override fun isItemCacheNeeded() = utilityBridge?.isItemCacheNeeded() ?: false
  override fun onPause() = baseBridge?.onPause() ?: run {}
  override fun onResume() = baseBridge?.onResume() ?: run {}

  override fun onCheckedChange(recordId: String, fieldName: String, isChecked: Boolean) = inputActionBridge?.onCheckedChange(recordId, fieldName, isChecked) ?: run {}
  override fun onFocusChange(recordId: String, fieldName: String, isFocused: Boolean) = inputActionBridge?.onFocusChange(recordId, fieldName, isFocused) ?: run {}
  override fun onPageSelected(recordId: String, fieldName: String, position: Int) = inputActionBridge?.onPageSelected(recordId, fieldName, position) ?: run {}
  override fun onTextChange(recordId: String, fieldName: String, text: String?) = inputActionBridge?.onTextChange(recordId, fieldName, text) ?: run {}
  override fun onTextSubmit(recordId: String, fieldName: String, text: String?) = inputActionBridge?.onTextSubmit(recordId, fieldName, text) ?: run {}
  override fun onWebContentLoaded(recordId: String, fieldName: String) = inputActionBridge?.onWebContentLoaded(recordId, fieldName) ?: run {}

  /**
   * Drops the bridge references before the ViewModel is cleared, so any forwarded call made after
   * this does nothing.
   */
  public override fun onCleared() {
    baseBridge = null
    actionBridge = null
    utilityBridge = null
    inputActionBridge = null
    super.onCleared()
  }
}
