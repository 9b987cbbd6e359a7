/*
 * Stand-in for com.braintreepayments.api.models.CardBuilder (Braintree SDK, not used by this
 * build). Plain payment stand-in: it holds the card fields; the stand-in sends them nowhere.
 */
package com.braintreepayments.api.models;

public class CardBuilder {

    private String cardNumber;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private boolean validate;

    public CardBuilder cardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        this.cvv = cvv;
        return this;
    }

    public CardBuilder validate(boolean validate) {
        this.validate = validate;
        return this;
    }
}
