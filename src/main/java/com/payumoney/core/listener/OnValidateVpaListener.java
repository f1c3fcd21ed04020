/*
 * Reports a VPA check: the yes-or-no answer, or the server's error, each with the request's tag.
 */
package com.payumoney.core.listener;

import com.payumoney.core.response.ErrorResponse;

/**
 * Gets whether a VPA exists.
 */
public interface OnValidateVpaListener {
    void onSuccess(boolean isValidVpa, String tag);

    void onFailureResponse(ErrorResponse response, String tag);
}
