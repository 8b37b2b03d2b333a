/*
 * Holds the dashboard data that Gson builds from JSON: a list of people who can be invited to
 * share, a list of upcoming rides, and one block of ride and money totals. Gson sets the fields
 * directly by reflection and uses each @SerializedName key to find the JSON member, so the getters
 * and setters play no part in parsing and serve app code only afterwards. The three nested classes
 * are non-static inner classes, so app code that creates one with new needs an enclosing
 * DashboardModel, as in model.new UpcomingRides(). A key missing from the JSON leaves its field at
 * the Java default: null for objects and lists, 0 for numbers and false for booleans.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DashboardModel {
    private List<MembersToInvite> membersToInvite;

    /**
     * Maps the single JSON object under DashboardMilesAndSavings. If that key is null or missing,
     * getDashboardMilesAndSavings returns null, so callers must check for null before they read
     * any totals.
     */
    @SerializedName("DashboardMilesAndSavings")
    private DashboardMilesAndSavings dashboardMilesAndSavings;

    /**
     * Rides keep the order of the JSON array, because nothing in this class sorts or filters them.
     */
    @SerializedName("UpcomingRides")
    private List<UpcomingRides> upcomingRides;

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds or removes entries
     * changes this model.
     */
    public List<MembersToInvite> getMembersToInvite() {
        return membersToInvite;
    }

    /**
     * Stores the caller's list reference, so any later change the caller makes to that list also
     * appears through this model.
     */
    public void setMembersToInvite(List<MembersToInvite> membersToInvite) {
        this.membersToInvite = membersToInvite;
    }

    public DashboardMilesAndSavings getDashboardMilesAndSavings() {
        return dashboardMilesAndSavings;
    }

    public void setDashboardMilesAndSavings(DashboardMilesAndSavings dashboardMilesAndSavings) {
        this.dashboardMilesAndSavings = dashboardMilesAndSavings;
    }

    public List<UpcomingRides> getUpcomingRides() {
        return upcomingRides;
    }

    public void setUpcomingRides(List<UpcomingRides> upcomingRides) {
        this.upcomingRides = upcomingRides;
    }

    /**
     * One candidate for sharing a commute, holding the other customer's identity, times, vehicle
     * and overlap figures. The ids here are int, while the matching ids on UpcomingRides are long,
     * so a JSON id above 2147483647 parses there but makes parsing fail here.
     */
    public class MembersToInvite{
        @SerializedName("AddressId")
        private int addressId;

        @SerializedName("SharedCustomerAddressId")
        private int sharedCustomerAddressId;

        @SerializedName("SharedCustomerId")
        private int sharedCustomerId;

        @SerializedName("SharedCustomerName")
        private String sharedCustomerName;

        /**
         * ExtraDrive is kept as raw text and this class never converts it to a number, so a caller
         * must parse it before doing any arithmetic.
         */
        @SerializedName("ExtraDrive")
        private String extraDrive;

        @SerializedName("VehicleDetails")
        private VehicleDetails vehicleDetails;

        /**
         * StartTime and ReturnTime keep the server's strings as sent, and this class does not
         * check or parse their format.
         */
        @SerializedName("StartTime")
        private String startTime;

        @SerializedName("ReturnTime")
        private String returnTime;

        @SerializedName("ProfileImageURL")
        private String profileImageURL;

        private int rating;

        /**
         * The JSON key OddEvenVehicle maps onto a field named oddEven. The same key also appears
         * inside VehicleDetails, but the two sit at different nesting levels, so they never clash.
         */
        @SerializedName("OddEvenVehicle")
        private int oddEven;

        /**
         * Overlap is an int and OverlapMiles is a double. Gson rejects a fractional number for an
         * int field, so 2.5 under Overlap makes parsing fail, while 2.5 under OverlapMiles is kept
         * as it is.
         */
        @SerializedName("Overlap")
        private int overlap;

        @SerializedName("CommuteNickName")
        private String commuteNickName;

        @SerializedName("OverlapMiles")
        private double overlapMiles;

        @SerializedName("Organization")
        private String organization;

        @SerializedName("Occupation")
        private String occupation;

        public int getAddressId() {
            return addressId;
        }

        public void setAddressId(int addressId) {
            this.addressId = addressId;
        }

        public int getOverlap() {
            return overlap;
        }

        public void setOverlap(int overlap) {
            this.overlap = overlap;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public int getSharedCustomerAddressId() {
            return sharedCustomerAddressId;
        }

        public void setSharedCustomerAddressId(int sharedCustomerAddressId) {
            this.sharedCustomerAddressId = sharedCustomerAddressId;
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

        /**
         * Returns 0 when the JSON had no rating key, and a caller cannot tell that apart from a
         * real rating of 0.
         */
        public int getRating() {
            return rating;
        }

        public void setRating(int rating) {
            this.rating = rating;
        }

        public int getOddEven() {
            return oddEven;
        }

        public void setOddEven(int oddEven) {
            this.oddEven = oddEven;
        }

        public String getCommuteNickName() {
            return commuteNickName;
        }

        public void setCommuteNickName(String commuteNickName) {
            this.commuteNickName = commuteNickName;
        }

        public double getOverlapMiles() {
            return overlapMiles;
        }

        public void setOverlapMiles(double overlapMiles) {
            this.overlapMiles = overlapMiles;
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

        /**
         * Returns null when the JSON had no VehicleDetails object, so check for null before
         * reading the make or model through this getter.
         */
        public VehicleDetails getVehicleDetails() {
            return vehicleDetails;
        }

        public void setVehicleDetails(VehicleDetails vehicleDetails) {
            this.vehicleDetails = vehicleDetails;
        }

        /**
         * Vehicle facts nested under each member's VehicleDetails key. Because this is an inner
         * class of MembersToInvite, code that creates one with new needs a MembersToInvite
         * instance, as in member.new VehicleDetails().
         */
        public class VehicleDetails{
            @SerializedName("VehicleMake")
            private String vehicleMake;

            @SerializedName("VehicleModel")
            private String vehicleModel;

            @SerializedName("OddEvenVehicle")
            private int oddEvenVehicle;

            /**
             * Because the field is named isFourWheeler, the getter is isFourWheeler() and the
             * setter is setFourWheeler(). Gson ignores these methods and binds the field through
             * the IsFourWheeler key, which gives false when the key is missing.
             */
            @SerializedName("IsFourWheeler")
            private boolean isFourWheeler;

            public boolean isFourWheeler() {
                return isFourWheeler;
            }

            public void setFourWheeler(boolean fourWheeler) {
                isFourWheeler = fourWheeler;
            }

            public int getOddEvenVehicle() {
                return oddEvenVehicle;
            }

            public void setOddEvenVehicle(int oddEvenVehicle) {
                this.oddEvenVehicle = oddEvenVehicle;
            }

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
        }
    }

    /**
     * One scheduled ride on the dashboard, pairing this customer's schedule and address with the
     * shared customer's. Address and schedule ids are long and SharedCustomerId is int, so only
     * SharedCustomerId is capped at 2147483647.
     */
    public class UpcomingRides{
        /**
         * Date, StartTime and ReturnTime are stored as the strings that were sent, and this class
         * does no date parsing or time-zone handling.
         */
        @SerializedName("Date")
        private String date;

        @SerializedName("StartTime")
        private String startTime;

        @SerializedName("ReturnTime")
        private String returnTime;

        @SerializedName("RouteName")
        private String routeName;

        @SerializedName("CustomerAddressId")
        private long customerAddressId;

        @SerializedName("SharedCustomerAddressId")
        private long sharedCustomerAddressId;

        @SerializedName("SharedCustomerId")
        private int sharedCustomerId;

        @SerializedName("SharedCustomerName")
        private String sharedCustomerName;

        /**
         * DrivingMode is a String here, while MyScheduleModel reads a key of the same name as an
         * int. For a String field Gson turns a JSON number into its text, so 2 arrives here as
         * "2", whereas non-numeric text sent under that key would fail to parse into the int
         * field.
         */
        @SerializedName("DrivingMode")
        private String drivingMode;

        @SerializedName("ProfileImageURL")
        private String profileImageURL;

        /**
         * These are two separate flags, one for the starting leg and one for the returning leg.
         * Both default to false when missing, and nothing here keeps them consistent with each
         * other.
         */
        @SerializedName("CustomerStartedStartingRide")
        private boolean customerStartedStartingRide;

        @SerializedName("CustomerStartedReturningRide")
        private boolean customerStartedReturningRide;

        /**
         * Both customers' schedule ids for this ride are long, so values up to 9223372036854775807
         * parse without error.
         */
        @SerializedName("CustomerScheduleId")
        private long customerScheduleId;

        @SerializedName("SharedCustomerScheduleId")
        private long sharedCustomerScheduleId;

        /**
         * Spent and Earned are amounts for this ride only, stored as double. The totals in
         * DashboardMilesAndSavings are separate fields, and nothing in this class adds the rides
         * up into them.
         */
        @SerializedName("Spent")
        private double spent;

        @SerializedName("Earned")
        private double earned;

        /**
         * ScheduleType is a plain int code that this class does not interpret, and it is 0 when
         * the key is missing.
         */
        @SerializedName("ScheduleType")
        private int scheduleType;

        @SerializedName("SharedMiles")
        private double sharedMiles;

        public long getCustomerAddressId() {
            return customerAddressId;
        }

        public void setCustomerAddressId(long customerAddressId) {
            this.customerAddressId = customerAddressId;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getDrivingMode() {
            return drivingMode;
        }

        public void setDrivingMode(String drivingMode) {
            this.drivingMode = drivingMode;
        }

        public String getProfileImageURL() {
            return profileImageURL;
        }

        public void setProfileImageURL(String profileImageURL) {
            this.profileImageURL = profileImageURL;
        }

        public String getReturnTime() {
            return returnTime;
        }

        public void setReturnTime(String returnTime) {
            this.returnTime = returnTime;
        }

        public String getRouteName() {
            return routeName;
        }

        public void setRouteName(String routeName) {
            this.routeName = routeName;
        }

        public long getSharedCustomerAddressId() {
            return sharedCustomerAddressId;
        }

        public void setSharedCustomerAddressId(long sharedCustomerAddressId) {
            this.sharedCustomerAddressId = sharedCustomerAddressId;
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

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public boolean isCustomerStartedReturningRide() {
            return customerStartedReturningRide;
        }

        public void setCustomerStartedReturningRide(boolean customerStartedReturningRide) {
            this.customerStartedReturningRide = customerStartedReturningRide;
        }

        public boolean isCustomerStartedStartingRide() {
            return customerStartedStartingRide;
        }

        public void setCustomerStartedStartingRide(boolean customerStartedStartingRide) {
            this.customerStartedStartingRide = customerStartedStartingRide;
        }

        public long getCustomerScheduleId() {
            return customerScheduleId;
        }

        public void setCustomerScheduleId(long customerScheduleId) {
            this.customerScheduleId = customerScheduleId;
        }

        public long getSharedCustomerScheduleId() {
            return sharedCustomerScheduleId;
        }

        public void setSharedCustomerScheduleId(long sharedCustomerScheduleId) {
            this.sharedCustomerScheduleId = sharedCustomerScheduleId;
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

        public int getScheduleType() {
            return scheduleType;
        }

        public void setScheduleType(int scheduleType) {
            this.scheduleType = scheduleType;
        }

        public double getSharedMiles() {
            return sharedMiles;
        }

        public void setSharedMiles(double sharedMiles) {
            this.sharedMiles = sharedMiles;
        }
    }

    /**
     * The summary figures for the dashboard header, with one object per response. Every value is
     * stored as it was read, and nothing here derives Savings from Earned and Spent or checks that
     * they agree.
     */
    public class DashboardMilesAndSavings{
        /**
         * NumberOfRides is an int, so a fractional JSON number under this key makes parsing fail,
         * while the double fields below accept both 12 and 12.5.
         */
        @SerializedName("NumberOfRides")
        private int numberOfRides;

        /**
         * No unit for CarbonOffset is stated anywhere in this code, and the value is stored as it
         * was sent.
         */
        @SerializedName("CarbonOffset")
        private double carbonOffset;

        @SerializedName("Earned")
        private double earned;

        @SerializedName("SharedMiles")
        private double sharedMiles;

        @SerializedName("Savings")
        private double savings;

        @SerializedName("Spent")
        private double spent;

        public int getNumberOfRides() {
            return numberOfRides;
        }

        public void setNumberOfRides(int numberOfRides) {
            this.numberOfRides = numberOfRides;
        }

        public double getCarbonOffset() {
            return carbonOffset;
        }

        public void setCarbonOffset(double carbonOffset) {
            this.carbonOffset = carbonOffset;
        }

        public double getEarned() {
            return earned;
        }

        public void setEarned(double earned) {
            this.earned = earned;
        }

        public double getSharedMiles() {
            return sharedMiles;
        }

        public void setSharedMiles(double sharedMiles) {
            this.sharedMiles = sharedMiles;
        }

        public double getSavings() {
            return savings;
        }

        public void setSavings(double savings) {
            this.savings = savings;
        }

        public double getSpent() {
            return spent;
        }

        public void setSpent(double spent) {
            this.spent = spent;
        }
    }
}
