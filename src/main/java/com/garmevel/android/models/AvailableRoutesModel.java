/*
 * Pairs a starting address and a destination address, which Gson reads from two separate JSON
 * objects. DestinationAddress inherits every field and key mapping from StartingAddress, so both
 * objects have one shape: text lines, apartment, city, state, country, zip code and a latitude and
 * longitude pair. Fields are plain mutable holders with no checks. A missing object leaves its
 * reference null, and a missing coordinate key leaves 0.0.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class AvailableRoutesModel {

    @SerializedName("StartingAddress")
    private StartingAddress startingAddress;

    /**
     * Declared with the subclass type, so any field added to or removed from StartingAddress
     * changes the destination object too.
     */
    @SerializedName("DestinationAddress")
    private DestinationAddress destinationAddress;

    public StartingAddress getStartingAddress() {
        return startingAddress;
    }

    public void setStartingAddress(StartingAddress startingAddress) {
        this.startingAddress = startingAddress;
    }

    public DestinationAddress getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(DestinationAddress destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     * Inner, non-static class whose fields serve both ends of the route through inheritance.
     */
    public class StartingAddress {

        @SerializedName("AddressLine1")
        private String addressLine1;

        @SerializedName("AddressLine2")
        private String addressLine2;

        /**
         * Apartment number is kept as text, so letters and leading zeros pass through unchanged.
         */
        @SerializedName("AptNum")
        private String aptNum;

        @SerializedName("City")
        private String city;

        @SerializedName("State")
        private String state;

        @SerializedName("Country")
        private String country;

        /**
         * Kept as a string, so a code with a leading zero or letters keeps its exact form.
         */
        @SerializedName("Zipcode")
        private String zipcode;

        /**
         * Coordinates are primitives, so a stored 0.0 may mean the key was absent rather than a
         * real position.
         */
        @SerializedName("Latitude")
        private double latitude;

        @SerializedName("Longitude")
        private double longitude;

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

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
    }

    /** The same address fields as the start. */
    public class DestinationAddress extends StartingAddress {
    }
}
