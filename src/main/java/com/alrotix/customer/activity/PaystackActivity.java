/*
 * Collects the card number, expiry and CVC, reformatting each field as it is typed, then checks
 * the card with the Paystack SDK's validators and charges it for the amount and email passed in.
 * The three text handlers keep the fields in the shape that onClick later parses: digits grouped
 * by four, a date with a slash after two digits, and a CVC of at most three digits. Submit is
 * disabled while a charge is pending and enabled again only on error. Success returns the
 * reference to the caller and closes the screen.
 */
package com.alrotix.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.alrotix.customer.R;

/**
 * Pays the amount (in the currency's smallest unit) of EXTRA_AMOUNT for EXTRA_EMAIL by card with
 * Paystack; the public key is the manifest's co.paystack.android.PublicKey. Success finishes
 * with RESULT_OK and the transaction's reference in EXTRA_REFERENCE.
 */
public class PaystackActivity extends AppCompatActivity {
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_REFERENCE = "reference";

    EditText cardNumberEditText;
    EditText cardDateEditText;
    EditText cardCVCEditText;
    TextView txtSubmit;
    ImageView imgBack;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PaystackSdk.initialize(getApplicationContext());
        setContentView(R.layout.activity_paystack);
        unbinder = ButterKnife.bind(this);
        imgBack.setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    void onCardNumberTextChanged(Editable text) {
        // For example "4242-4242 42" gives the digits "4242424242", which become "4242 4242 42";
        // anything past 16 digits is dropped.
        String digits = digits(text, 16);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                grouped.append(' ');
            }
            grouped.append(digits.charAt(i));
        }
        replace(text, grouped.toString());
    }

    void onCardDateTextChanged(Editable text) {
        String digits = digits(text, 4);
        // "1225" becomes "12/25" and "123" becomes "12/3", while one or two digits stay without a
        // slash.
        replace(text, digits.length() > 2 ? digits.substring(0, 2) + "/" + digits.substring(2) : digits);
    }

    void onCardCVCTextChanged(Editable text) {
        replace(text, digits(text, 3));
    }

    void onClick() {
        // Splitting "12/25" gives month 12 and year 25; with no slash yet the year becomes 0, and
        // an empty field gives month 0, so the card is built with 0 for whatever is missing.
        String[] expiry = cardDateEditText.getText().toString().split("/");
        // The number is passed as bare digits, so the spaces added for display never reach the
        // card.
        Card card = new Card(digits(cardNumberEditText.getText(), 16),
                number(expiry[0]), expiry.length > 1 ? number(expiry[1]) : 0,
                cardCVCEditText.getText().toString());
        // All three checks run before returning, so every bad field shows its error at once rather
        // than only the first.
        boolean valid = true;
        if (!card.validNumber()) {
            cardNumberEditText.setError(getString(R.string.error_card_number));
            valid = false;
        }
        if (!card.validExpiryDate()) {
            cardDateEditText.setError(getString(R.string.error_card_expiry));
            valid = false;
        }
        if (!card.validCVC()) {
            cardCVCEditText.setError(getString(R.string.error_card_cvc));
            valid = false;
        }
        if (!valid) {
            return;
        }
        Charge charge = new Charge();
        charge.setCard(card);
        charge.setEmail(getIntent().getStringExtra(EXTRA_EMAIL));
        // A missing amount extra gives 0.
        charge.setAmount(getIntent().getIntExtra(EXTRA_AMOUNT, 0));
        // Disabling submit keeps a second tap from starting another charge while this one is
        // pending.
        txtSubmit.setEnabled(false);
        PaystackSdk.chargeCard(this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                // Setting the result and finishing happen on the UI thread, as on the error path
                // below.
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra(EXTRA_REFERENCE, transaction.getReference()));
                    finish();
                });
            }

            @Override
            public void beforeValidate(Transaction transaction) {
            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                // The SDK may answer on its network thread.
                runOnUiThread(() -> {
                    txtSubmit.setEnabled(true);
                    Toast.makeText(PaystackActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private static String digits(CharSequence text, int max) {
        // Strips every non-digit, then keeps at most max characters; for example "12a3b" with max
        // 3 gives "123".
        String digits = text.toString().replaceAll("\\D", "");
        return digits.length() > max ? digits.substring(0, max) : digits;
    }

    private static int number(String digits) {
        // An empty string maps to 0 instead of making parseInt throw.
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Replaces the text only when it changes, so the watcher's second call stops here. */
    private static void replace(Editable text, String formatted) {
        if (!formatted.contentEquals(text)) {
            text.replace(0, text.length(), formatted);
        }
    }
}
