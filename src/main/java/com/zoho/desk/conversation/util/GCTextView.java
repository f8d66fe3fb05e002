/*
 * A text view that adds no behaviour of its own to AppCompatTextView: each constructor forwards
 * its arguments to the matching superclass constructor, and layout is handed straight to the
 * parent.
 */
package com.zoho.desk.conversation.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GCTextView extends AppCompatTextView {

    public GCTextView(Context context) {
        super(context);
    }

    public GCTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GCTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Declared final, so subclasses cannot override layout handling; the body only runs the
     * default layout.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setOnLayoutListener(OnLayoutListener listener){

    }

    public interface OnLayoutListener {
        void onLayoutComplete();
    }
}
