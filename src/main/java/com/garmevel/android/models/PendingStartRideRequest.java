/*
 * Process-wide holder for a start-ride request waiting to run: a payment id, two schedule ids, a
 * ride type and an amount, plus a pending flag. The one instance comes from getInstance and is
 * dropped by setAllToNull, after which the next getInstance builds a new object with default
 * values.
 */
package com.garmevel.android.models;

public class PendingStartRideRequest {

    private static PendingStartRideRequest ourInstance = null;

    private boolean isPendingExecution;
    private String paymentId;
    private int customerScheduleId;
    private int sharedCustomerScheduleId;
    private int rideType;
    private double amount;

    /**
     * Lazily creates the single instance and returns the same object until setAllToNull clears the
     * static reference.
     */
    public static PendingStartRideRequest getInstance() {
        if (ourInstance == null)
            ourInstance = new PendingStartRideRequest();
        return ourInstance;
    }

    private PendingStartRideRequest() {
    }

    public boolean isPendingExecution() {
        return isPendingExecution;
    }

    public void setPendingExecution(boolean pendingExecution) {
        isPendingExecution = pendingExecution;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public int getCustomerScheduleId() {
        return customerScheduleId;
    }

    public void setCustomerScheduleId(int customerScheduleId) {
        this.customerScheduleId = customerScheduleId;
    }

    public int getSharedCustomerScheduleId() {
        return sharedCustomerScheduleId;
    }

    public void setSharedCustomerScheduleId(int sharedCustomerScheduleId) {
        this.sharedCustomerScheduleId = sharedCustomerScheduleId;
    }

    public int getRideType() {
        return rideType;
    }

    public void setRideType(int rideType) {
        this.rideType = rideType;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Resets only the static reference, the pending flag and the payment id. The ids, ride type
     * and amount keep their values on this object, so code still holding it reads them unchanged.
     * A fresh getInstance starts them at zero.
     */
    public void setAllToNull() {
        ourInstance = null;
        isPendingExecution = false;
        paymentId = null;
    }
}
