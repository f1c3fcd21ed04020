/*
 * Holds one saved card as its masked number and card type, both fixed when it is built; the
 * checkout joins them into one line per card.
 */
package com.payumoney.core.entity;

/**
 * A saved card of the payer's account.
 */
public class CardDetail {
    private final String maskedNumber;
    private final String cardType;

    public CardDetail(String maskedNumber, String cardType) {
        this.maskedNumber = maskedNumber;
        this.cardType = cardType;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public String getCardType() {
        return cardType;
    }
}
