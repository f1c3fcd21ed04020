package com.razorpay;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Keeps an activity's content above the soft keyboard: on every layout pass the content's height
 * follows the visible part of the window while the keyboard covers the screen, and goes back to
 * the full height once the keyboard is gone.
 */
public final class LayoutHost {
    private final View content;
    /**
     * This starts at 0, so the first layout pass with a non-zero visible height resizes.
     */
    private int visibleHeight;

    public LayoutHost(Activity activity) {
        FrameLayout frame = activity.findViewById(android.R.id.content);
        // This needs setContentView to have run already, since the content's first child must
        // exist.
        content = frame.getChildAt(0);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
    }

    void resize() {
        Rect frame = new Rect();
        content.getWindowVisibleDisplayFrame(frame);
        int height = frame.height();
        // Passes where the visible height is unchanged return here, so the requestLayout below
        // doesn't resize again.
        if (height == visibleHeight) {
            return;
        }
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = content.getLayoutParams();
        // A keyboard takes more than a quarter of the screen; less is a status or navigation bar.
        params.height = fullHeight - height > fullHeight / 4 ? height : fullHeight;
        content.requestLayout();
        visibleHeight = height;
    }
}
