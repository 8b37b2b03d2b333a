/*
 * Describes another customer's full profile as read by Gson. It holds image links for the person
 * and the vehicle, phone and country code, organization and occupation, route overlap figures, a
 * rating, a nested vehicle object, and origin and destination addresses. Both address fields use
 * the inner Address type, which has text fields only. Nested objects are null and numbers 0 when
 * their keys are absent, and no field is checked or derived.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class CustomerProfileModel {

    /**
     * Profile and vehicle images are separate links, and either may be null on its own.
     */
    @SerializedName("ProfileImageURL")
    private String profileImageURL;

    @SerializedName("VehicleImageURL")
    private String vehicleImageURL;

    /**
     * Phone number and country code are separate text keys; this class neither joins nor formats
     * them, so callers combine them for display or dialing.
     */
    @SerializedName("PhoneNumber")
    private String phoneNumber;

    @SerializedName("CountryCode")
    private String countryCode;

    @SerializedName("Organization")
    private String organization;

    @SerializedName("Occupation")
    private String occupation;

    /**
     * Stored as a double here, unlike the string in CirclesModel and the int in
     * SharedScheduleCustomerModel. Gson fills it from a JSON number or a numeric string, and
     * leaves 0.0 when the key is absent.
     */
    @SerializedName("ExtraDrive")
    private double extraDrive;

    /**
     * Mileage of the shared stretch as a double; it is not tied to OverlapPercentage by any code
     * here.
     */
    @SerializedName("OverlapMiles")
    private double overlapMiles;

    /**
     * A whole-number percentage; a fractional JSON value makes Gson throw while parsing, and an
     * absent key leaves 0.
     */
    @SerializedName("OverlapPercentage")
    private int overlapPercentage;

    /**
     * Free text, not a code, so compare it as a string and expect null when the key is absent.
     */
    @SerializedName("OverlapStatus")
    private String overlapStatus;

    /**
     * Null when the key is absent; check before reading any rating value.
     */
    @SerializedName("OverallRating")
    private RatingModel overallRating;

    /**
     * Filled from a nested object into the inner VehicleDetails type below, which is distinct from
     * the vehicle types in the other models.
     */
    @SerializedName("VehicleDetails")
    private VehicleDetails vehicleDetails;

    /**
     * OriginAddress and DestinationAddress both use the inner Address type, so the same seven text
     * fields and null rules apply to each end.
     */
    @SerializedName("OriginAddress")
    private Address originAddress;

    @SerializedName("DestinationAddress")
    private Address destinationAddress;

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
    }

    public String getVehicleImageURL() {
        return vehicleImageURL;
    }

    public void setVehicleImageURL(String vehicleImageURL) {
        this.vehicleImageURL = vehicleImageURL;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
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

    public double getExtraDrive() {
        return extraDrive;
    }

    public void setExtraDrive(double extraDrive) {
        this.extraDrive = extraDrive;
    }

    public double getOverlapMiles() {
        return overlapMiles;
    }

    public void setOverlapMiles(double overlapMiles) {
        this.overlapMiles = overlapMiles;
    }

    public int getOverlapPercentage() {
        return overlapPercentage;
    }

    public void setOverlapPercentage(int overlapPercentage) {
        this.overlapPercentage = overlapPercentage;
    }

    public String getOverlapStatus() {
        return overlapStatus;
    }

    public void setOverlapStatus(String overlapStatus) {
        this.overlapStatus = overlapStatus;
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

    public Address getOriginAddress() {
        return originAddress;
    }

    public void setOriginAddress(Address originAddress) {
        this.originAddress = originAddress;
    }

    public Address getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(Address destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * Adds VehicleRegNumber to the make, model and four-wheeler flag that the other vehicle types
     * in these models carry.
     */
    public class VehicleDetails {

        @SerializedName("VehicleMake")
        private String vehicleMake;

        @SerializedName("VehicleModel")
        private String vehicleModel;

        /**
         * Gson maps this field by its annotation, so the accessor names isFourWheeler and
         * setFourWheeler do not change the key.
         */
        @SerializedName("IsFourWheeler")
        private boolean isFourWheeler;

        /**
         * Registration number as text; it is null when the key is absent.
         */
        @SerializedName("VehicleRegNumber")
        private String vehicleRegNumber;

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

        public String getVehicleRegNumber() {
            return vehicleRegNumber;
        }

        public void setVehicleRegNumber(String vehicleRegNumber) {
            this.vehicleRegNumber = vehicleRegNumber;
        }
    }

    /**
     * Inner class shared by the origin and the destination, so any change here changes both ends.
     */
    public class Address {

        @SerializedName("AddressLine1")
        private String addressLine1;

        @SerializedName("AddressLine2")
        private String addressLine2;

        /**
         * AptNum and Zipcode are strings, so letters and leading zeros survive unchanged.
         */
        @SerializedName("AptNum")
        private String aptNum;

        @SerializedName("City")
        private String city;

        @SerializedName("State")
        private String state;

        @SerializedName("Country")
        private String country;

        @SerializedName("Zipcode")
        private String zipcode;

        public String getAddressLine1() {
            return addressLine1;
        }

        public void setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public void setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
        }

        public String getAptNum() {
            return aptNum;
        }

        public void setAptNum(String aptNum) {
            this.aptNum = aptNum;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }
    }
}
