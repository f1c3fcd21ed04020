/*
 * Checks the home fragment hosted in HomeActivity's container. home looks the fragment up by
 * container id, and click performs a click and drains the main looper so dialog and view changes
 * are visible at once. The single test follows one flow: address dialog validation and trimming,
 * the offers note toggle, view unbinding on destroy, and the address still showing in a new
 * activity.
 */
package com.alrotix.customer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alrotix.customer.HomeActivity;
import com.alrotix.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private static HomeFragment home(ActivityController<HomeActivity> controller) {
        return (HomeFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeScreenKeepsAddressTogglesOffersAndUnbindsOnce() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeFragment home = home(controller);
        assertNotNull(home.recyclerRestorent);
        assertNotNull(home.imgFooter);

        click(home.txtAddress);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        // With an empty field the positive button leaves the dialog open and puts an error on the
        // input instead of saving.
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(dialog.isShowing());
        assertEquals("Enter an address", input.getError().toString());

        // Surrounding spaces are trimmed before the address is shown: "  12 Lake Road " becomes
        // "12 Lake Road".
        input.setText("  12 Lake Road ");
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("12 Lake Road", home.txtAddress.getText().toString());

        // The offers view toggles the note: the first click shows it with its text, the second
        // hides it again.
        click(home.getView().findViewById(R.id.txt_offers));
        assertEquals(View.VISIBLE, home.lvlNote.getVisibility());
        assertEquals("Free delivery on your first order.", home.txtSnote.getText().toString());
        click(home.getView().findViewById(R.id.txt_offers));
        assertEquals(View.GONE, home.lvlNote.getVisibility());

        // Destroying the activity unbinds the fragment's views, so bound fields become null, and a
        // second unbind call throws IllegalStateException.
        controller.pause().stop().destroy();
        assertNull(home.txtAddress);
        assertThrows(IllegalStateException.class, home.unbinder::unbind);

        // A freshly built activity shows the saved address, so the address is kept outside the
        // destroyed fragment instance.
        HomeFragment next = home(Robolectric.buildActivity(HomeActivity.class).setup());
        assertEquals("12 Lake Road", next.txtAddress.getText().toString());
    }
}
