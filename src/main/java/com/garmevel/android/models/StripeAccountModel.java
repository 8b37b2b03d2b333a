/*
 * Carries one payout destination as Gson reads it from the server, keyed by the annotated JSON
 * names; nothing here checks that the fields fit the type number.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * A payout destination: StripeAccountType 0 is a bank account, anything else a card whose
 * CardType is a Stripe brand name such as "Visa".
 */
public class StripeAccountModel {

    /**
     * An absent key reads as 0, the same value a bank account has, so a reply without this key
     * cannot be told from one for a bank.
     */
    @SerializedName("StripeAccountType")
    private int stripeAccountType;

    @SerializedName("BankName")
    private String bankName;

    /**
     * Kept as a String, so leading zeros such as "0042" survive, which an int would reduce to 42.
     */
    @SerializedName("Last4Digits")
    private String last4Digits;

    @SerializedName("CardType")
    private String cardType;

    public int getStripeAccountType() {
        return stripeAccountType;
    }

    public void setStripeAccountType(int stripeAccountType) {
        this.stripeAccountType = stripeAccountType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    public void setLast4Digits(String last4Digits) {
        this.last4Digits = last4Digits;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
}
