/*
 * Fills the tracking screen once from the Intent extras: the order id and time, the restaurant's
 * name, status and phone, and the delivery partner's details when a partner is named. The overflow
 * menu dials either phone number. Cancelling, after a confirmation, changes only this screen and
 * sets the result to the order id. The activity stays open, and the caller gets that result when
 * it finishes.
 */
package com.alrotix.customer.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alrotix.customer.R;

/**
 * Tracks one order, given by the Intent extras below. Cancelling hands the order id back to the
 * caller as the result.
 */
public class OrderTrackerActivity extends AppCompatActivity {
    public static final String EXTRA_ORDER_ID = "order_id";
    public static final String EXTRA_ORDER_TIME = "order_time";
    public static final String EXTRA_RESTAURANT_NAME = "restaurant_name";
    public static final String EXTRA_RESTAURANT_STATUS = "restaurant_status";
    public static final String EXTRA_RESTAURANT_PHONE = "restaurant_phone";
    public static final String EXTRA_PARTNER_NAME = "partner_name";
    public static final String EXTRA_PARTNER_STATUS = "partner_status";
    public static final String EXTRA_PARTNER_PHONE = "partner_phone";

    LinearLayout layoutMap;
    ImageView imgRestorent;
    TextView txtRtitle;
    TextView txtRstatus;
    TextView txtRmobile;
    TextView txtCanceloreder;
    ProgressBar pb;
    LinearLayout lvlDeleveryboy;
    LinearLayout lvlRestorent;
    ImageView imgDelivery;
    TextView txtDeliveryboy;
    TextView txtDmobile;
    TextView txtDstatus;
    TextView txtOrdertime;
    TextView txtOrderid;
    ImageView imgMore;

    private Unbinder unbinder;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tracker);
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // Kept in a field because cancelOrder puts it into the result.
        orderId = intent.getStringExtra(EXTRA_ORDER_ID);
        // The order_id string takes the id as its format argument.
        txtOrderid.setText(getString(R.string.order_id, orderId));
        txtOrdertime.setText(intent.getStringExtra(EXTRA_ORDER_TIME));
        txtRtitle.setText(intent.getStringExtra(EXTRA_RESTAURANT_NAME));
        txtRstatus.setText(intent.getStringExtra(EXTRA_RESTAURANT_STATUS));
        txtRmobile.setText(intent.getStringExtra(EXTRA_RESTAURANT_PHONE));
        String partner = intent.getStringExtra(EXTRA_PARTNER_NAME);
        // Null and empty both hide the partner section, and the partner status and phone views are
        // then left unset.
        if (TextUtils.isEmpty(partner)) {
            lvlDeleveryboy.setVisibility(View.GONE);
        } else {
            txtDeliveryboy.setText(partner);
            txtDstatus.setText(intent.getStringExtra(EXTRA_PARTNER_STATUS));
            txtDmobile.setText(intent.getStringExtra(EXTRA_PARTNER_PHONE));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.txt_canceloreder:
                // The positive button runs cancelOrder; "no" only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setMessage(R.string.cancel_order_confirm)
                        .setPositiveButton(R.string.yes, (dialog, which) -> cancelOrder())
                        .setNegativeButton(R.string.no, null)
                        .show();
                break;
            case R.id.img_more:
                // The menu is built afresh on each tap, so its items follow the current visibility
                // of the partner section.
                PopupMenu menu = new PopupMenu(this, imgMore);
                // The phone views' ids double as menu item ids, which lets the click listener tell
                // the two items apart.
                menu.getMenu().add(0, R.id.txt_rmobile, 0, R.string.call_restaurant);
                if (lvlDeleveryboy.getVisibility() == View.VISIBLE) {
                    menu.getMenu().add(0, R.id.txt_dmobile, 1, R.string.call_partner);
                }
                menu.setOnMenuItemClickListener(item -> {
                    // Any item other than the restaurant one falls to the partner's phone; that
                    // item is added only when the partner section is visible.
                    TextView phone = item.getItemId() == R.id.txt_rmobile ? txtRmobile : txtDmobile;
                    // ACTION_DIAL opens the dialer with the number filled in and needs no call
                    // permission; the user still places the call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone.getText())));
                    return true;
                });
                menu.show();
                break;
            default:
                break;
        }
    }

    private void cancelOrder() {
        // Hiding the cancel text means the confirmation cannot be opened again for this order.
        txtRstatus.setText(R.string.order_cancelled);
        txtCanceloreder.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        // RESULT_OK with the order id is delivered only when the activity finishes, for example
        // through img_back.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ORDER_ID, orderId));
    }
}
