/*
 * A mutable holder for one payment attempt, filled through setters and read back through getters.
 * No setter checks its value, so any field never set stays null, and the fee stays 0.
 */
package com.payumoney.core.request;

/**
 * One payment attempt: a UPI collect (vpa) or a UPI intent (packageId).
 */
public class PaymentRequest {
    private String paymentID;
    private String pg;
    private String bankCode;
    /**
     * A plain double, so 0 stands both for no fee and for a fee that was never set.
     */
    private double convenienceFee;
    private String packageId;
    private String vpa;

    public String getPaymentID() {
        return paymentID;
    }

    public void setPaymentID(String paymentID) {
        this.paymentID = paymentID;
    }

    public String getPg() {
        return pg;
    }

    public void setPg(String pg) {
        this.pg = pg;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public double getConvenienceFee() {
        return convenienceFee;
    }

    public void setConvenienceFee(double convenienceFee) {
        this.convenienceFee = convenienceFee;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }
}
