package com.payu.upisdk.upiintent;

import android.graphics.drawable.Drawable;

/**
 * A UPI app that the initiate answer names.
 */
public class UpiApp {
    public final String name;
    public final Drawable icon;
    public final String packageName;

    /**
     * Package-private, so only this package creates the apps.
     */
    UpiApp(String name, Drawable icon, String packageName) {
        this.name = name;
        this.icon = icon;
        this.packageName = packageName;
    }
}
