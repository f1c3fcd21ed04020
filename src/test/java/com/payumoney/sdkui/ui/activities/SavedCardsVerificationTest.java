/*
 * Drives the saved-cards checkout screen under Robolectric through account verification by OTP,
 * against a local PaymentServer that holds one saved card for the test mobile. Each test starts
 * where the saved-cards section shows "VERIFY ACCOUNT". It asks for an OTP with the SMS permission
 * granted or denied. It then types the OTP, delivers it in an SMS or SMS Retriever broadcast, or
 * lets the auto-read countdown run out. The helpers share the activity and server fields, and
 * otpSentTo reads back the code the server drew, so a test can choose a right or a wrong code.
 */
package com.payumoney.sdkui.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.payumoney.core.PayUmoneyConstants;
import com.payumoney.core.PayUmoneySDK;
import com.payumoney.core.PayUmoneySdkTest;
import com.payumoney.sdkui.R;
import com.payumoney.sdkui.ui.controllers.SavedCardsController;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import standin.Await;
import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class SavedCardsVerificationTest {
    private static final String PHONE = "9812345670";
    private PaymentServer server;
    private ActivityController<PayUmoneyActivity> checkout;
    private PayUmoneyActivity activity;

    @Before
    public void startCheckout() throws Exception {
        // start gives the one server of the process, so its OTPs, miss counts and cards carry over
        // from test to test.
        server = PaymentServer.start();
        server.enabledModes.clear();
        // addCard skips a card equal to one already stored, so calling it before every test leaves
        // the account with exactly one card.
        server.addCard(PHONE, "512345XXXXXX2346", "MASTERCARD");
        PayUmoneySdkTest.pay(PHONE);
        SavedCardsController.Companion.setInstance(null);
        checkout = Robolectric.buildActivity(PayUmoneyActivity.class).setup();
        activity = checkout.get();
        // Await.until idles the main looper and polls for up to 200 rounds of 25 ms, because the
        // server's answers come back on other threads.
        Await.until(() -> activity.findViewById(R.id.saved_cards_section).getVisibility() == View.VISIBLE);
        assertEquals("VERIFY ACCOUNT", payButton().getText().toString());
    }

    /** Closing the screen stops its OTP readers, so none of them reads a later test's SMS. */
    @After
    public void closeCheckout() {
        checkout.pause().stop().destroy();
    }

    private TextView payButton() {
        return activity.findViewById(R.id.saved_cards_section).findViewById(R.id.btn_pay_quick_pay);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric shows no permission dialog, so the test answers the request itself. When the
     * answer is a grant, the permission is also granted on the shadow application, so later
     * permission checks agree with the answer.
     */
    private void requestOtp(int permissionAnswer) {
        payButton().performClick();
        if (permissionAnswer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        }
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.RECEIVE_SMS}, new int[]{permissionAnswer});
    }

    private void enterOtp(String otp) {
        Await.until(() -> activity.findViewById(R.id.etEnterOtp) != null);
        ((TextView) activity.findViewById(R.id.etEnterOtp)).setText(otp);
        assertTrue(payButton().isEnabled());
        payButton().performClick();
    }

    /**
     * The server draws a random six-digit OTP, which can itself be 000000; "111111" is used then,
     * so the returned code never matches.
     */
    private String wrongOtp() {
        return "000000".equals(server.otpSentTo(PHONE)) ? "111111" : "000000";
    }

    @Test
    public void deniedSmsPermissionVerifiesByTypedOtp() {
        requestOtp(PackageManager.PERMISSION_DENIED);
        Await.until(() -> activity.findViewById(R.id.tv_otp_sent_message) != null);
        // The server keeps the first two and last two digits and puts an X for each digit between
        // them: 9812345670 has 10 digits, so the message shows 98, six X, then 70.
        Await.until(() -> text(R.id.tv_otp_sent_message).equals("OTP sent to 98XXXXXX70"));
        assertEquals("VERIFY OTP", payButton().getText().toString());
        // The button stays disabled until an OTP is typed; enterOtp checks that it turns enabled
        // after the text is set.
        assertFalse(payButton().isEnabled());

        enterOtp(wrongOtp());
        Await.until(() -> activity.findViewById(R.id.tv_error_view).getVisibility() == View.VISIBLE);
        // The server counts misses per mobile and reports 3 minus that count, so a first miss
        // gives "2 attempts left".
        assertEquals("Wrong OTP, 2 attempts left", text(R.id.tv_error_view));

        // A correct OTP makes the server drop the code and return the account's cards. The section
        // then shows the card as its type followed by the masked number.
        enterOtp(server.otpSentTo(PHONE));
        Await.until(() -> text(R.id.tv_saved_cards).equals("MASTERCARD 512345XXXXXX2346"));
    }

    @Test
    public void grantedPermissionReadsTheOtpFromTheSms() {
        requestOtp(PackageManager.PERMISSION_GRANTED);
        // The count view holds the auto-read countdown, which starts at 60.
        Await.until(() -> activity.findViewById(R.id.count) != null && text(R.id.count).equals("60"));
        assertEquals("CONTINUE", payButton().getText().toString());

        // getSubmitPdu keeps the service-centre address apart from encodedMessage. The copy below
        // is shifted by one byte, and the first byte stays 0, meaning no service-centre address,
        // as at the start of a PDU in a received SMS.
        SmsMessage.SubmitPdu submit = SmsMessage.getSubmitPdu(null, "5550100", "Your OTP: " + server.otpSentTo(PHONE) + ".", false);
        byte[] pdu = new byte[submit.encodedMessage.length + 1];
        System.arraycopy(submit.encodedMessage, 0, pdu, 1, submit.encodedMessage.length);
        // The receiver for this action takes the message from the "pdus" extra and finds the OTP
        // in its text.
        activity.sendBroadcast(new Intent(PayUmoneyConstants.INTENT_FILTER_RECEIVE_SMS).putExtra("pdus", new Object[]{pdu}));
        Await.until(() -> text(R.id.tv_saved_cards).equals("MASTERCARD 512345XXXXXX2346"));
    }

    @Test
    public void withAnSmsHashTheRetrieverReadsTheOtp() {
        // With an SMS hash in the payment params, the screen uses the SMS Retriever. The broadcast
        // below carries a SUCCESS status and a message that starts with "<#>" and ends with the
        // same hash, the shape that API delivers.
        PayUmoneySDK.getInstance().getPaymentParam().getParams().put(PayUmoneyConstants.SMS_HASH, "FA+9qCX9VSu");
        requestOtp(PackageManager.PERMISSION_GRANTED);
        Await.until(() -> activity.findViewById(R.id.count) != null);
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your OTP is " + server.otpSentTo(PHONE) + " FA+9qCX9VSu"));
        Await.until(() -> text(R.id.tv_saved_cards).equals("MASTERCARD 512345XXXXXX2346"));
    }

    @Test
    public void autoReadTurnsToManualEntryAfterSixtySeconds() {
        requestOtp(PackageManager.PERMISSION_GRANTED);
        Await.until(() -> activity.findViewById(R.id.count) != null);
        // Idling 50 seconds runs the countdown's delayed steps: 60 - 50 = 10, with one tick of
        // slack for time spent in the earlier waits.
        ShadowLooper.idleMainLooper(50, TimeUnit.SECONDS);
        assertTrue(Integer.parseInt(text(R.id.count)) <= 11);
        assertEquals(null, activity.findViewById(R.id.tv_otp_sent_message));
        // Another 15 seconds takes the total past 60 (50 + 15 = 65), after which manual entry with
        // the sent message appears.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        Await.until(() -> activity.findViewById(R.id.tv_otp_sent_message) != null);
        assertEquals("OTP sent to 98XXXXXX70", text(R.id.tv_otp_sent_message));
    }

    @Test
    public void thirdWrongOtpBlocksAndLeavesAddingACard() {
        requestOtp(PackageManager.PERMISSION_DENIED);
        // On each of the first two misses the error view shows and the field is cleared, so the
        // next typed code replaces the old one. On the third miss the server removes the OTP and
        // answers "blocked". The screen then shows the account's masked mobile instead of an
        // error.
        for (int miss = 1; miss <= 3; miss++) {
            String wrong = wrongOtp();
            enterOtp(wrong);
            // The lambda needs an effectively final copy of the loop counter.
            int done = miss;
            Await.until(() -> done < 3 ? activity.findViewById(R.id.tv_error_view).getVisibility() == View.VISIBLE
                    : activity.findViewById(R.id.tv_account_email_or_mobile) != null);
            if (miss < 3) {
                ((TextView) activity.findViewById(R.id.etEnterOtp)).setText("");
            }
        }
        assertEquals("98XXXXXX70", text(R.id.tv_account_email_or_mobile));
        assertFalse(payButton().isEnabled());
        activity.findViewById(R.id.add_new_card).performClick();
        // The only way forward from the blocked state is adding a card, which finishes the screen
        // with RESULT_ADD_CARD.
        assertEquals(PayUmoneyActivity.RESULT_ADD_CARD, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
