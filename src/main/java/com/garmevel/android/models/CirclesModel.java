/*
 * Describes one other customer as a circle member or match, read by Gson from JSON. It holds their
 * identity, how their route overlaps this customer's, their trip times, profile text, an overall
 * rating and a nested vehicle object. Status selects the relationship state listed in the class
 * comment, and each side of the pairing has its own address id. Every field is a plain mutable
 * holder with no checks. Absent keys fall back to Java defaults: 0, 0.0, false or null.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * A member of the circles or an available match. Status: 101 can be invited, 102 confirmed,
 * 103 invite sent, 104 invitation received, 105 denied, 106 denied by the other member,
 * 107 waiting for response, 108 confirm to share the ride.
 */
public class CirclesModel {

    /**
     * Stored as a raw int, so a value outside the listed codes passes through unchanged; an absent
     * key reads as 0, which matches none of them.
     */
    @SerializedName("Status")
    private int status;

    /**
     * Id of the other customer, or 0 when the key is absent.
     */
    @SerializedName("SharedCustomerId")
    private int sharedCustomerId;

    @SerializedName("SharedCustomerName")
    private String sharedCustomerName;

    /**
     * AddressId has a partner in SharedCustomerAddressId below; the two ids carry one address
     * reference for each side of the pairing.
     */
    @SerializedName("AddressId")
    private int addressId;

    @SerializedName("SharedCustomerAddressId")
    private int sharedCustomerAddressId;

    /**
     * Overlap is a whole number and OverlapMiles a double; they come from separate keys, and
     * neither is derived from the other here.
     */
    @SerializedName("Overlap")
    private int overlap;

    @SerializedName("OverlapMiles")
    private double overlapMiles;

    /**
     * Kept as text and never parsed in this class, unlike CustomerProfileModel, which maps the
     * same key to a double.
     */
    @SerializedName("ExtraDrive")
    private String extraDrive;

    /**
     * Start and return times are raw strings, and this class applies or checks no time format.
     */
    @SerializedName("StartTime")
    private String startTime;

    @SerializedName("ReturnTime")
    private String returnTime;

    @SerializedName("ProfileImageURL")
    private String profileImageURL;

    @SerializedName("Organization")
    private String organization;

    @SerializedName("Occupation")
    private String occupation;

    /**
     * Nested object that is null when the key is absent, so check it before reading a rating from
     * it.
     */
    @SerializedName("OverallRating")
    private RatingModel overallRating;

    /**
     * Filled from a nested object into the inner VehicleDetails type, and null when the key is
     * absent.
     */
    @SerializedName("VehicleDetails")
    private VehicleDetails vehicleDetails;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSharedCustomerId() {
        return sharedCustomerId;
    }

    public void setSharedCustomerId(int sharedCustomerId) {
        this.sharedCustomerId = sharedCustomerId;
    }

    public String getSharedCustomerName() {
        return sharedCustomerName;
    }

    public void setSharedCustomerName(String sharedCustomerName) {
        this.sharedCustomerName = sharedCustomerName;
    }

    public int getAddressId() {
        return addressId;
    }

    public void setAddressId(int addressId) {
        this.addressId = addressId;
    }

    public int getSharedCustomerAddressId() {
        return sharedCustomerAddressId;
    }

    public void setSharedCustomerAddressId(int sharedCustomerAddressId) {
        this.sharedCustomerAddressId = sharedCustomerAddressId;
    }

    public int getOverlap() {
        return overlap;
    }

    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }

    public double getOverlapMiles() {
        return overlapMiles;
    }

    public void setOverlapMiles(double overlapMiles) {
        this.overlapMiles = overlapMiles;
    }

    public String getExtraDrive() {
        return extraDrive;
    }

    public void setExtraDrive(String extraDrive) {
        this.extraDrive = extraDrive;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public void setReturnTime(String returnTime) {
        this.returnTime = returnTime;
    }

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public RatingModel getOverallRating() {
        return overallRating;
    }

    public void setOverallRating(RatingModel overallRating) {
        this.overallRating = overallRating;
    }

    public VehicleDetails getVehicleDetails() {
        return vehicleDetails;
    }

    public void setVehicleDetails(VehicleDetails vehicleDetails) {
        this.vehicleDetails = vehicleDetails;
    }

    /**
     * Holds make, model and a four-wheeler flag, but not the registration number that
     * CustomerProfileModel's vehicle type adds.
     */
    public class VehicleDetails {

        @SerializedName("VehicleMake")
        private String vehicleMake;

        @SerializedName("VehicleModel")
        private String vehicleModel;

        /**
         * Gson maps this field by its annotation, so the accessor names below, isFourWheeler and
         * setFourWheeler, do not affect the JSON key.
         */
        @SerializedName("IsFourWheeler")
        private boolean isFourWheeler;

        public String getVehicleMake() {
            return vehicleMake;
        }

        public void setVehicleMake(String vehicleMake) {
            this.vehicleMake = vehicleMake;
        }

        public String getVehicleModel() {
            return vehicleModel;
        }

        public void setVehicleModel(String vehicleModel) {
            this.vehicleModel = vehicleModel;
        }

        public boolean isFourWheeler() {
            return isFourWheeler;
        }

        public void setFourWheeler(boolean fourWheeler) {
            isFourWheeler = fourWheeler;
        }
    }
}
