/*
 * Gson data holder for a saved route: the distance and duration between its ends, ids, a nickname
 * and type, and two nested address objects. Two fields use explicit JSON keys. The others have no
 * annotation, so Gson matches them by their own capitalised field names under its default naming.
 * Callers read the start and destination through the getters and then the nested address getters.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

public class RoutesDetailsModel {

    /**
     * Both values are whole numbers as sent, with no unit conversion done here.
     */
    @SerializedName("OriginToDestinationDistance")
    private int originToDestinationDistance;

    @SerializedName("OriginToDestinationDuration")
    private int originToDestinationDuration;

    /**
     * Without an annotation, renaming this field or the ones below also changes the JSON key they
     * bind to under Gson's default naming.
     */
    private long AddressId;

    /**
     * The commute type is kept as free text, not as a numeric code.
     */
    private String CommuteNickName;

    private String CommuteType;

    private int CustomerId;

    /**
     * The field has the same name as its nested type, so both the start and destination are one
     * object each, null when the JSON omits them.
     */
    private StartingAddress StartingAddress;

    private DestinationAddress DestinationAddress;

    public long getAddressId() {
        return AddressId;
    }

    public void setAddressId(long addressId) {
        AddressId = addressId;
    }

    public String getCommuteNickName() {
        return CommuteNickName;
    }

    public void setCommuteNickName(String commuteNickName) {
        CommuteNickName = commuteNickName;
    }

    public String getCommuteType() {
        return CommuteType;
    }

    public void setCommuteType(String commuteType) {
        CommuteType = commuteType;
    }

    public int getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(int customerId) {
        CustomerId = customerId;
    }

    public int getOriginToDestinationDistance() {
        return originToDestinationDistance;
    }

    public void setOriginToDestinationDistance(int originToDestinationDistance) {
        this.originToDestinationDistance = originToDestinationDistance;
    }

    public int getOriginToDestinationDuration() {
        return originToDestinationDuration;
    }

    public void setOriginToDestinationDuration(int originToDestinationDuration) {
        this.originToDestinationDuration = originToDestinationDuration;
    }

    public com.garmevel.android.models.RoutesDetailsModel.DestinationAddress getDestinationAddress() {
        return DestinationAddress;
    }

    public void setDestinationAddress(com.garmevel.android.models.RoutesDetailsModel.DestinationAddress destinationAddress) {
        DestinationAddress = destinationAddress;
    }

    public com.garmevel.android.models.RoutesDetailsModel.StartingAddress getStartingAddress() {
        return StartingAddress;
    }

    public void setStartingAddress(com.garmevel.android.models.RoutesDetailsModel.StartingAddress startingAddress) {
        StartingAddress = startingAddress;
    }

    /**
     * Non-static inner class holding the start address as seven plain strings, with no validation
     * or formatting.
     */
    public class StartingAddress {
        private String AddressLine1;

        private String AddressLine2;

        private String AptNum;

        private String City;

        private String Country;

        private String State;

        private String Zipcode;

        public String getAddressLine1() {
            return AddressLine1;
        }

        public void setAddressLine1(String addressLine1) {
            AddressLine1 = addressLine1;
        }

        public String getAddressLine2() {
            return AddressLine2;
        }

        public void setAddressLine2(String addressLine2) {
            AddressLine2 = addressLine2;
        }

        public String getAptNum() {
            return AptNum;
        }

        public void setAptNum(String aptNum) {
            AptNum = aptNum;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public String getCountry() {
            return Country;
        }

        public void setCountry(String country) {
            Country = country;
        }

        public String getState() {
            return State;
        }

        public void setState(String state) {
            State = state;
        }

        public String getZipcode() {
            return Zipcode;
        }

        public void setZipcode(String zipcode) {
            Zipcode = zipcode;
        }
    }

    /**
     * Same field layout as StartingAddress but a separate type, so one cannot be assigned to the
     * other without copying each field.
     */
    public class DestinationAddress {
        private String AddressLine1;

        private String AddressLine2;

        private String AptNum;

        private String City;

        private String Country;

        private String State;

        private String Zipcode;

        public String getAddressLine1() {
            return AddressLine1;
        }

        public void setAddressLine1(String addressLine1) {
            AddressLine1 = addressLine1;
        }

        public String getAddressLine2() {
            return AddressLine2;
        }

        public void setAddressLine2(String addressLine2) {
            AddressLine2 = addressLine2;
        }

        public String getAptNum() {
            return AptNum;
        }

        public void setAptNum(String aptNum) {
            AptNum = aptNum;
        }

        public String getCity() {
            return City;
        }

        public void setCity(String city) {
            City = city;
        }

        public String getCountry() {
            return Country;
        }

        public void setCountry(String country) {
            Country = country;
        }

        public String getState() {
            return State;
        }

        public void setState(String state) {
            State = state;
        }

        public String getZipcode() {
            return Zipcode;
        }

        public void setZipcode(String zipcode) {
            Zipcode = zipcode;
        }
    }
}
