package com.payumoney.sdkui.ui.models

/**
 * Represents actions that will be performed on Nitro card authentication screen
 */
enum class NitroAuthAction {

    /**
     *
     * Action that represents request for otp
     */
    REQUEST_OTP,

    /**
     * Action that represents resending of otp
     */
    RESEND_OTP,

    /**
     * Action that represent verifying of otp
     */
    VERIFY_OTP,

    /**
     * Action that represents entering otp manually
     */
    ENTER_MANUALLY,

    /**
     * Action that represents verification is successful
     */
    OTP_VERIFIED,

    /**
     * Action that represents valid otp is entered by the user
     */
    VALID_OTP_ENTERED,

    /**
     * Action that represents invalid otp is entered by the user
     */
    INVALID_OTP_ENTERED,

    /**
     * Action that represents user is blocked
     */

    AUTH_BLOCKED,

    /**
     * Action that represents otp verification failed
     */

    VERIFY_FAILED,

    /**
     * Action that represents user when user intends to add new card
     */
    ADD_NEW_CARD
}
