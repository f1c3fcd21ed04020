/*
 * Binds an OrderTrackerActivity's views from a root view into the activity's fields and sends
 * clicks on three views to the activity's onClick, then undoes all of it in unbind. The
 * constructor looks up each id under source, and the lookup fails if a required view is missing or
 * has the wrong type. The three clickable views are kept in fields so that unbind can detach their
 * listeners. Call unbind at most once per instance, because it clears target first and a second
 * call throws.
 */
package com.alrotix.customer.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrotix.customer.R;

public class OrderTrackerActivity_ViewBinding implements Unbinder {
    /**
     * Held so that unbind can null the activity's fields; null after unbind means the bindings are
     * already cleared.
     */
    private OrderTrackerActivity target;
    private View viewTxtCanceloreder;
    private View viewImgMore;
    private View viewImgBack;

    /**
     * Uses the window's decor view as the search root, so a view anywhere in the activity's window
     * is found, provided the content view is already set.
     */
    public OrderTrackerActivity_ViewBinding(OrderTrackerActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OrderTrackerActivity_ViewBinding(final OrderTrackerActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent under source or the view is not of the
        // given class; the quoted text names the field in that error.
        target.layoutMap = Utils.findRequiredViewAsType(source, R.id.layoutMap, "field 'layoutMap'", LinearLayout.class);
        target.imgRestorent = Utils.findRequiredViewAsType(source, R.id.img_restorent, "field 'imgRestorent'", ImageView.class);
        target.txtRtitle = Utils.findRequiredViewAsType(source, R.id.txt_rtitle, "field 'txtRtitle'", TextView.class);
        target.txtRstatus = Utils.findRequiredViewAsType(source, R.id.txt_rstatus, "field 'txtRstatus'", TextView.class);
        target.txtRmobile = Utils.findRequiredViewAsType(source, R.id.txt_rmobile, "field 'txtRmobile'", TextView.class);
        // This view is both a field and a click target, so it is looked up once as a plain View,
        // cast for the field, and kept for unbind.
        view = Utils.findRequiredView(source, R.id.txt_canceloreder, "field 'txtCanceloreder' and method 'onClick'");
        target.txtCanceloreder = Utils.castView(view, R.id.txt_canceloreder, "field 'txtCanceloreder'", TextView.class);
        viewTxtCanceloreder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All three listeners call the same target.onClick, so onClick must tell the
                // sources apart by the passed view, for example by its id.
                target.onClick(p0);
            }
        });
        target.pb = Utils.findRequiredViewAsType(source, R.id.pb, "field 'pb'", ProgressBar.class);
        target.lvlDeleveryboy = Utils.findRequiredViewAsType(source, R.id.lvl_deleveryboy, "field 'lvlDeleveryboy'", LinearLayout.class);
        target.lvlRestorent = Utils.findRequiredViewAsType(source, R.id.lvl_restorent, "field 'lvlRestorent'", LinearLayout.class);
        target.imgDelivery = Utils.findRequiredViewAsType(source, R.id.img_delivery, "field 'imgDelivery'", ImageView.class);
        target.txtDeliveryboy = Utils.findRequiredViewAsType(source, R.id.txt_deliveryboy, "field 'txtDeliveryboy'", TextView.class);
        target.txtDmobile = Utils.findRequiredViewAsType(source, R.id.txt_dmobile, "field 'txtDmobile'", TextView.class);
        target.txtDstatus = Utils.findRequiredViewAsType(source, R.id.txt_dstatus, "field 'txtDstatus'", TextView.class);
        target.txtOrdertime = Utils.findRequiredViewAsType(source, R.id.txt_ordertime, "field 'txtOrdertime'", TextView.class);
        target.txtOrderid = Utils.findRequiredViewAsType(source, R.id.txt_orderid, "field 'txtOrderid'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_more, "field 'imgMore' and method 'onClick'");
        target.imgMore = Utils.castView(view, R.id.img_more, "field 'imgMore'", ImageView.class);
        viewImgMore = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // img_back has no field on the activity; only its listener is bound, so this class alone
        // holds the view.
        view = Utils.findRequiredView(source, R.id.img_back, "method 'onClick'");
        viewImgBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        OrderTrackerActivity target = this.target;
        // Because target is cleared before any other work, a repeated unbind throws instead of
        // touching views that were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutMap = null;
        target.imgRestorent = null;
        target.txtRtitle = null;
        target.txtRstatus = null;
        target.txtRmobile = null;
        target.txtCanceloreder = null;
        target.pb = null;
        target.lvlDeleveryboy = null;
        target.lvlRestorent = null;
        target.imgDelivery = null;
        target.txtDeliveryboy = null;
        target.txtDmobile = null;
        target.txtDstatus = null;
        target.txtOrdertime = null;
        target.txtOrderid = null;
        target.imgMore = null;

        // Removing the listeners stops these views from holding anonymous listeners that capture
        // target.
        viewTxtCanceloreder.setOnClickListener(null);
        viewTxtCanceloreder = null;
        viewImgMore.setOnClickListener(null);
        viewImgMore = null;
        viewImgBack.setOnClickListener(null);
        viewImgBack = null;
    }
}
