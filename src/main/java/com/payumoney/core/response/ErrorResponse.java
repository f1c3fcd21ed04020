/*
 * An immutable pair of the API's error code and message. PayUmoneyActivity shows only the message
 * and falls back to a generic text when it is null.
 */
package com.payumoney.core.response;

/**
 * A failure answer of the PayUmoney API.
 */
public class ErrorResponse {
    private final String errorCode;
    private final String message;

    public ErrorResponse(String errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
