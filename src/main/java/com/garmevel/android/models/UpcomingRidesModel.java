/*
 * Holds one upcoming ride as Gson builds it from the server's JSON, with the other customer's
 * contact details, the trip figures and two nested objects for the addresses and the vehicle. Gson
 * matches keys through the annotations only, so accessor names never affect parsing, and any key
 * the reply lacks leaves its field at 0, 0.0, false or null. The nested classes are inner, not
 * static, so each instance belongs to an enclosing ride, and Java serialization of the ride
 * follows its object fields into them.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A ride that can be started today. Serializable, with its addresses and vehicle, because it
 * travels in a Bundle. DrivingMode is the other customer's: 1 means they drive.
 */
public class UpcomingRidesModel implements Serializable {

    /**
     * The two schedule ids and the customer id are ints, so an absent key reads as 0 and a missing
     * id cannot be told from an id of 0.
     */
    @SerializedName("CustomerScheduleId")
    private int customerScheduleId;

    @SerializedName("SharedCustomerScheduleId")
    private int sharedCustomerScheduleId;

    @SerializedName("SharedCustomerId")
    private int sharedCustomerId;

    @SerializedName("SharedCustomerName")
    private String sharedCustomerName;

    /**
     * The image address is stored as sent; it is not fetched or checked here.
     */
    @SerializedName("ProfileImageURL")
    private String profileImageURL;

    @SerializedName("PhoneNumber")
    private String phoneNumber;

    /**
     * Phone number and country code arrive as separate strings and are neither joined nor
     * validated in this class.
     */
    @SerializedName("CountryCode")
    private String countryCode;

    /**
     * DrivingMode and RideType are plain ints with no named constants here, so any value the
     * server sends is kept unchanged.
     */
    @SerializedName("DrivingMode")
    private int drivingMode;

    @SerializedName("RideType")
    private int rideType;

    /**
     * Kept as the raw string from the reply; no format is parsed or checked in this class, so any
     * date handling happens where it is read.
     */
    @SerializedName("ScheduledTime")
    private String scheduledTime;

    /**
     * Miles, Spent and Earned are doubles, so values like 0.1 are binary approximations; 0.1 + 0.2
     * gives 0.30000000000000004, and rounding is left to whoever formats them.
     */
    @SerializedName("Miles")
    private double miles;

    @SerializedName("Spent")
    private double spent;

    @SerializedName("Earned")
    private double earned;

    /**
     * The three flags default to false when absent, so a reply missing them reads as the other
     * customer not having started and no start screen having been shown.
     */
    @SerializedName("SharedCustomerStartedRide")
    private boolean sharedCustomerStartedRide;

    @SerializedName("StartScreenShownToCustomer")
    private boolean startScreenShownToCustomer;

    @SerializedName("StartScreenShownToSharedCustomer")
    private boolean startScreenShownToSharedCustomer;

    /**
     * Both addresses and the vehicle are null when the reply omits them; every getter returns the
     * stored reference itself, not a copy, so changes through it alter this ride.
     */
    @SerializedName("StartingAddress")
    private Address startingAddress;

    @SerializedName("DestinationAddress")
    private Address destinationAddress;

    @SerializedName("VehicleDetails")
    private VehicleDetails vehicleDetails;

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

    public String getProfileImageURL() {
        return profileImageURL;
    }

    public void setProfileImageURL(String profileImageURL) {
        this.profileImageURL = profileImageURL;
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

    public int getDrivingMode() {
        return drivingMode;
    }

    public void setDrivingMode(int drivingMode) {
        this.drivingMode = drivingMode;
    }

    public int getRideType() {
        return rideType;
    }

    public void setRideType(int rideType) {
        this.rideType = rideType;
    }

    public String getScheduledTime() {
        return scheduledTime;
    }

    public void setScheduledTime(String scheduledTime) {
        this.scheduledTime = scheduledTime;
    }

    public double getMiles() {
        return miles;
    }

    public void setMiles(double miles) {
        this.miles = miles;
    }

    public double getSpent() {
        return spent;
    }

    public void setSpent(double spent) {
        this.spent = spent;
    }

    public double getEarned() {
        return earned;
    }

    public void setEarned(double earned) {
        this.earned = earned;
    }

    public boolean isSharedCustomerStartedRide() {
        return sharedCustomerStartedRide;
    }

    public void setSharedCustomerStartedRide(boolean sharedCustomerStartedRide) {
        this.sharedCustomerStartedRide = sharedCustomerStartedRide;
    }

    public boolean isStartScreenShownToCustomer() {
        return startScreenShownToCustomer;
    }

    public void setStartScreenShownToCustomer(boolean startScreenShownToCustomer) {
        this.startScreenShownToCustomer = startScreenShownToCustomer;
    }

    public boolean isStartScreenShownToSharedCustomer() {
        return startScreenShownToSharedCustomer;
    }

    public void setStartScreenShownToSharedCustomer(boolean startScreenShownToSharedCustomer) {
        this.startScreenShownToSharedCustomer = startScreenShownToSharedCustomer;
    }

    public Address getStartingAddress() {
        return startingAddress;
    }

    public void setStartingAddress(Address startingAddress) {
        this.startingAddress = startingAddress;
    }

    public Address getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(Address destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public VehicleDetails getVehicleDetails() {
        return vehicleDetails;
    }

    public void setVehicleDetails(VehicleDetails vehicleDetails) {
        this.vehicleDetails = vehicleDetails;
    }

    /**
     * Inner class: an instance keeps a hidden reference to an enclosing ride, and serializing it
     * writes that reference too, so whenever the reference is set an enclosing class that was not
     * Serializable would make the write fail with NotSerializableException.
     */
    public class Address implements Serializable {

        @SerializedName("AddressLine1")
        private String addressLine1;

        @SerializedName("AddressLine2")
        private String addressLine2;

        /**
         * AptNum and Zipcode are strings, so values such as "02139" keep their leading zero.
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

        /**
         * Coordinates are floats with about seven significant digits: near latitude 37 the step
         * between floats is 2^-18, about 0.0000038 degrees or 0.4 m, and near longitude 150 it is
         * 2^-16, about 0.000015 degrees.
         */
        @SerializedName("Latitude")
        private float latitude;

        @SerializedName("Longitude")
        private float longitude;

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

        public float getLatitude() {
            return latitude;
        }

        public void setLatitude(float latitude) {
            this.latitude = latitude;
        }

        public float getLongitude() {
            return longitude;
        }

        public void setLongitude(float longitude) {
            this.longitude = longitude;
        }
    }

    /**
     * Inner class like Address, holding the vehicle fields of the reply; absent keys leave the
     * strings null and the four-wheeler flag false.
     */
    public class VehicleDetails implements Serializable {

        @SerializedName("VehicleMake")
        private String vehicleMake;

        @SerializedName("VehicleModel")
        private String vehicleModel;

        /**
         * The field keeps the is prefix while the accessors are isFourWheeler and setFourWheeler;
         * Gson reads the annotated key, so renaming either side does not change parsing.
         */
        @SerializedName("IsFourWheeler")
        private boolean isFourWheeler;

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
}
