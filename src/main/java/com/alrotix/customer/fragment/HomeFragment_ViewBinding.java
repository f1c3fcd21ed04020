/*
 * Binds a HomeFragment's view fields to views found under a root view, and sends clicks on the
 * address and offers views to the fragment's onClick. The constructor does every lookup at once,
 * and any missing id or wrong view type throws there. unbind reverses the binding: it nulls the
 * fragment's fields and detaches both listeners. It may run only once.
 */
package com.alrotix.customer.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrotix.customer.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  private View txtAddressView;

  /**
   * txt_offers has no field on the fragment, so this is the only reference unbind can use to
   * remove its listener.
   */
  private View txtOffersView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    target.recyclerCategory = Utils.findRequiredViewAsType(source, R.id.recycler_category, "field 'recyclerCategory'", RecyclerView.class);
    target.recyclerBanner = Utils.findRequiredViewAsType(source, R.id.recycler_banner, "field 'recyclerBanner'", RecyclerView.class);
    target.recyclerPopular = Utils.findRequiredViewAsType(source, R.id.recycler_popular, "field 'recyclerPopular'", RecyclerView.class);
    target.recyclerRestorent = Utils.findRequiredViewAsType(source, R.id.recycler_restorent, "field 'recyclerRestorent'", RecyclerView.class);
    // The view is found untyped first because it both fills txtAddress and takes a listener;
    // castView then checks that it is a TextView.
    View view = Utils.findRequiredView(source, R.id.txt_address, "field 'txtAddress' and method 'onClick'");
    target.txtAddress = Utils.castView(view, R.id.txt_address, "field 'txtAddress'", TextView.class);
    txtAddressView = view;
    // Butter Knife's debouncing listener ignores rapid repeat clicks, so onClick is not run twice
    // for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.txtType = Utils.findRequiredViewAsType(source, R.id.txt_type, "field 'txtType'", TextView.class);
    target.txtSnote = Utils.findRequiredViewAsType(source, R.id.txt_snote, "field 'txtSnote'", TextView.class);
    target.lvlNote = Utils.findRequiredViewAsType(source, R.id.lvl_note, "field 'lvlNote'", LinearLayout.class);
    target.imgFooter = Utils.findRequiredViewAsType(source, R.id.img_footer, "field 'imgFooter'", ImageView.class);
    target.lvl_notfound = Utils.findRequiredViewAsType(source, R.id.lvl_notfound, "field 'lvl_notfound'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_offers, "method 'onClick'");
    txtOffersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerCategory = null;
    target.recyclerBanner = null;
    target.recyclerPopular = null;
    target.recyclerRestorent = null;
    target.txtAddress = null;
    target.txtType = null;
    target.txtSnote = null;
    target.lvlNote = null;
    target.imgFooter = null;
    target.lvl_notfound = null;

    // Removing the listeners drops the anonymous classes' captured references to the fragment.
    txtAddressView.setOnClickListener(null);
    txtAddressView = null;
    txtOffersView.setOnClickListener(null);
    txtOffersView = null;
  }
}
