package com.payumoney.core.response;

import java.util.List;
import java.util.Map;

/**
 * The payment options that the server offers for one payment.
 */
public class PaymentOptionDetails {
    private final String paymentID;
    private final Map<String, Double> convenienceFee;
    private final List<String> enabledModes;
    private final List<String> bundledUpiApps;

    /**
     * The lists and the map are stored as given, not copied, so a caller's later change to them
     * shows here.
     */
    public PaymentOptionDetails(String paymentID, Map<String, Double> convenienceFee, List<String> enabledModes,
                                List<String> bundledUpiApps) {
        this.paymentID = paymentID;
        this.convenienceFee = convenienceFee;
        this.enabledModes = enabledModes;
        this.bundledUpiApps = bundledUpiApps;
    }

    public String getPaymentID() {
        return paymentID;
    }

    /** Fee per payment mode (PayUmoneyConstants.UPI, UPI_INTENT). */
    public Map<String, Double> getConvenienceFee() {
        return convenienceFee;
    }

    /**
     * This must not be null, because SdkHelper calls contains on it to compare with
     * PayUmoneyConstants.UPI and UPI_INTENT.
     */
    public List<String> getEnabledModes() {
        return enabledModes;
    }

    /** Packages of the UPI apps that the checkout shows apart. */
    public List<String> getBundledUpiApps() {
        // This must not be null, because PayUmoneyActivity calls contains on it for each installed
        // UPI app.
        return bundledUpiApps;
    }
}
