package com.payumoney.core;

import java.util.HashMap;

/**
 * The payment that the host app checks out: key, txnid, amount, productinfo, firstname, email,
 * phone and, optionally, PayUmoneyConstants.SMS_HASH.
 */
public class PaymentParam {
    /**
     * The one map that getParams hands out; callers fill it in place.
     */
    private final HashMap<String, String> params = new HashMap<>();

    public HashMap<String, String> getParams() {
        return params;
    }
}
