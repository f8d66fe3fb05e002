/*
 * Forwards ViewPager2 page events to two Kotlin functions. One receives the selected position, and
 * the other is called each time scrolling reaches the idle state.
 */
package com.zoho.desk.platform.sdk.ui.classic;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

    public final Function1<Integer, Unit> pageSelectedCallback;
    public final Function0<Unit> scrollIdleCallback;

    public PageChangeCallback(@NonNull Function1<? super Integer, Unit> pageSelectedCallback,
                               Function0<Unit> scrollIdleCallback) {
        // The cast narrows a function that accepts any supertype of Integer to one that accepts
        // Integer, which every such function can take.
        this.pageSelectedCallback = (Function1<Integer, Unit>) pageSelectedCallback;
        this.scrollIdleCallback = scrollIdleCallback;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        super.onPageScrollStateChanged(state);
        // Only SCROLL_STATE_IDLE triggers the idle function; the dragging and settling states go
        // only to the superclass.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            scrollIdleCallback.invoke();
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        pageSelectedCallback.invoke(position);
    }
}
