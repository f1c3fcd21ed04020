/*
 * Tests the UPI section of the checkout: which installed UPI apps the grid, the more-apps sheet
 * and the bundled list show, and what choosing each one starts or pays. checkout() sets the shared
 * PaymentServer's modes, bundled apps and convenience fees. It registers fake installed apps with
 * Robolectric's package manager, starts a payment and waits for the UPI section. A payment by app
 * is checked through the intent the activity starts. A payment by VPA goes to the server, which
 * answers success only for a transaction marked paid.
 */
package com.payumoney.sdkui.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.payu.upisdk.upiintent.UpiIntentActivity;
import com.payumoney.core.PayUmoneySdkTest;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.ui.controllers.SavedCardsController;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Await;
import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class UpiPaymentTest {
    private PayUmoneyActivity activity;
    private Map<String, String> payment;

    private PaymentServer checkout(List<String> bundled, String... installed) throws Exception {
        PaymentServer server = PaymentServer.start();
        server.enabledModes.clear();
        server.enabledModes.addAll(Arrays.asList("UPI", "UPI_INTENT"));
        server.bundledUpiApps.clear();
        server.bundledUpiApps.addAll(bundled);
        // The server refuses a payment whose convenienceFee differs from the text of the fee set
        // here for its pg, e.g. "5.0" for UPI. A mode with no fee set is compared with "0.0".
        server.convenienceFee.put("UPI", 5.0);
        server.convenienceFee.put("UPI_INTENT", 2.0);
        for (String packageName : installed) {
            ResolveInfo app = new ResolveInfo();
            app.activityInfo = new ActivityInfo();
            app.activityInfo.packageName = packageName;
            app.nonLocalizedLabel = packageName.substring(packageName.lastIndexOf('.') + 1);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), app);
        }
        // The returned params hold the txnid that markPaid later uses for this payment.
        payment = PayUmoneySdkTest.pay("9800000001");
        SavedCardsController.Companion.setInstance(null);
        activity = Robolectric.buildActivity(PayUmoneyActivity.class).setup().get();
        Await.until(() -> activity.findViewById(R.id.upi_section).getVisibility() == View.VISIBLE);
        return server;
    }

    /**
     * The list reads only the rows that are laid out as children. A row whose label view is hidden
     * is the row for entering a UPI ID, recorded as "VPA".
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.textview_recyclerview_item);
            names.add(name.getVisibility() == View.VISIBLE ? name.getText().toString() : "VPA");
        }
        return names;
    }

    private View quickPay() {
        return activity.findViewById(R.id.upi_section).findViewById(R.id.btn_pay_quick_pay);
    }

    @Test
    public void upiAppsAreListedAndPaidOrAVpaIsCollectedFrom() throws Exception {
        // Six apps are installed. The grid shows four of them plus the VPA row, and the other two
        // ("myairtelapp" and "pay") appear only in the more-apps sheet.
        PaymentServer server = checkout(List.of(), "org.other.pay", "com.myairtelapp", "net.one97.paytm",
                "com.phonepe.app", "in.org.npci.upiapp", "com.google.android.apps.nbu.paisa.user");
        // Checks that the checkout leaves HttpURLConnection's process-wide following of redirects
        // switched on.
        assertTrue(HttpURLConnection.getFollowRedirects());
        RecyclerView grid = activity.findViewById(R.id.upi_recycler_view);
        assertEquals(Arrays.asList("app", "user", "paytm", "upiapp", "VPA"), names(grid));
        activity.findViewById(R.id.text_more_apps).performClick();
        assertEquals(Arrays.asList("myairtelapp", "pay"), names(activity.findViewById(R.id.bottom_sheet_recycler_view)));
        activity.findViewById(R.id.translucent_view).performClick();

        assertFalse(quickPay().isEnabled());
        // Child 1 is the app labelled "user"; selecting it enables quick pay, and the intent
        // started next carries that app's package.
        grid.getChildAt(1).performClick();
        assertTrue(quickPay().isEnabled());
        quickPay().performClick();
        // The intent starts only after the server's make-payment answer arrives, hence the wait.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent upiPayment = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpiIntentActivity.class.getName(), upiPayment.getComponent().getClassName());
        assertEquals("com.google.android.apps.nbu.paisa.user", upiPayment.getStringExtra(UpiIntentActivity.EXTRA_PACKAGE));

        // Child 4 is the VPA row; clicking its entry opens the sheet for typing a UPI ID.
        grid.getChildAt(4).findViewById(R.id.ll_enter_vpa).performClick();
        TextView vpa = activity.findViewById(R.id.bottom_sheet_vpa).findViewById(R.id.etEnterVpa);
        View next = activity.findViewById(R.id.btn_continue);
        // "asha at bank" has no @, so it fails the pattern that the server's /vpa/validate checks:
        // word characters, dots or dashes, then @, then letters.
        vpa.setText("asha at bank");
        next.performClick();
        Await.until(() -> !next.isEnabled());
        assertEquals("Incorrect UPI ID", activity.findViewById(R.id.bottom_sheet_vpa).<TextView>findViewById(R.id.textinput_error).getText().toString());

        vpa.setText("asha@okbank");
        // Marking the transaction paid first makes the server answer "success" to a UPI payment
        // with a VPA, so the checkout finishes with RESULT_OK.
        server.markPaid(payment.get("txnid"));
        next.performClick();
        Await.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra(PayUmoneyActivity.EXTRA_STATUS));
    }

    @Test
    public void bundledAppsShowApartAndPayWhenSelected() throws Exception {
        // The app that is both bundled and installed leaves the grid and forms the only row of the
        // bundle list, headed by its label "app".
        checkout(List.of("com.phonepe.app"), "com.phonepe.app", "net.one97.paytm");
        assertEquals(Arrays.asList("paytm", "VPA"), names(activity.findViewById(R.id.upi_recycler_view)));
        RecyclerView bundle = activity.findViewById(R.id.upi_bundle_recycler_view);
        assertEquals(1, bundle.getChildCount());
        TextView header = bundle.getChildAt(0).findViewById(R.id.header_upi_bundle_section);
        assertEquals("app", header.getText().toString());

        // Selecting the bundle row turns its header into "Pay with app" and shows its enabled
        // marker.
        bundle.getChildAt(0).performClick();
        Await.until(() -> "Pay with app".equals(bundle.getChildAt(0).<TextView>findViewById(R.id.header_upi_bundle_section).getText().toString()));
        assertEquals(View.VISIBLE, bundle.getChildAt(0).findViewById(R.id.upi_bundle_option_enable).getVisibility());
        quickPay().performClick();
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent upiPayment = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.phonepe.app", upiPayment.getStringExtra(UpiIntentActivity.EXTRA_PACKAGE));

        // The UPI SDK's screen pays in the app; unpaid, the checkout shows the failure and closes.
        Activity upi = Robolectric.buildActivity(UpiIntentActivity.class, upiPayment).setup().get();
        // The SDK's screen starts the app for a result; the test then answers RESULT_OK with
        // Status SUCCESS, as the app would.
        Await.until(() -> shadowOf(upi).peekNextStartedActivityForResult() != null);
        shadowOf(upi).receiveResult(shadowOf(upi).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("Status", "SUCCESS"));
        // The server's verify reports success only for a token whose transaction is in the paid
        // set and an action of "finish"; markPaid was never called here.
        Await.until(activity::isFinishing);
        assertEquals("failure", shadowOf(activity).getResultIntent().getStringExtra(PayUmoneyActivity.EXTRA_STATUS));
        assertEquals("Payment failure", ShadowToast.getTextOfLatestToast());
    }
}
