/*
 * Installs a LayoutTransition on a ViewGroup from an item's animation, so children fade in when
 * added and fade out when removed. Only the vector type is handled.
 */
@file:JvmName("LayoutAnimations")

package com.zoho.desk.platform.sdk.ui.classic

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.ViewGroup
import com.zoho.desk.platform.proto.ZPlatformUIProto
import com.zoho.desk.platform.sdk.ui.util.dpToPx

fun ViewGroup.applyLayoutAnimation(item: ZPlatformUIProto.ZPItem) {
    // If the item has no animation, or its type is not vector, the current layoutTransition is
    // kept.
    if (!item.hasAnimation()) return

    val animation = item.animation
    when (animation.animationType) {
        ZPlatformUIProto.ZPAnimation.ZPAnimationType.vector -> {
            val config = if (animation.hasConfiguration()) animation.configuration else null
            // With no configuration the duration is 150. Otherwise the configured value goes
            // through dpToPx and is truncated to a long.
            val duration = config?.duration?.dpToPx()?.toLong() ?: 150L

            // The null target works because LayoutTransition targets each child that changes. A
            // removed child fades from 0.5 to 0 alpha.
            val disappearTransition = ObjectAnimator.ofPropertyValuesHolder(
                null, PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 0f)
            )

            val appearTransition = ObjectAnimator.ofPropertyValuesHolder(
                null, PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)
            )

            val transition = LayoutTransition()
            transition.setAnimator(LayoutTransition.APPEARING, appearTransition)
            transition.setAnimator(LayoutTransition.DISAPPEARING, disappearTransition)
            transition.setDuration(duration)

            layoutTransition = transition
        }
        else -> {}
    }
}
