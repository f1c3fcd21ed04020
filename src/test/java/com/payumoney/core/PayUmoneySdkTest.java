/*
 * Runs the PayUmoney SDK's saved-card OTP flow against PaymentServer. The test class listens for
 * payment options, OTP send and OTP verify, and every callback appends one line to calls combining
 * the outcome, the message and the request tag, so each step can be compared as a single string.
 * pay fills the payment params held by the SDK singleton, as a host app would. The fetched options
 * supply the payment id that the send and verify calls need, so options must arrive first. A
 * second test checks that an empty phone or OTP is rejected before anything is sent.
 */
package com.payumoney.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.payumoney.core.entity.CardDetail;
import com.payumoney.core.listener.OnPaymentOptionReceivedListener;
import com.payumoney.core.listener.OnSendNitroOtpListener;
import com.payumoney.core.listener.OnVerifyNitroOtpListener;
import com.payumoney.core.response.ErrorResponse;
import com.payumoney.core.response.PaymentOptionDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Await;
import standin.PaymentServer;

@RunWith(RobolectricTestRunner.class)
public class PayUmoneySdkTest implements OnPaymentOptionReceivedListener, OnSendNitroOtpListener, OnVerifyNitroOtpListener {
    private final List<String> calls = new ArrayList<>();
    /**
     * Set by onPaymentOptionReceived; until then there is no payment id for the OTP calls.
     */
    private PaymentOptionDetails details;

    /** Fills the payment of a payer with this phone, as a host app does, and fetches its options. */
    public static Map<String, String> pay(String phone) {
        // getParams returns the map the SDK itself reads, so clearing and refilling it replaces
        // any values left by an earlier payment.
        Map<String, String> params = PayUmoneySDK.getInstance().getPaymentParam().getParams();
        params.clear();
        params.put("key", "merchant-key");
        // The nanosecond clock gives each call its own transaction id.
        params.put("txnid", "T" + System.nanoTime());
        params.put("amount", "250.00");
        params.put("productinfo", "Dinner");
        params.put("firstname", "Asha");
        params.put("email", "asha@example.com");
        params.put("phone", phone);
        return params;
    }

    @Test
    public void nitroOtpIsSentAndVerifiedThroughTheServer() throws Exception {
        PaymentServer server = PaymentServer.start();
        // The saved card registered for this phone is what a successful verify returns.
        server.addCard("9876543210", "411111XXXXXX1111", "VISA");
        pay("9876543210");
        PayUmoneySDK sdk = PayUmoneySDK.getInstance();
        sdk.fetchPaymentOptions(RuntimeEnvironment.getApplication(), this, "options");
        Await.until(() -> details != null);

        sdk.sendNitroOtp(this, details.getPaymentID(), "send");
        Await.until(() -> !calls.isEmpty());
        // The send message masks the phone to its first two and last two digits: 9876543210
        // becomes 98XXXXXX10.
        assertEquals("sent OTP sent to 98XXXXXX10 send", calls.remove(0));

        // Picks an OTP that cannot match the one sent: "111111" if the server sent "000000",
        // otherwise "000000"; the server answers with an error code and the attempts left.
        sdk.verifyNitroOtp(this, details.getPaymentID(), "000000".equals(server.otpSentTo("9876543210")) ? "111111" : "000000", "verify");
        Await.until(() -> !calls.isEmpty());
        assertEquals("failure 3010007 Wrong OTP, 2 attempts left verify", calls.remove(0));

        // The OTP the server actually sent verifies and yields the saved cards; the listener
        // reports the first card's masked number and type.
        sdk.verifyNitroOtp(this, details.getPaymentID(), server.otpSentTo("9876543210"), "verify");
        Await.until(() -> !calls.isEmpty());
        assertEquals("verified 411111XXXXXX1111 VISA", calls.remove(0));
    }

    @Test
    public void missingMobileOrOtpSendsNothing() throws Exception {
        PaymentServer server = PaymentServer.start();
        pay("");
        PayUmoneySDK.getInstance().sendNitroOtp(this, "1", "send");
        // Missing input is reported through missingParam synchronously, so the entry is read
        // without waiting.
        assertEquals("missing Mandatory param is missing send", calls.remove(0));
        pay("9000000001");
        PayUmoneySDK.getInstance().verifyNitroOtp(this, "1", "", "verify");
        assertEquals("missing Mandatory param is missing verify", calls.remove(0));
        // Neither rejected call reached the server, which has no OTP recorded for this phone.
        assertNull(server.otpSentTo("9000000001"));
    }

    @Override
    public void onPaymentOptionReceived(PaymentOptionDetails details, String tag) {
        this.details = details;
    }

    @Override
    public void onSuccess(String message, String requestTag) {
        calls.add("sent " + message + " " + requestTag);
    }

    @Override
    public void onOtpVerifiedSuccessfully(ArrayList<CardDetail> cardDetails) {
        // This reads the first card, so it relies on verify returning at least one.
        CardDetail card = cardDetails.get(0);
        calls.add("verified " + card.getMaskedNumber() + " " + card.getCardType());
    }

    @Override
    public void onFailureResponse(ErrorResponse response, String tag) {
        calls.add("failure " + response.getErrorCode() + " " + response.getMessage() + " " + tag);
    }

    @Override
    public void missingParam(String description, String tag) {
        calls.add("missing " + description + " " + tag);
    }

    @Override
    public void onError(String response, String tag) {
        calls.add("error " + response + " " + tag);
    }
}
