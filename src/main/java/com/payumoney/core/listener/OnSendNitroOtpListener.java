package com.payumoney.core.listener;

/**
 * Interface for {@link com.payumoney.core.presenter.SendOtpForNitroFlow}.
 */
public interface OnSendNitroOtpListener extends APICallbackListener {
    /**
     * This will called once OTP send successfully.
     *
     * @param message    Message.
     * @param requestTag A request id or your api url.
     */
    void onSuccess(String message, String requestTag);
}
