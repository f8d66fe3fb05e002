/*
 * Builds the root view of a platform screen from an inflated constraint layout and picks one of
 * two shapes from the screen's segments. If any segment is a collapsing or floating header, the
 * content slot is a coordinator with an app bar that scrolls away above a vertical column, which
 * holds a floating slot and a list or content slot, plus a hidden error overlay. Otherwise the
 * slot is a plain frame, with a list slot inside for list and grid screens. Either slot is pinned
 * between the top and bottom navigation wrappers. The whole layout is wrapped in a drawer when the
 * screen configures a drawer destination.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.navigation.NavigationView
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAlignment
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPScreen
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPScreenType
import com.zoho.desk.platform.proto.ZPlatformUIProtoConstants.ZPSegmentType
import com.zoho.desk.platform.sdk.ui.util.containsAny
import com.zoho.desk.platform.sdk.view.R

/**
 * The saved bundle is read only in the header branch, where it restores whether the app bar was
 * expanded; the result is the drawer when one is built, else the constraint root.
 */
fun Fragment.inflateScreenLayout(
    inflater: LayoutInflater, container: ViewGroup?,
    zPlatformScreen: ZPScreen, savedInstanceState: Bundle?
): View {
    // Inflated without attaching to the container; the cast requires the layout's root to be a
    // ConstraintLayout.
    val rootView = (inflater.inflate(
        R.layout.layout_z_platform,
        container,
        false
    ) as ConstraintLayout).apply {
        // Deriving the id from the hash of rUid gives the same screen the same view id on every
        // inflation.
        id = zPlatformScreen.rUid.hashCode()
        // Used only by the non-header branch; the header branch builds its own set.
        val constraintSet = ConstraintSet()
        
        // True when at least one segment is a collapsing or floating header; this flag picks which
        // of the two shapes is built.
        val isTopAppBar = zPlatformScreen.segmentsList.containsAny(HeaderSegmentPredicate)
        // find returns null when no segment is a top navigation bar, which makes this false.
        val hasTopNavigation = zPlatformScreen.segmentsList.find {
            it.segmentType == ZPSegmentType.topNavigationBar
        } != null

        // With both a header and top navigation, the inflated error wrapper is removed; the header
        // branch then adds its own error wrapper with the same id inside the coordinator.
        if (hasTopNavigation && isTopAppBar) {
            removeView(findViewById<FrameLayout>(R.id.z_platform_error_wrapper))
        }

        if(isTopAppBar) {

            // Match-constraint height lets the top and bottom connections below set the
            // coordinator's height.
            val containerWrapper = CoordinatorLayout(context).apply {
                id = R.id.z_platform_container_wrapper
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
            }

            // Index 0 makes it the first child, so it draws beneath the inflated siblings.
            addView(containerWrapper, 0)

            val constraintSet2 = ConstraintSet()
            // Cloning after addView includes the new wrapper in the set, so the connections below
            // can target it by id.
            constraintSet2.clone(this)
            // Top meets the top navigation's bottom and bottom meets the bottom navigation's top;
            // with zero match-constraint height, the wrapper fills the gap between them.
            constraintSet2.connect(
                R.id.z_platform_container_wrapper,
                ConstraintSet.TOP,
                R.id.z_platform_top_navigation_wrapper,
                ConstraintSet.BOTTOM
            )
            constraintSet2.connect(
                R.id.z_platform_container_wrapper,
                ConstraintSet.BOTTOM,
                R.id.z_platform_bottom_navigation_wrapper,
                ConstraintSet.TOP
            )
            constraintSet2.applyTo(this)


            val appBarLayout = AppBarLayout(context).apply {
                id = R.id.z_platform_appbar_layout
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // StateListAnimator exists only from API 21; an animator for the empty state set
                // matches every state and holds elevation at 0 with zero duration, so the app bar
                // shows no lift shadow.
                if (Build.VERSION.SDK_INT >= 21) {
                    val stateListAnimator = StateListAnimator()
                    stateListAnimator.addState(
                        intArrayOf(),
                        ObjectAnimator.ofFloat(this, "elevation", 0f).setDuration(0)
                    )
                    setElevation(0f)
                    setStateListAnimator(stateListAnimator)
                }
            }
            containerWrapper.addView(appBarLayout)

            val collapsingToolBar = CollapsingToolbarLayout(context).apply {
                id = R.id.z_platform_collapsing_toolbar
                layoutParams = AppBarLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Scroll moves the toolbar with the content, exit-until-collapsed lets it
                    // leave down to its collapsed height, and snap settles a partly scrolled
                    // toolbar fully shown or fully collapsed.
                    scrollFlags =
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                }
                // A zero scrim duration makes scrim changes immediate instead of faded.
                scrimAnimationDuration = 0
                scrimVisibleHeightTrigger = 0
                setBackgroundColor(Color.TRANSPARENT)
                ViewCompat.setElevation(this, 0f)
                // With the title off, the collapsing toolbar draws no title text over the header.
                isTitleEnabled = false
            }
            appBarLayout.addView(collapsingToolBar)

            val collapsingWrapperView = FrameLayout(context).apply {
                // The header slot is the only child of the collapsing toolbar, so it is what
                // scrolls away.
                id = R.id.z_platform_header_wrapper
                layoutParams =
                    CollapsingToolbarLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
            }
            collapsingToolBar.addView(collapsingWrapperView)

            val scrollableContent = LinearLayout(context).apply {
                layoutParams =
                    CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        // ScrollingViewBehavior lays this column out below the app bar and passes
                        // its scrolling on to the app bar's scroll flags.
                        behavior = AppBarLayout.ScrollingViewBehavior()
                    }
                orientation = LinearLayout.VERTICAL
            }
            containerWrapper.addView(scrollableContent)

            // Starts gone; being clickable and focusable lets it take touches and focus while it
            // is shown, so they do not reach the content beneath.
            val errorWrapperView = FrameLayout(context).apply {
                id = R.id.z_platform_error_wrapper
                layoutParams =
                    CoordinatorLayout.LayoutParams(
                        CoordinatorLayout.LayoutParams.MATCH_PARENT,
                        CoordinatorLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        anchorGravity = Gravity.BOTTOM
                    }
                visibility = View.GONE
                isFocusable = true
                isClickable = true
            }
            containerWrapper.addView(errorWrapperView)

            // First in the column, so it sits right under the app bar, above the list or content
            // slot.
            val floatingWrapperView = FrameLayout(context).apply {
                id = R.id.z_platform_floating_wrapper
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            scrollableContent.addView(floatingWrapperView)

            val containerView = FrameLayout(context).apply {
                // In this branch only list screens get the list wrapper id; grid and every other
                // type get the content wrapper id.
                id =
                    if (zPlatformScreen.screenType == ZPScreenType.list)
                        R.id.z_platform_list_wrapper
                    else R.id.z_platform_content_wrapper
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
            }
            scrollableContent.addView(containerView)

            // Restores only when the nested state bundle exists; a missing flag defaults to
            // expanded, and false for animate applies it at once, so a saved false starts the
            // screen collapsed.
            savedInstanceState?.getBundle("Z_PLATFORM_VIEW_STATE")?.let {
                appBarLayout.setExpanded(
                    it.getBoolean("Z_PLATFORM_COLLAPSE_STATE", true),
                    false
                )
            }

        }
        else {

            val container = FrameLayout(context).apply {
                id = R.id.z_platform_container_wrapper
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                )
            }

            // Index 1 places the frame right after the first inflated child in child order.
            addView(container, 1)

            // Cloned after addView so the new frame is part of the set before it is connected
            // between the two navigation wrappers.
            constraintSet.clone(this)
            constraintSet.connect(
                R.id.z_platform_container_wrapper,
                ConstraintSet.TOP,
                R.id.z_platform_top_navigation_wrapper,
                ConstraintSet.BOTTOM
            )
            constraintSet.connect(
                R.id.z_platform_container_wrapper,
                ConstraintSet.BOTTOM,
                R.id.z_platform_bottom_navigation_wrapper,
                ConstraintSet.TOP
            )
            constraintSet.applyTo(this)

            // List and grid screens get a list wrapper filling the container; other screen types
            // leave the container without children.
            if (zPlatformScreen.screenType == ZPScreenType.list ||
                zPlatformScreen.screenType == ZPScreenType.grid
            ) {
                val listWrapperView = FrameLayout(context).apply {
                    id = R.id.z_platform_list_wrapper
                    layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                }
                container.addView(listWrapperView)
            }


        }
    }



    // takeIf gives null when the drawer's destinationId is empty, and then no drawer is built.
    val drawerConfig = zPlatformScreen.configuration.drawer.takeIf {
        it.destinationId.isNotEmpty()
    }

    // The screen layout becomes the drawer's first child, its main content, and the navigation
    // view is added after it as the drawer panel.
    return if(drawerConfig != null) {
        (DrawerLayout(rootView.context).apply {
            id = R.id.z_platform_drawer_layout
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            isClickable = true
            isFocusable = true
        }).apply {
            val navView = NavigationView(rootView.context).apply {
                // Layout gravity marks the panel as a drawer and picks its edge: right alignment
                // uses END, and any other alignment uses START.
                layoutParams = DrawerLayout.LayoutParams(
                    DrawerLayout.LayoutParams.WRAP_CONTENT,
                    DrawerLayout.LayoutParams.MATCH_PARENT,
                    if(drawerConfig.gravity == ZPAlignment.right) Gravity.END else Gravity.START
                )
            }
            addView(rootView)
            addView(navView)


            // An empty frame that fills the navigation view and carries the navigation wrapper id.
            val navigationContainer = FrameLayout(rootView.context).apply {
                id = R.id.z_platform_navigation_view_wrapper
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            navView.addView(navigationContainer)
        }
    } else rootView

}
