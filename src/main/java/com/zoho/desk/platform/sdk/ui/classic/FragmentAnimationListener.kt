/*
 * Watches a screen fragment's animation. When an animation that has started ends, it clears the
 * fragment's animated flag and restores the view model state on the main thread.
 */
package com.zoho.desk.platform.sdk.ui.classic

import android.animation.Animator
import android.os.Bundle
import com.zoho.desk.platform.sdk.ui.fragments.ZPlatformScreenFragment
import com.zoho.desk.platform.sdk.ui.util.postOnMainThread
import com.zoho.desk.platform.sdk.ui.viewmodel.PostUiStateLambda
import com.zoho.desk.platform.sdk.ui.viewmodel.ResetUiStateLambda

internal class FragmentAnimationListener(
    private val animated: Boolean,
    private val fragment: ZPlatformScreenFragment
) : Animator.AnimatorListener {

    /**
     * This flag is set only in onAnimationStart and is never reset, so an end callback that comes
     * without a start does nothing.
     */
    var started = false
    override fun onAnimationStart(animation: Animator) {
        started = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (animated && started)
            postOnMainThread {

                // The flag is cleared before the restore. The restore then reads argumentBundle,
                // or an empty Bundle if that is null.
                fragment.arguments?.putBoolean("Z_PLATFORM_IS_ANIMATED", false)
                fragment.viewModel?.let { viewModel ->
                    viewModel.restoreState(fragment.argumentBundle ?: Bundle(), ResetUiStateLambda(viewModel), PostUiStateLambda(viewModel))
                }

            }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
