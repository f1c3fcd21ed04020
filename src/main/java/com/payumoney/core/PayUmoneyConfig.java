package com.payumoney.core;

/**
 * The host app's choices for the checkout.
 */
public final class PayUmoneyConfig {
    /**
     * Created eagerly; every caller shares the same choices.
     */
    private static final PayUmoneyConfig INSTANCE = new PayUmoneyConfig();
    /**
     * Defaults to false until the host app sets it.
     */
    private boolean dontRequestSmsPermission;

    public static PayUmoneyConfig getInstance() {
        return INSTANCE;
    }

    /** True when the checkout must not ask for the SMS permission to read the OTP. */
    public boolean isDontRequestSmsPermission() {
        return dontRequestSmsPermission;
    }

    public void setDontRequestSmsPermission(boolean dontRequestSmsPermission) {
        this.dontRequestSmsPermission = dontRequestSmsPermission;
    }
}
