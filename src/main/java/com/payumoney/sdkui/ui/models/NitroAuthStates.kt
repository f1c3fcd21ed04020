package com.payumoney.sdkui.ui.models

/**
 * States for nitro auth screen
 */
enum class NitroAuthStates {

    /**
     * Unverified state before otp is verified
     */

    UN_VERIFIED_STATE,

    /**
     * Verified state will be on successful verification of otp
     */

    VERIFIED_STATE,

    /**
     * Auto read state where otp is read automatically from sms
     */

    AUTO_READ_OTP_STATE,

    /**
     * Manual otp state where user enters otp manually
     */

    MANUAL_OTP_STATE,

    /**
     * Auth blocked state when auth is blocked
     */
    AUTH_BLOCKED_STATE
}
