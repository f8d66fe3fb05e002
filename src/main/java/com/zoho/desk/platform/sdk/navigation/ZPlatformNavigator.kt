/*
 * Turns platform screen definitions into fragment transactions, and native action descriptions
 * into system intents. navigate resolves a navigation's destination and container,
 * navigateToScreen looks the screen up in the app's settings data, and showScreen builds the
 * fragment through createScreenFragment and commits an add or replace with optional fade and
 * back-stack entry. performNativeAction picks a native action by key, builds the matching intent
 * and hands it to NativeIntentLauncher, whose result returns through onFragmentResult. Screen
 * lookup, the default container and the fallback fragment manager all come from the shared
 * DataHolder.
 */
package com.zoho.desk.platform.sdk.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentManager
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPNativeAction
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPNavigation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.sdk.ActivityResultHelper
import com.zoho.desk.platform.sdk.data.DataHolder
import com.zoho.desk.platform.sdk.ui.fragments.BottomSheetScreenFragment
import com.zoho.desk.platform.sdk.ui.fragments.ClassicScreenFragment
import com.zoho.desk.platform.sdk.ui.fragments.DetailScreenFragment
import com.zoho.desk.platform.sdk.ui.fragments.DialogScreenFragment
import com.zoho.desk.platform.sdk.ui.fragments.EditListFragment
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.ui.util.nonEmptyOrNull
import com.zoho.desk.platform.sdk.util.log
import com.zoho.desk.platform.sdk.view.R

/**
 * zPlatformAppData is read at call time rather than cached, so changes to its settings or profile
 * data apply to the next navigation. appId is copied into each created fragment's arguments.
 */
class ZPlatformNavigator(val appId: String, val zPlatformAppData: DataHolder) {

    fun navigate(
        navigation: ZPNavigation,
        bundleProvider: () -> Bundle?,
        navigationData: ZPlatformNavigationData,
        integer: Int?,
        manager: FragmentManager?
    ) {
        // A navigation without a destination id does nothing.
        navigation.destinationId?.let {
            // Data from navigationData.passData is merged over the provider's bundle, so on a
            // shared key passData wins. A null provider result starts from an empty bundle.
            val bundle = (bundleProvider.invoke() ?: Bundle())
            navigationData.passData?.let { data ->
                bundle.putAll(data)
            }
            val isInsideDrawer = navigation.configuration.isInsideDrawer
            // Drawer navigations use the caller's manager and container. Other navigations drop
            // both, so showScreen falls back to the factory's manager and the container comes from
            // profileData.screenId. Example: isInsideDrawer false with integer 7 gives
            // profileData.screenId, not 7, and isInsideDrawer true with a null integer also falls
            // back to it. isSingle is true only in a drawer whose manager holds exactly one
            // fragment, which turns animation off.
            navigateToScreen(
                screenUId = it,
                bundle = bundle,
                manager = if (isInsideDrawer) manager else null,
                integer = (if (isInsideDrawer) integer else null) ?: zPlatformAppData.profileData?.screenId,
                navigationData = navigationData,
                tag = navigation.configuration.addToBackStack.nonEmptyOrNull(),
                isChild = isInsideDrawer,
                isSingle = isInsideDrawer && manager?.fragments?.size == 1
            )
        }
    }
    /**
     * Shows a screen by uid, taking isAdd and isPassOn from navigationData, so the default built
     * data decides them when none is given.
     */
    fun navigateToScreen(
        screenUId: String,
        bundle: Bundle?,
        manager: FragmentManager?,
        @IdRes integer: Int?,
        navigationData: ZPlatformNavigationData = ZPlatformNavigationData().build(),
        tag: String? = null,
        isChild: Boolean = false,
        isSingle: Boolean = false,
        isDrawerScreen: Boolean = false
    ) {
        // An unknown uid, or missing settings data, ends the call without showing anything.
        val screen = zPlatformAppData.settingsData?.screens?.get(screenUId)
        screen?.let { screen ->
            showScreen(
                screen, manager, integer, bundle, navigationData.isAdd, tag, isChild, isSingle,
                isDrawerScreen, navigationData.isPassOn
            )
        }
    }

    fun showScreen(
        screen: ZPScreen,
        manager: FragmentManager?,
        @IdRes integer: Int?,
        bundle: Bundle?,
        isAdd: Boolean = false,
        tag: String? = null,
        isChild: Boolean = false,
        isSingle: Boolean = false,
        isDrawerScreen: Boolean = false,
        isPassOn: Boolean = false
    ) {
        // Without a container id nothing is shown, even for an alert, which is later added without
        // one.
        integer ?: return
        // Animation is off for pass-on navigations, action sheets, alerts, a single screen, and
        // when the caller's bundle flags a drawer navigation screen. The flag is read from the
        // incoming bundle, not from isDrawerScreen. Example: a list screen with isPassOn false,
        // isSingle false and a null bundle is animated; the same screen with isSingle true is not.
        val isAnimated =
            !isPassOn && (screen.screenType != ZPScreenType.actionSheet && screen.screenType != ZPScreenType.alert) && !isSingle && bundle?.getBoolean("Z_PLATFORM_IS_DRAWER_NAVIGATION_SCREEN") != true
        // Screen types that createScreenFragment does not map give null and stop here.
        val fragment = createScreenFragment(screen, bundle, isChild, isDrawerScreen, isAnimated) ?: return
        // The given manager is preferred, otherwise the profile's fragmentManagerFactory supplies
        // one. If neither exists, nothing is committed.
        val transaction = (manager ?: zPlatformAppData.profileData?.fragmentManagerFactory?.invoke())?.beginTransaction() ?: return
        // Alerts are added without a container, identified only by the tag.
        if (screen.screenType == ZPScreenType.alert) {
            transaction.add(fragment, tag)
        } else {
            if (isAnimated) {
                // The fade is set for enter and pop-exit only, while exit and pop-enter stay 0.
                transaction.setCustomAnimations(
                    R.animator.z_platform_fade_in,
                    0,
                    0,
                    R.animator.z_platform_fade_out
                )
            }
            // Action sheets are always added on top, so the screen below stays in place. Other
            // types replace the container's content unless isAdd is set.
            if (isAdd || screen.screenType == ZPScreenType.actionSheet) {
                transaction.add(integer, fragment, tag)
            } else {
                transaction.replace(integer, fragment, tag)
            }
        }
        // A null tag means no back-stack entry, so back navigation will not undo this transaction.
        tag?.let {
            transaction.addToBackStack(it)
        }
        // commit schedules the transaction asynchronously, so the fragment is not yet attached
        // when this returns.
        transaction.commit()
    }

    fun performNativeAction(
        context: Context,
        action: ZPAction,
        callback: ActivityResultHelper<Intent, ActivityResult>?,
        onFragmentResult: (String, Bundle) -> Unit,
        nativeActionKey: String,
        navigationData: ZPlatformNavigationData
    ) {
        // Only the first native action whose key matches is used, and no match means nothing
        // happens.
        val nativeAction = action.nativeActionsList.find(NavigationKeyMatcher(nativeActionKey)) ?: return
        // Each handled branch launches and returns. Any exception thrown while building or
        // launching ends the action with no result delivered.
        try {
            val intent = Intent()
            var errorMessage: String? = null
            when (nativeAction.nativeActionType) {
                ZPNativeAction.ZPNativeActionType.appSetting -> {
                    // Points the system settings screen at this app's own package through a
                    // package URI.
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                    return
                }

                ZPNativeAction.ZPNativeActionType.gpsSetting -> {
                    intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                    return
                }

                ZPNativeAction.ZPNativeActionType.imagePicker,
                ZPNativeAction.ZPNativeActionType.documentPicker -> {
                    // Image picking filters to image MIME types, while document picking accepts
                    // any type. Both let the user select several items.
                    intent.type =
                        if (nativeAction.nativeActionType == ZPNativeAction.ZPNativeActionType.imagePicker) "image/*" else "*/*"
                    intent.action = Intent.ACTION_GET_CONTENT
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                    return
                }

                ZPNativeAction.ZPNativeActionType.videoPicker -> {
                    // Asks a camera app to record a video, delivered through the same result path
                    // as the other actions.
                    intent.action = MediaStore.ACTION_VIDEO_CAPTURE
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
                    NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                    return
                }

                ZPNativeAction.ZPNativeActionType.cameraPicker -> {
                    // Without intentData the action ends silently, unlike a missing URI, which is
                    // logged.
                    val intentData = navigationData.intentData ?: return
                    val currentPhotoPath = intentData.nativeActionFileURI
                    if (currentPhotoPath == null) {
                        errorMessage = "There is no file uri for the camera picker action perform"
                    } else {
                        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                        // The camera app is asked to write the photo to this URI instead of
                        // returning it in the result intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, currentPhotoPath)
                        // When a package is named, the intent is limited to it and checked against
                        // installed activities. If none match, onPackageNonFoundCallback runs and
                        // nothing is launched.
                        intentData.nativeActionPackageName?.let { packageName ->
                            intent.setPackage(packageName)
                            if (!NativeIntentLauncher.hasPackageWithPrefix(intent, context, packageName)) {
                                intentData.onPackageNonFoundCallback.invoke()
                                return
                            }
                        }
                        NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                        return
                    }
                }

                ZPNativeAction.ZPNativeActionType.documentPreview -> {
                    // Same pattern as the camera branch: no intentData ends silently, and a
                    // missing URI is logged.
                    val intentData = navigationData.intentData ?: return
                    val documentUri = intentData.nativeActionFileURI
                    if (documentUri == null) {
                        errorMessage =
                            "There is no file uri for the document preview action perform"
                    } else {
                        intent.setDataAndType(documentUri, intentData.nativeActionFileType)
                        // Read permission is granted on the URI so the viewing app can open the
                        // document.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.action = Intent.ACTION_VIEW
                        intentData.nativeActionPackageName?.let { packageName ->
                            intent.setPackage(packageName)
                            if (!NativeIntentLauncher.hasPackageWithPrefix(intent, context, packageName)) {
                                intentData.onPackageNonFoundCallback.invoke()
                                return
                            }
                        }
                        NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                        return
                    }
                }

                ZPNativeAction.ZPNativeActionType.documentWriter -> {
                    val intentData = navigationData.intentData ?: return
                    val documentName = intentData.nativeActionName
                    if (documentName == null) {
                        errorMessage =
                            "There is no file name for the document writer action perform"
                    } else {
                        // Lets the user pick where to create a file named documentName with the
                        // given MIME type. The chosen location comes back in the result intent.
                        intent.action = Intent.ACTION_CREATE_DOCUMENT
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        intent.type = intentData.nativeActionFileType
                        intent.putExtra(Intent.EXTRA_TITLE, documentName)
                        intentData.nativeActionPackageName?.let { packageName ->
                            intent.setPackage(packageName)
                            if (!NativeIntentLauncher.hasPackageWithPrefix(intent, context, packageName)) {
                                intentData.onPackageNonFoundCallback.invoke()
                                return
                            }
                        }
                        NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                        return
                    }
                }

                ZPNativeAction.ZPNativeActionType.share -> {
                    val intentData = navigationData.intentData ?: return
                    // Only an explicit false sends the file as a stream attachment. True or null
                    // opens it for viewing instead.
                    if (intentData.isActionView == false) {
                        intent.action = Intent.ACTION_SEND
                        intent.putExtra(Intent.EXTRA_STREAM, intentData.nativeActionFileURI)
                    } else {
                        intent.action = Intent.ACTION_VIEW
                        intentData.nativeActionFileURI?.let { data ->
                            intent.data = data
                        }
                    }
                    // The MIME type and text are optional and are added only when present.
                    intentData.nativeActionFileType?.let { type ->
                        intent.type = type
                    }
                    intentData.nativeActionText?.let { text ->
                        intent.putExtra(Intent.EXTRA_TEXT, text)
                    }
                    // A named share target must resolve, or onPackageNonFoundCallback runs in
                    // place of the launch.
                    intentData.nativeActionPackageName?.let { packageName ->
                        intent.setPackage(packageName)
                        if (!NativeIntentLauncher.hasPackageWithPrefix(intent, context, packageName)) {
                            intentData.onPackageNonFoundCallback.invoke()
                            return
                        }
                    }
                    NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                    return
                }

                else -> {
                    // Any other type is launched with the intent as built, with no action set.
                    NativeIntentLauncher.launchWithResult(callback, Intent.createChooser(intent, null), navigationData, onFragmentResult)
                    return
                }
            }
            // Reached only when the camera, preview or writer branch lacks a file URI or name. The
            // message is logged and no intent is launched.
            errorMessage?.let {
                it.log()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Maps the screen type to a fragment class and attaches the standard arguments every screen
     * fragment receives.
     */
    internal fun createScreenFragment(
        screen: ZPScreen,
        bundle: Bundle?,
        isChild: Boolean,
        isDrawer: Boolean,
        isAnimated: Boolean
    ): ZPlatformScreenFragment? {
        // List and grid share ClassicScreenFragment, and detail and imagePreview share
        // DetailScreenFragment. Unmapped types return null and get no arguments.
        val result = when (screen.screenType) {
            ZPScreenType.list,
            ZPScreenType.grid -> ClassicScreenFragment()

            ZPScreenType.editList -> EditListFragment()
            ZPScreenType.detail, ZPScreenType.imagePreview -> DetailScreenFragment()
            ZPScreenType.actionSheet -> BottomSheetScreenFragment()
            ZPScreenType.alert -> DialogScreenFragment()
            else -> null
        }
        // The caller's bundle is nested under Z_PLATFORM_ARGUMENTS instead of merged, so its keys
        // cannot collide with the platform keys beside it.
        result?.arguments = Bundle().apply {
            this.putString("Z_PLATFORM_SCREEN_UID", screen.uid)
            this.putBoolean("IS_CHILD_FRAGMENT", isChild)
            this.putString("Z_PLATFORM_APP_ID", appId)
            this.putBoolean("Z_PLATFORM_IS_DRAWER_NAVIGATION_SCREEN", isDrawer)
            this.putBoolean("Z_PLATFORM_IS_ANIMATED", isAnimated)
            this.putBundle("Z_PLATFORM_ARGUMENTS", bundle)
        }
        return result
    }

    // The start of the app opens its first screen through this form; as the only screen it has nothing to fade in over.
    fun openScreen(screen: ZPScreen, containerId: Int?, arguments: Bundle?, backStackName: String?, isReplace: Boolean) =
        showScreen(screen, null, containerId, arguments, isAdd = !isReplace, tag = backStackName, isSingle = true)
}
