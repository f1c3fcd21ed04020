package com.payu.socketverification.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

/**
 * STAND-IN for PayU's socket-verification library: a progress dialog showing the caller's view,
 * or a spinner.
 */
public class PayUProgressDialog extends Dialog {

    public PayUProgressDialog(Context context, View customView) {
        super(context);
        setContentView(customView != null ? customView : new ProgressBar(context));
    }

    /** The default look: no title, not closed by a touch outside. */
    public void setPayUDialogSettings(Context context) {
        setTitle(null);
        setCanceledOnTouchOutside(false);
    }
}
