package com.payumoney.core;

/**
 * Keys and values shared by the PayUmoney core and UI.
 */
public final class PayUmoneyConstants {
    public static final String OTP_SENT_MESSAGE = "otp_sent_message";
    public static final String VERIFY_OTP = "verify_otp";
    public static final String VERIFICATION_FAILED_MESSAGE = "verification_failed_message";
    public static final String VERIFICATION_BLOCKED_MESSAGE = "verification_blocked_message";
    public static final String SAVED_CARDS_LIST = "saved_cards_list";
    public static final String ACCOUNT_MOBILE = "account_mobile";
    public static final String ACCOUNT_EMAIL = "account_email";
    /** Payment param: the app's SMS retriever hash; with it the OTP is read by the SMS retriever. */
    public static final String SMS_HASH = "sms_hash";
    /**
     * The platform permission name for receiving SMS; PayUmoneyConfig can forbid asking for it.
     */
    public static final String SMS_PERMISSION_PACKAGE_NAME = "android.permission.RECEIVE_SMS";
    /**
     * The platform broadcast action for an incoming SMS.
     */
    public static final String INTENT_FILTER_RECEIVE_SMS = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Namespaced with the SDK's package so that it cannot clash with platform actions.
     */
    public static final String ACTION_AUTO_READ_OTP = "com.payumoney.AUTO_READ_OTP";
    public static final String INTENT_EXTRA_AUTO_OTP = "auto_otp";
    public static final String UPI = "UPI";
    public static final String UPI_INTENT = "UPI_INTENT";
    public static final String PM_VALIDATE_VPA_API_TAG = "PM_VALIDATE_VPA_API_TAG";

    private PayUmoneyConstants() {
    }
}
