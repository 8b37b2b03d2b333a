/*
 * Holds the miles balance and pricing figures that Gson reads from JSON, each stored as a float.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class MilesInfoModel {

    @SerializedName("AvailableMiles")
    private float availableMiles;

    @SerializedName("MilesBuyRate")
    private float milesBuyRate;

    @SerializedName("MilesSellRate")
    private float milesSellRate;

    @SerializedName("OutstandingMiles")
    private float outstandingMiles;

    @SerializedName("PlannedMiles")
    private float plannedMiles;

    @SerializedName("ProcessingFee")
    private float processingFee;

    public float getAvailableMiles() {
        return availableMiles;
    }

    /**
     * Takes an int and widens it to float, so a fractional value reaches this field only through
     * JSON. Above 16777216 the widening rounds, so 16777217 is stored as 16777216.0. The
     * outstanding, planned and fee setters below behave the same way.
     */
    public void setAvailableMiles(int availableMiles) {
        this.availableMiles = availableMiles;
    }

    public float getMilesBuyRate() {
        return milesBuyRate;
    }

    public void setMilesBuyRate(float milesBuyRate) {
        this.milesBuyRate = milesBuyRate;
    }

    public float getMilesSellRate() {
        return milesSellRate;
    }

    public void setMilesSellRate(float milesSellRate) {
        this.milesSellRate = milesSellRate;
    }

    public float getOutstandingMiles() {
        return outstandingMiles;
    }

    public void setOutstandingMiles(int outstandingMiles) {
        this.outstandingMiles = outstandingMiles;
    }

    public float getPlannedMiles() {
        return plannedMiles;
    }

    public void setPlannedMiles(int plannedMiles) {
        this.plannedMiles = plannedMiles;
    }

    public float getProcessingFee() {
        return processingFee;
    }

    /**
     * For example, setProcessingFee(3) stores 3.0f, and a fee such as 2.5 can only come from
     * parsed JSON.
     */
    public void setProcessingFee(int processingFee) {
        this.processingFee = processingFee;
    }
}
