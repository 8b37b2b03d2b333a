/*
 * Holds a bank account's number, holder name and bank name, all as text, plus an int status read
 * by Gson. The account number is a string, so leading zeros and long values survive intact.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Bank account for payouts outside the US. Status is a RazorPayStatusUtils value.
 */
public class RazorPayAccountDetailsModel {

    @SerializedName("AccountNumber")
    private String accountNumber;

    @SerializedName("AccountHolderName")
    private String accountHolderName;

    @SerializedName("BankName")
    private String bankName;

    /**
     * Stored without any range check; an absent key reads as 0.
     */
    @SerializedName("Status")
    private int status;

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
