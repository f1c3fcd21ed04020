/*
 * Checks the PayUmoney UI helpers one at a time, without a payment flow: the masking and OTP
 * message parsing in Utils, ordering and splitting of UPI app lists, SdkHelper's reading of
 * payment options and the device, parceling of PackageBean, two adapters and a pager adapter, the
 * two OTP states, and the SMS OTP receiver. app builds a PackageBean using the package id as both
 * name and id with a blank drawable. ids reduces a list to its package ids, so lists of separately
 * built beans compare by order and id alone.
 */
package com.payumoney.sdkui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.payumoney.core.PayUmoneyConstants;
import com.payumoney.core.models.PackageBean;
import com.payumoney.core.response.ErrorResponse;
import com.payumoney.core.response.PaymentOptionDetails;
import com.payumoney.core.utils.SdkHelper;
import com.payumoney.sdkui.ui.adapters.UnVerifiedSavedCardsAdapter;
import com.payumoney.sdkui.ui.adapters.UpiAppsBottomSheetAdapter;
import com.payumoney.sdkui.ui.adapters.UpiAppsBundleAdapter;
import com.payumoney.sdkui.ui.listeners.OtpSmsReceiver;
import com.payumoney.sdkui.ui.listeners.UpiAppOnSelectListener;
import com.payumoney.sdkui.ui.models.NitroAuthAction;
import com.payumoney.sdkui.ui.states.AutoReadOtpState;
import com.payumoney.sdkui.ui.states.ManualOtpState;
import com.payumoney.sdkui.ui.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PayUmoneyRulesTest {
    /**
     * The Robolectric application serves as context for resources, the package manager,
     * preferences and local broadcasts.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    private static PackageBean app(String packageId) {
        return new PackageBean(packageId, new ColorDrawable(), packageId);
    }

    private static List<String> ids(List<PackageBean> apps) {
        List<String> ids = new ArrayList<>();
        for (PackageBean app : apps) {
            ids.add(app.getPackageId());
        }
        return ids;
    }

    @Test
    public void masksAndReadsWhereTheOtpWent() {
        Utils utils = Utils.INSTANCE;
        // A phone keeps its first two and last two digits, and an already masked phone is returned
        // as is. An email keeps its domain and the first two characters of the local part: a
        // seven-character local part becomes two characters and five stars.
        assertEquals("98XXXXXX10", utils.getMaskedPhone("9876543210"));
        assertEquals("ra*****@mail.com", utils.getMaskedEmail("rahul.k@mail.com"));
        assertEquals("98XXXXXX10", utils.getMaskedPhone("98XXXXXX10"));

        // The messages are told apart by their recipient: the phone form counts as mobile, the
        // email form as email, and each getter extracts the masked recipient. Formatting leaves
        // the text of this message unchanged.
        String toMobile = "OTP sent to 98XXXXXX10";
        assertTrue(utils.isOtpSentOnMobile(context, toMobile));
        assertFalse(utils.isOtpSentOnEmail(context, toMobile));
        assertEquals("98XXXXXX10", utils.getMobileFromMessage(context, toMobile));
        String toEmail = "OTP sent to ra*****@mail.com";
        assertTrue(utils.isOtpSentOnEmail(context, toEmail));
        assertFalse(utils.isOtpSentOnMobile(context, toEmail));
        assertEquals("ra*****@mail.com", utils.getEmailFromMessage(context, toEmail));
        assertEquals(toMobile, utils.getFormattedMessage(context, toMobile).toString());
    }

    @Test
    public void upiAppsAreOrderedFilteredAndSplit() {
        Utils utils = Utils.INSTANCE;
        List<PackageBean> installed = Arrays.asList(app("org.other.pay"), app("net.one97.paytm"),
                app("com.google.android.apps.nbu.paisa.user"), app("com.phonepe.app"));
        // Known package ids come first in a fixed order, and an unlisted id ends up last.
        List<PackageBean> ordered = utils.getFullUpiOrderedList(installed);
        assertEquals(Arrays.asList("com.phonepe.app", "com.google.android.apps.nbu.paisa.user", "net.one97.paytm",
                "org.other.pay"), ids(ordered));
        assertEquals(Arrays.asList("com.phonepe.app", "net.one97.paytm", "org.other.pay"),
                ids(utils.getListAfterRemoving(ordered, Collections.singletonList(app("com.google.android.apps.nbu.paisa.user")))));

        List<PackageBean> six = Arrays.asList(app("a"), app("b"), app("c"), app("d"), app("e"), app("f"));
        // Six apps are cut to the first four for display, and removing the shown ones leaves the
        // other two for the overflow; five apps are shown whole.
        List<PackageBean> shown = utils.getUpiDisplayList(six);
        assertEquals(Arrays.asList("a", "b", "c", "d"), ids(shown));
        assertEquals(Arrays.asList("e", "f"), ids(utils.getModifiedUpiAppsListAfterDeletion(six, shown)));
        assertEquals(5, utils.getUpiDisplayList(six.subList(0, 5)).size());
    }

    @Test
    public void sdkHelperReadsOptionsAndTheDevice() {
        // The options list UPI with a 5.0 fee and no intent apps, so collect is available and
        // intent is not, and a fee type with no entry reads as 0.0.
        PaymentOptionDetails collectOnly = new PaymentOptionDetails("1", Map.of("UPI", 5.0),
                Collections.singletonList("UPI"), Collections.emptyList());
        assertTrue(SdkHelper.isUPIPaymentOptionAvailable(collectOnly));
        assertFalse(SdkHelper.isUpiIntentPaymentOptionAvailable(collectOnly));
        assertEquals(5.0, SdkHelper.getUPIConvenienceFee(collectOnly.getConvenienceFee(), "UPI"), 0);
        assertEquals(0.0, SdkHelper.getUpiIntentConvenienceFee(collectOnly.getConvenienceFee(), "UPI_INTENT"), 0);

        ResolveInfo phonePe = new ResolveInfo();
        phonePe.activityInfo = new ActivityInfo();
        phonePe.activityInfo.packageName = "com.phonepe.app";
        phonePe.nonLocalizedLabel = "PhonePe";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), phonePe);
        List<PackageBean> apps = SdkHelper.getUpiPackagesList(context);
        assertEquals(1, apps.size());
        assertEquals("PhonePe", apps.get(0).getPackageName());
        assertEquals("com.phonepe.app", apps.get(0).getPackageId());

        // Permission checks reflect what the test environment grants: RECEIVE_SMS is held and
        // CAMERA is not.
        assertTrue(SdkHelper.hasPermission(context, Manifest.permission.RECEIVE_SMS));
        assertFalse(SdkHelper.hasPermission(context, Manifest.permission.CAMERA));
    }

    @Test
    public void packageBeanSurvivesAParcel() {
        Bitmap icon = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        Parcel parcel = Parcel.obtain();
        // The bean goes through a real parcel round trip, and the parcel must be rewound to
        // position 0 before reading.
        new PackageBean("PhonePe", new BitmapDrawable(context.getResources(), icon), "com.phonepe.app").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PackageBean copy = PackageBean.CREATOR.createFromParcel(parcel);
        assertEquals("PhonePe", copy.getPackageName());
        // The copy equals a bean with a different name and drawable, so equality does not depend
        // on those; the bitmap is restored at its width of 8.
        assertEquals(app("com.phonepe.app"), copy);
        assertEquals(8, ((BitmapDrawable) copy.getDrawable()).getBitmap().getWidth());

        parcel = Parcel.obtain();
        // A bean whose drawable is not a bitmap survives the round trip too.
        app("net.one97.paytm").writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(app("net.one97.paytm"), PackageBean.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void pagesAndRowsActOnlyWhereTheyAre() {
        ArrayList<View> pages = new ArrayList<>(Arrays.asList(new View(context), new View(context), new View(context)));
        View removed = pages.get(0);
        ViewPager pager = new ViewPager(context);
        UnVerifiedSavedCardsAdapter pagesAdapter = new UnVerifiedSavedCardsAdapter(context, pages, () -> {
        });
        pager.setAdapter(pagesAdapter);
        // The pager only creates its page views once it is attached to a window and the looper has
        // run.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(pager);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pager.indexOfChild(removed) >= 0);
        pages.remove(removed);
        // After the page is removed and the adapter notified, its view is detached while the new
        // first page stays attached.
        pagesAdapter.notifyDataSetChanged();
        assertEquals(-1, pager.indexOfChild(removed));
        assertTrue(pager.indexOfChild(pages.get(0)) >= 0);

        // A row tapped while the list is rebound has no position and selects nothing.
        List<String> picked = new ArrayList<>();
        FrameLayout parent = new FrameLayout(context);
        new UpiAppsBottomSheetAdapter(new UpiAppOnSelectListener() {
            @Override
            public void onUpiAppSelected(PackageBean packageBean) {
                picked.add(packageBean.getPackageId());
            }

            @Override
            public void onEnterVpaClicked() {
            }
        }, List.of(app("com.phonepe.app"))).onCreateViewHolder(parent, 0).onClick(null);
        // The bundle adapter's rows follow the same rule, so no id reaches the list.
        new UpiAppsBundleAdapter(List.of(app("net.one97.paytm")), (packageBean, position) -> picked.add(packageBean.getPackageId()))
                .onCreateViewHolder(parent, 0).onClick(null);
        assertEquals(Collections.emptyList(), picked);
    }

    @Test
    public void otpStateFailuresTakeTheDefaultErrorPath() {
        List<NitroAuthAction> actions = new ArrayList<>();
        AutoReadOtpState autoRead = new AutoReadOtpState();
        autoRead.setNitroAuthStateListener((action, data) -> actions.add(action));
        Map<String, Object> noPaymentId = new HashMap<>();
        noPaymentId.put("paymentId", null);
        noPaymentId.put(PayUmoneyConstants.VERIFY_OTP, true);
        // A missing payment id while verifying makes each state report AUTH_BLOCKED, and a failure
        // response for the verify tag does the same, giving three blocked actions.
        autoRead.executeCurrentStateTask(noPaymentId);
        ManualOtpState manual = new ManualOtpState();
        manual.setNitroAuthStateListener((action, data) -> actions.add(action));
        manual.executeCurrentStateTask(noPaymentId);
        manual.onFailureResponse(new ErrorResponse("", "Try again"), "VERIFY_OTP_API_TAG");
        assertEquals(Collections.nCopies(3, NitroAuthAction.AUTH_BLOCKED), actions);
    }

    @Test
    public void retrievedSmsBroadcastsOnlyAnOtpOfItsLength() {
        List<String> otps = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                otps.add(intent.getStringExtra(PayUmoneyConstants.INTENT_EXTRA_AUTO_OTP));
            }
        }, new IntentFilter(PayUmoneyConstants.ACTION_AUTO_READ_OTP));
        // The receiver is set up for six-digit OTPs. The first message holds only runs of 2 and 7
        // digits, so nothing is sent. The second holds 482913 and 10, so only 482913 is broadcast,
        // and a TIMEOUT status sends nothing.
        OtpSmsReceiver receiver = new OtpSmsReceiver("retriever", 6);
        for (String sms : new String[]{"Code 12 is 4829135 long", "Use 482913 as your OTP, valid 10 min"}) {
            receiver.onReceive(context, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                    .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                    .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms));
        }
        receiver.onReceive(context, new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must run
        // before the receiver list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("482913"), otps);
    }
}
