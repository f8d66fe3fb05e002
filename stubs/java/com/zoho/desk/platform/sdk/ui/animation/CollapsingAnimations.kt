// Stands in for the UI platform's missing collapsing-header helpers: they tie the animated views of a screen to its app bar's scroll offset; written from their callers.
package com.zoho.desk.platform.sdk.ui.animation

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAnimation
import com.zoho.desk.platform.proto.ZPlatformUIProto.ZPAnimation.ZPAnimationType
import com.zoho.desk.platform.sdk.view.R

/** Hands out the expanded view that a placeholder stands for. */
class ExpandedViewProvider(private val expandedView: View) : () -> View {
    override fun invoke(): View = expandedView
}

private fun appBarOf(view: View?, activity: Activity?): AppBarLayout? =
    generateSequence(view) { it.parent as? View }.filterIsInstance<AppBarLayout>().firstOrNull()
        ?: activity?.findViewById(R.id.z_platform_appbar_layout)

/** The share of the app bar's scroll range that is scrolled away: 0 expanded, 1 collapsed. */
private fun collapsedFraction(appBar: AppBarLayout, offset: Int) =
    if (appBar.totalScrollRange == 0) 0f else -offset.toFloat() / appBar.totalScrollRange

/**
 * Fades the view in (fadeIn) or out (fadeOut) as the app bar collapses. Returns the reset that
 * detaches the animation and shows the view as it was.
 */
internal fun animateView(view: View, animations: List<ZPAnimation>, activity: Activity?, expandedLayout: ViewGroup?): () -> Unit {
    val appBar = appBarOf(expandedLayout, activity) ?: return {}
    val types = animations.map { it.animationType }
    val listener = AppBarLayout.OnOffsetChangedListener { bar, offset ->
        val fraction = collapsedFraction(bar, offset)
        when {
            ZPAnimationType.fadeIn in types -> view.alpha = fraction
            ZPAnimationType.fadeOut in types -> view.alpha = 1f - fraction
        }
    }
    appBar.addOnOffsetChangedListener(listener)
    return {
        appBar.removeOnOffsetChangedListener(listener)
        view.alpha = 1f
    }
}

/**
 * Drives the behaviour from the app bar's offset. The reset detaches it, removes the animated view
 * from the screen layout, puts a moved view back in place of its placeholder and shows the
 * collapsed view again.
 */
internal fun attachCollapsingBehaviour(
    screenLayout: ViewGroup,
    behaviour: ZPlatformCollapsingBehaviour,
    collapsedView: View,
    anchorView: View,
    animatingView: View
): () -> Unit {
    (animatingView.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior = behaviour
    val appBar = screenLayout.findViewById<AppBarLayout>(R.id.z_platform_appbar_layout)
    val listener = AppBarLayout.OnOffsetChangedListener { bar, offset -> behaviour.animate(bar.totalScrollRange, offset) }
    appBar?.addOnOffsetChangedListener(listener)
    return {
        appBar?.removeOnOffsetChangedListener(listener)
        screenLayout.removeView(animatingView)
        val container = anchorView.parent as? ViewGroup
        // A plain view is the placeholder left where a moved view was.
        if (anchorView.javaClass == View::class.java && container != null) {
            val index = container.indexOfChild(anchorView)
            container.removeView(anchorView)
            container.addView(animatingView, index)
        }
        collapsedView.visibility = View.VISIBLE
    }
}
