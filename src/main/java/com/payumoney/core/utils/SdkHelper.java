package com.payumoney.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.payumoney.core.PayUmoneyConstants;
import com.payumoney.core.models.PackageBean;
import com.payumoney.core.response.PaymentOptionDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Look-ups on the payment options and on the device.
 */
public final class SdkHelper {
    private SdkHelper() {
    }

    /**
     * Precondition: details and its enabled modes are non-null.
     */
    public static boolean isUPIPaymentOptionAvailable(PaymentOptionDetails details) {
        return details.getEnabledModes().contains(PayUmoneyConstants.UPI);
    }

    public static boolean isUpiIntentPaymentOptionAvailable(PaymentOptionDetails details) {
        return details.getEnabledModes().contains(PayUmoneyConstants.UPI_INTENT);
    }

    /** The fee of a collect payment; 0 when the server names none. */
    public static double getUPIConvenienceFee(Map<String, Double> fees, String mode) {
        // A null map and a missing mode both mean no fee. For example, {UPI=2.5} looked up with
        // UPI_INTENT gives 0.
        Double fee = fees == null ? null : fees.get(mode);
        return fee == null ? 0 : fee;
    }

    /** The fee of an intent payment; 0 when the server names none. */
    public static double getUpiIntentConvenienceFee(Map<String, Double> fees, String mode) {
        // This is the same lookup as the collect fee; only the mode key passed in tells the two
        // apart.
        return getUPIConvenienceFee(fees, mode);
    }

    /** The installed apps that can pay a upi://pay link, named by their labels. */
    public static ArrayList<PackageBean> getUpiPackagesList(Context context) {
        PackageManager manager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
        ArrayList<PackageBean> apps = new ArrayList<>();
        // Flags 0 means no default-only filter, so every activity that resolves the link is
        // listed.
        for (ResolveInfo info : manager.queryIntentActivities(intent, 0)) {
            // There is one entry per resolving activity, so an app with two such activities
            // appears twice.
            apps.add(new PackageBean(String.valueOf(info.loadLabel(manager)), info.loadIcon(manager),
                    info.activityInfo.packageName));
        }
        return apps;
    }

    /** True when the app's manifest requests the permission. */
    public static boolean hasPermission(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest requests none. This checks the
            // manifest, not whether the user granted the permission.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package is not found, the permission counts as not requested.
            return false;
        }
    }
}
