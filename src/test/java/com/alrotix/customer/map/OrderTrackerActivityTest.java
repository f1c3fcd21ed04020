/*
 * Checks the order tracking screen, which is built only from intent extras. start always supplies
 * the order id, time and restaurant name, status and phone, and adds the delivery partner's name,
 * status and phone only when asked. With a partner, the test checks the header texts, dialing the
 * partner from the overflow popup, cancelling through a confirmation dialog with an OK result that
 * carries the order id, and finishing on back. Without a partner, it checks that the partner row
 * is hidden and that the popup offers only the restaurant call.
 */
package com.alrotix.customer.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class OrderTrackerActivityTest {

    private static OrderTrackerActivity start(boolean withPartner) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderTrackerActivity.class)
                .putExtra(OrderTrackerActivity.EXTRA_ORDER_ID, "1042")
                .putExtra(OrderTrackerActivity.EXTRA_ORDER_TIME, "12:40")
                .putExtra(OrderTrackerActivity.EXTRA_RESTAURANT_NAME, "Spice Hut")
                .putExtra(OrderTrackerActivity.EXTRA_RESTAURANT_STATUS, "Preparing")
                .putExtra(OrderTrackerActivity.EXTRA_RESTAURANT_PHONE, "5550101");
        // The partner extras decide whether the partner row and its popup item exist, which is why
        // the two tests differ only in this flag.
        if (withPartner) {
            intent.putExtra(OrderTrackerActivity.EXTRA_PARTNER_NAME, "Ravi")
                    .putExtra(OrderTrackerActivity.EXTRA_PARTNER_STATUS, "On the way")
                    .putExtra(OrderTrackerActivity.EXTRA_PARTNER_PHONE, "5550199");
        }
        return Robolectric.buildActivity(OrderTrackerActivity.class, intent).setup().get();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsOrderCancelsAndDials() {
        OrderTrackerActivity activity = start(true);
        // The id extra is shown with an "Order #" prefix: "1042" becomes "Order #1042".
        assertEquals("Order #1042", activity.txtOrderid.getText().toString());
        assertEquals("Spice Hut", activity.txtRtitle.getText().toString());
        assertEquals("Ravi", activity.txtDeliveryboy.getText().toString());

        click(activity.imgMore);
        ShadowPopupMenu menu = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        // With a partner present, popup item index 1 is the partner call; the listener is invoked
        // directly because Robolectric does not show the popup.
        menu.getOnMenuItemClickListener().onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(1));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL with a tel: URI of the partner's phone opens the dialer with the number
        // filled in, rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550199", dial.getDataString());

        click(activity.txtCanceloreder);
        // Cancelling takes effect only after the dialog's positive button. It updates the status
        // text, hides the cancel view and sets RESULT_OK with the order id, so the caller can tell
        // which order was cancelled.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Order cancelled", activity.txtRstatus.getText().toString());
        assertEquals(View.GONE, activity.txtCanceloreder.getVisibility());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1042", shadowOf(activity).getResultIntent().getStringExtra(OrderTrackerActivity.EXTRA_ORDER_ID));

        // The back image finishes the activity.
        click(activity.findViewById(com.alrotix.customer.R.id.img_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutPartnerOnlyTheRestaurantCanBeCalled() {
        OrderTrackerActivity activity = start(false);
        assertEquals(View.GONE, activity.lvlDeleveryboy.getVisibility());
        click(activity.imgMore);
        // Without partner extras the popup holds a single item, index 0, which dials the
        // restaurant's phone.
        assertEquals(1, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener()
                .onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));
        assertEquals("tel:5550101", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
