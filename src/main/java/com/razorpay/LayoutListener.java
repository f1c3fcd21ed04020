/*
 * Forwards every global layout pass of the observed view tree to host.resize(), and holds no other
 * state.
 */
package com.razorpay;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private LayoutHost host;

    LayoutListener(LayoutHost host) {
        this.host = host;
    }

    @Override
    public final void onGlobalLayout() {
        this.host.resize();
    }
}
