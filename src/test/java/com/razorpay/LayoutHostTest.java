/*
 * Checks that LayoutHost sizes the content view by the visible window frame on each global layout.
 * A frame half the root's height sets the content height to that half. A frame only 10 pixels
 * short of the root's height leaves the content at the root's full height.
 */
package com.razorpay;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Rect;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutHostTest {

    @Test
    public void contentFollowsTheVisibleFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous subclass read the height the test changes later.
        int[] visible = {0};
        FrameLayout content = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect outRect) {
                outRect.set(0, 0, 100, visible[0]);
            }
        };
        activity.setContentView(content);
        new LayoutHost(activity);
        int full = content.getRootView().getHeight();

        visible[0] = full / 2;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, content.getLayoutParams().height);

        visible[0] = full - 10;
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, content.getLayoutParams().height);
    }
}
