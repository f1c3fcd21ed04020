package com.payumoney.core.listener;

import com.payumoney.core.entity.CardDetail;

import java.util.ArrayList;

/**
 * Interface for {@link com.payumoney.core.presenter.VerifyOtpForNitroFlow}.
 */
public interface OnVerifyNitroOtpListener extends APICallbackListener {
    /**
     * Once otp is successfully verified, you get an array of card.
     *
     * @param cardDetails List of {@link CardDetail}
     */
    void onOtpVerifiedSuccessfully(ArrayList<CardDetail> cardDetails);
}
