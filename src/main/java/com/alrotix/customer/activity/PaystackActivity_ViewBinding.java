/*
 * Binds the payment activity's card number, expiry date and CVC inputs, its submit button and its
 * back image to fields on a PaystackActivity, using ButterKnife's helpers. The constructor looks
 * up each view by id, stores it on the target, and for the three inputs attaches a watcher that
 * forwards every finished edit to the matching target method. Submit clicks go through a
 * debouncing listener to target.onClick(). unbind() reverses this once: it clears the target's
 * fields and detaches each listener from the views kept in this object's fields.
 */
package com.alrotix.customer.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrotix.customer.R;

public class PaystackActivity_ViewBinding implements Unbinder {
    private PaystackActivity target;
    /**
     * Each input's view and watcher are kept as a pair so unbind() can remove exactly the watcher
     * that was added.
     */
    private View cardNumberEditTextView;
    private TextWatcher cardNumberEditTextWatcher;
    private View cardDateEditTextView;
    private TextWatcher cardDateEditTextWatcher;
    private View cardCVCEditTextView;
    private TextWatcher cardCVCEditTextWatcher;
    private View txtSubmitView;
    public PaystackActivity_ViewBinding(PaystackActivity target) {
        // Uses the window's decor view as the search root, so any id in the whole activity layout
        // can be found.
        this(target, target.getWindow().getDecorView());
    }
    public PaystackActivity_ViewBinding(final PaystackActivity target,
                                        View source) {
        this.target = target;
        View view;
        // findRequiredView fails with an exception naming this description if the id is absent, so
        // a layout missing the field stops binding here rather than leaving a null field.
        view = Utils.findRequiredView(source, R.id.cardNumberEditText,
                "field 'cardNumberEditText' and method 'onCardNumberTextChanged'");
        target.cardNumberEditText = Utils.castView(view,
                R.id.cardNumberEditText, "field 'cardNumberEditText'",
                EditText.class);
        cardNumberEditTextView = view;
        // Only afterTextChanged forwards, so the target receives the whole edited text after each
        // change; the other two callbacks do nothing.
        cardNumberEditTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable p0) {
                target.onCardNumberTextChanged(p0);
            }

            public void beforeTextChanged(CharSequence p0, int p1,
                                          int p2, int p3) {
            }

            public void onTextChanged(CharSequence p0, int p1, int p2,
                                      int p3) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(cardNumberEditTextWatcher);
        view = Utils.findRequiredView(source, R.id.cardDateEditText,
                "field 'cardDateEditText' and method 'onCardDateTextChanged'");
        target.cardDateEditText = Utils.castView(view, R.id.cardDateEditText,
                "field 'cardDateEditText'", EditText.class);
        cardDateEditTextView = view;
        cardDateEditTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable p0) {
                target.onCardDateTextChanged(p0);
            }

            public void beforeTextChanged(CharSequence p0, int p1,
                                          int p2, int p3) {
            }

            public void onTextChanged(CharSequence p0, int p1, int p2,
                                      int p3) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(cardDateEditTextWatcher);
        view = Utils.findRequiredView(source, R.id.cardCVCEditText,
                "field 'cardCVCEditText' and method 'onCardCVCTextChanged'");
        target.cardCVCEditText = Utils.castView(view, R.id.cardCVCEditText,
                "field 'cardCVCEditText'", EditText.class);
        cardCVCEditTextView = view;
        cardCVCEditTextWatcher = new TextWatcher() {
            public void afterTextChanged(Editable p0) {
                target.onCardCVCTextChanged(p0);
            }

            public void beforeTextChanged(CharSequence p0, int p1,
                                          int p2, int p3) {
            }

            public void onTextChanged(CharSequence p0, int p1, int p2,
                                      int p3) {
            }
        }
        ;
        ((TextView) view).addTextChangedListener(cardCVCEditTextWatcher);
        view = Utils.findRequiredView(source, R.id.txt_submit,
                "field 'txtSubmit' and method 'onClick'");
        target.txtSubmit = Utils.castView(view, R.id.txt_submit, "field 'txtSubmit'",
                TextView.class);
        txtSubmitView = view;
        // The debouncing listener drops rapid repeat clicks, so a double tap on submit reaches
        // onClick() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onClick();
            }
        });
        // The back image gets no listener, so its view is not stored and unbind() only clears the
        // field.
        target.imgBack = Utils.findRequiredViewAsType(source, R.id.img_back,
                "field 'imgBack'", ImageView.class);
    }

    public void unbind() {
        PaystackActivity target = this.target;
        // A second unbind() call throws, because the first one already cleared this.target.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        // Clearing this.target alone would not stop callbacks, since each watcher and the click
        // listener captured the constructor's target parameter; detaching them from the views
        // below is what stops them.
        target.cardNumberEditText = null;
        target.cardDateEditText = null;
        target.cardCVCEditText = null;
        target.txtSubmit = null;
        target.imgBack = null;
        ((TextView) cardNumberEditTextView).removeTextChangedListener(cardNumberEditTextWatcher);
        cardNumberEditTextWatcher = null;
        cardNumberEditTextView = null;
        ((TextView) cardDateEditTextView).removeTextChangedListener(cardDateEditTextWatcher);
        cardDateEditTextWatcher = null;
        cardDateEditTextView = null;
        ((TextView) cardCVCEditTextView).removeTextChangedListener(cardCVCEditTextWatcher);
        cardCVCEditTextWatcher = null;
        cardCVCEditTextView = null;
        // Passing null removes the debouncing listener, so later clicks no longer reach the
        // cleared activity.
        txtSubmitView.setOnClickListener(null);
        txtSubmitView = null;
    }
}
