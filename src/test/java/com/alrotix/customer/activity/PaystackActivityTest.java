/*
 * Drives the card payment screen under Robolectric. start builds the activity from an intent
 * carrying an amount and an email, and submit types into the three card fields, clicks the submit
 * view and drains the main looper so the click's posted work has run before anything is asserted.
 * One test checks that each field reformats what is typed and that a valid card gets as far as a
 * charge attempt. The other checks that each wrong field gets its own error and that no charge is
 * attempted.
 */
package com.alrotix.customer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaystackActivityTest {

    private static PaystackActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PaystackActivity.class)
                .putExtra(PaystackActivity.EXTRA_AMOUNT, 150000)
                .putExtra(PaystackActivity.EXTRA_EMAIL, "buyer@example.com");
        // setup() takes the activity through create, start and resume, so its views exist before a
        // test writes into them.
        return Robolectric.buildActivity(PaystackActivity.class, intent).setup().get();
    }

    private static void submit(PaystackActivity activity, String number, String date, String cvc) {
        activity.cardNumberEditText.setText(number);
        activity.cardDateEditText.setText(date);
        activity.cardCVCEditText.setText(cvc);
        activity.txtSubmit.performClick();
        // Without draining the main looper, work posted by the click would not have run yet, and
        // the asserts would see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fieldsFormatAsTypedAndAValidCardIsCharged() throws InterruptedException {
        PaystackActivity activity = start();
        // Non-digits are dropped and the number is cut to sixteen digits in groups of four: the
        // nineteen digits 4084084084084081234 keep 4084084084084081, shown as "4084 0840 8408
        // 4081".
        activity.cardNumberEditText.setText("4084a08408408408 1234");
        assertEquals("4084 0840 8408 4081", activity.cardNumberEditText.getText().toString());
        // Four digits become month and year with a slash inserted after the month: "1230" becomes
        // "12/30".
        activity.cardDateEditText.setText("1230");
        assertEquals("12/30", activity.cardDateEditText.getText().toString());
        // The letter is dropped and the CVC is cut to three digits: "40x85" leaves 4085, then
        // "408".
        activity.cardCVCEditText.setText("40x85");
        assertEquals("408", activity.cardCVCEditText.getText().toString());

        submit(activity, "4084084084084081", "12/30", "408");
        assertNull(activity.cardNumberEditText.getError());
        // The charge answer arrives asynchronously, so this polls up to 200 times at 50 ms (about
        // ten seconds), draining the main looper each round, until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Offline, the SDK answers with its error: the payment is not made.
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // After a failed charge the submit view is usable again and the screen stays open.
        assertTrue(activity.txtSubmit.isEnabled());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void eachWrongFieldShowsItsErrorAndNothingIsCharged() {
        PaystackActivity activity = start();
        // The number differs from the one accepted above only in its last digit, and month 13 is
        // out of range, so both get errors while the valid CVC gets none.
        submit(activity, "4084084084084082", "13/20", "408");
        assertEquals("Invalid card number", activity.cardNumberEditText.getError().toString());
        assertEquals("Invalid expiry date", activity.cardDateEditText.getError().toString());
        assertNull(activity.cardCVCEditText.getError());

        // Only the CVC is wrong here, with a single digit; the submit view stays enabled and no
        // toast means no charge was reported.
        submit(activity, "4084084084084081", "12/30", "4");
        assertEquals("Invalid CVC", activity.cardCVCEditText.getError().toString());
        assertTrue(activity.txtSubmit.isEnabled());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
