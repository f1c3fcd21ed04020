package com.payumoney.core.listener;

import com.payumoney.core.response.ErrorResponse;

/**
 * The failures common to every PayUmoney API call; the tag is the caller's request tag.
 */
public interface APICallbackListener {
    /**
     * PayUmoneyActivity closes itself on any of these three only when the tag is its options tag.
     */
    void onFailureResponse(ErrorResponse response, String tag);

    void missingParam(String description, String tag);

    void onError(String response, String tag);
}
