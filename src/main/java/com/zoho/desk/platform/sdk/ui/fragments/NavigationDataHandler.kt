/*
 * Applies one ZPlatformNavigationData to its screen fragment in three stages that run in order: an
 * optional pop of the back stack down to the screen tagged popUpTo, an optional close of the
 * current screen, and then dispatch of an action unless the action listener consumes it. The pop
 * looks first in the parent fragment manager's screen fragments. Failing that, it looks in the
 * child managers of drawer-hosting screens, setting fade animation flags and lowering back stack
 * counters before it pops. The dispatch picks a navigation by key or takes the first one, and
 * falls back to a native action. pendingAction is cleared at the end of every call, so it serves a
 * single invocation.
 */
package com.zoho.desk.platform.sdk.ui.fragments

import androidx.fragment.app.FragmentManager
import com.zoho.desk.platform.binder.core.data.ZPlatformNavigationData
import com.zoho.desk.platform.sdk.navigation.NavigationKeyMatcher
import com.zoho.desk.platform.sdk.ui.util.ColorUtils2
import com.zoho.desk.platform.sdk.util.Logger2
import com.zoho.desk.platform.sdk.view.R

class NavigationDataHandler(private val screenFragment: ZPlatformScreenFragment) :
    (ZPlatformNavigationData) -> Unit {
    override fun invoke(navData: ZPlatformNavigationData) {
        // popUpTo is compared with fragment tags; when it is null, nothing is popped.
        val popUpTo = navData.popUpTo
        if (popUpTo != null) {
            val parentFm = screenFragment.parentFragmentManager

            fun hasKeyInStack(list: List<ZPlatformScreenFragment>) =
                list.map { it.tag }.contains(popUpTo)

            val backStackFragments =
                parentFm.fragments.filterIsInstance<ZPlatformScreenFragment>()
            // Drawer hosts are searched only when the parent stack itself has no screen tagged
            // popUpTo, because the branches below are checked in order.
            val drawerChildren = backStackFragments.filter { it.hasDrawer }
            when {
                hasKeyInStack(backStackFragments) -> {
                    // Walks from the top of the stack down and counts every screen removed, the
                    // target included; for a stack [A, B, C] with popUpTo B, C and B get fade
                    // animation and popCount ends at 2.
                    var popCount = 0
                    var mil = backStackFragments.lastIndex
                    while (mil > -1) {
                        val fragment = backStackFragments[mil]
                        fragment.useFadeAnimation = true
                        popCount++
                        if (fragment.tag == popUpTo) {
                            break
                        }
                        mil--
                    }
                    // popBackStack only enqueues the pop, so the count read next is still the
                    // count before this pop; equality means the pop covers every entry.
                    parentFm.popBackStack(popUpTo, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    if (parentFm.backStackEntryCount == popCount) {
                        BackCallbackReset(screenFragment).invoke()
                    }
                }

                // Matches when some drawer host's child fragment manager holds a screen tagged
                // popUpTo.
                drawerChildren.isNotEmpty() && drawerChildren.any {
                    val child =
                        ColorUtils2.getScreenFragments(it.childFragmentManager) as ArrayList<ZPlatformScreenFragment>;
                    child.any { it.tag == popUpTo }
                } -> {
                    // Hosts are visited from the top down; a host without the target has one child
                    // entry popped immediately, and the search moves to the next lower host.
                    for (mil in drawerChildren.lastIndex downTo 0) {
                        val fragment = drawerChildren[mil]
                        val childFm = fragment.childFragmentManager
                        val containedList =
                            childFm.fragments.filterIsInstance<ZPlatformScreenFragment>()
                        if (containedList.map { it.tag }.contains(popUpTo)) {
                            fragment.useFadeAnimation = true
                            var isLast = false
                            // Each child removed, the target included, lowers childBackStackCount
                            // by one; for children [X, Y, Z] with popUpTo Y, it drops by 2, and j
                            // stops at 1, so isLast is set because only X would remain.
                            for (j in containedList.lastIndex downTo 0) {
                                val child = containedList[j]
                                child.useFadeAnimation = true
                                fragment.childBackStackCount--
                                if (child.tag == popUpTo) {
                                    if(j==1)
                                    isLast = true
                                    break
                                }
                            }
                            // Every parent-stack screen from the host upward gets fade animation;
                            // unless isLast, each one lowers the host's backStackCount by one,
                            // stopping at zero, e.g. a host at index 1 of 3 loses up to 2.
                            val st = backStackFragments.indexOf(fragment)
                            val fragCount = backStackFragments
                            for (i in st..fragCount.lastIndex) {
                                backStackFragments[i].apply {
                                    useFadeAnimation = true
                                    if (isLast.not() && fragment.backStackCount > 0) {
                                        fragment.backStackCount--
                                    }
                                }
                            }
                            if(isLast)
                            {
                                // Finish the activity when the drawer host is the first remaining screen
                                val popUpIndex = ColorUtils2.getScreenFragments(parentFm)
                                    .filter { !it.isDrawerNavigationScreen }
                                    .indexOfLast { it.zpScreen.rUid == fragment.tag }
                                // The break leaves the host loop, so neither pop below runs once
                                // the activity is finishing.
                                if (popUpIndex == 0) {
                                    fragment.activity?.finish()
                                    break
                                }
                            }
                            // Inclusive pop removes popUpTo and everything above it in the host's
                            // child stack.
                            fragment.childFragmentManager.popBackStack(
                                popUpTo,
                                FragmentManager.POP_BACK_STACK_INCLUSIVE
                            )
                            // With isLast the host's own entry is popped too; with flag 0 only the
                            // entries above the host's entry are removed.
                            parentFm.popBackStack(
                                fragment.tag,
                                if (isLast) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0
                            )
                            // Only the first host containing the target is handled.
                            break
                        } else {
                            fragment.childFragmentManager.popBackStackImmediate()
                        }
                    }

                }
            }
        }
        // Closing depends on the screen's role: a drawer navigation screen goes back at activity
        // level, and a child fragment is popped when it is on top or else removed directly. Any
        // other screen pops the fragment manager from the profile's factory.
        if (navData.isFinish) {
            screenFragment.useFadeAnimation = true;
            when {
                screenFragment.isDrawerNavigationScreen -> {
                    screenFragment.goBackActivity()
                }
                screenFragment.isChildFragment -> {
                    if (ColorUtils2.getTopScreenFragment(screenFragment.parentFragmentManager) == screenFragment) {
                        screenFragment.parentFragmentManager.popBackStack()
                    } else {
                        screenFragment.parentFragmentManager.beginTransaction().remove(screenFragment)
                            .commit()
                    }
                }

                else -> screenFragment.platformNavigator.zPlatformAppData.profileData?.fragmentManagerFactory?.invoke()?.popBackStack()
            }
        }
        // requestKey is recorded before dispatch so that results from this navigation can be tied
        // to it.
        navData.requestKey?.let {
            screenFragment.setActionKey(it)
        }
        // The listener gets the first chance; the handler navigates itself unless the call returns
        // true, which includes a null listener. A null navigation key is passed as an empty
        // string.
        if (screenFragment.actionListener?.onZPlatformAction(
                screenFragment.zpScreen.rUid,
                navData.navigationKey ?: "",
                FragmentDataGetter(screenFragment)
            ) != true
        ) {
            // isPassOn selects the screen's passOnAction; otherwise the pendingAction stored
            // earlier on the fragment is used.
            val action =
                if (navData.isPassOn) screenFragment.zpScreen.passOnAction else screenFragment.pendingAction
            action?.let { action ->
                with(screenFragment) {
                    val hostOfDrawer = getDrawerHostFragment()
                    // A drawer host uses its own child manager, a drawer navigation screen uses
                    // its parent's, and a screen inside a drawer uses the host's child manager;
                    // other screens get null for both manager and container.
                    val supportFm = when {
                        hasDrawer -> childFragmentManager
                        isDrawerNavigationScreen -> parentFragmentManager
                        hostOfDrawer != null -> hostOfDrawer.childFragmentManager
                        else -> null
                    }
                    val containerId =
                        if (hasDrawer || isDrawerNavigationScreen || hostOfDrawer != null) {
                            R.id.z_platform_container_wrapper
                        } else null
                    // The action's navigation IDs select the candidates; the result is null when
                    // settingsData is absent.
                    val navigations = platformNavigator.zPlatformAppData.settingsData
                        ?.getNavigations(action.navigationIDsList)
                    val context = requireContext()
                    val key = navData.navigationKey
                    if (key != null) {
                        // Lazy, so native actions are matched only when no navigation carries the
                        // key.
                        val canStartNativeActivity by lazy {
                            ColorUtils2.anyMatches(action.nativeActionsList, NavigationKeyMatcher(key))
                        }
                        // A navigation with a matching key takes priority over a native action.
                        val navation = navigations?.find { it.navigationKey == key }
                        val navigated = if (navation != null) {
                            platformNavigator.navigate(
                                navation,
                                PassDataReference(screenFragment),
                                navData,
                                containerId,
                                supportFm
                            )
                            true
                        } else if (canStartNativeActivity) {
                            platformNavigator.performNativeAction(
                                context,
                                action,
                                activityResultHelper,
                                ResultForwarder(screenFragment),
                                key,
                                navData
                            )
                            true
                        } else false
                        if (!navigated) {
                            Logger2.log(
                                "There is no navigation with key $key found in navigationList for the action ${action.actionKey}"
                            )
                        }
                    } else {
                        // Without a key, the first navigation is used, or failing that the first
                        // native action's key.
                        val navation = navigations?.firstOrNull()
                        val navigated = if (navation != null) {
                            platformNavigator.navigate(
                                navation,
                                PassDataReference(screenFragment),
                                navData,
                                containerId,
                                supportFm
                            )
                            true
                        } else if (action.nativeActionsList.isNotEmpty()) {
                            platformNavigator.performNativeAction(
                                context,
                                action,
                                activityResultHelper,
                                ResultForwarder(screenFragment),
                                action.nativeActionsList.first().nativeActionKey,
                                navData
                            )
                            true
                        } else false
                        if (!navigated) {
                            Logger2.log("There is no navigation found in the action ${action.actionKey}")
                        }
                    }
                }
            }
        }
        // Cleared even when nothing navigated, so a stale action cannot run on a later call.
        screenFragment.pendingAction = null
    }
}
