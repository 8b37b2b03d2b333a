/*
 * Holds a schedule view that Gson reads through four levels of nesting. The top level has
 * available miles, a distance and a list of dated schedules. Each date has a list of trip details
 * by schedule type, and each trip holds the customer's own schedule plus the other customers
 * matched to it. A matched customer brings ids, name and image, driving mode and schedule status,
 * a start time, overlap figures, durations, two flags, spent and earned amounts and a vehicle
 * object. Lists and nested objects are null when their keys are absent, so each level needs a null
 * check before iteration.
 */
package com.garmevel.android.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SharedScheduleCustomerModel {

    /**
     * AvailableMiles is a float while Distance is an int; they come from separate keys, and
     * nothing here converts between them.
     */
    @SerializedName("AvailableMiles")
    private float availableMiles;

    @SerializedName("Distance")
    private int distance;

    /**
     * Null, not empty, when the key is absent, so check it before iterating.
     */
    @SerializedName("Schedules")
    private List<Schedules> schedules;

    public float getAvailableMiles() {
        return availableMiles;
    }

    public void setAvailableMiles(float availableMiles) {
        this.availableMiles = availableMiles;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public List<Schedules> getSchedules() {
        return schedules;
    }

    public void setSchedules(List<Schedules> schedules) {
        this.schedules = schedules;
    }

    /**
     * One entry per date. ScheduleDate stays as text and is never parsed, so entries keep JSON
     * order rather than date order.
     */
    public class Schedules {

        @SerializedName("ScheduleDate")
        private String scheduleDate;

        /**
         * Nothing here limits this list to one entry per ScheduleType, so duplicate types pass
         * through as sent.
         */
        @SerializedName("ScheduleDetails")
        private List<ScheduleDetails> scheduleDetails;

        public String getScheduleDate() {
            return scheduleDate;
        }

        public void setScheduleDate(String scheduleDate) {
            this.scheduleDate = scheduleDate;
        }

        public List<ScheduleDetails> getScheduleDetails() {
            return scheduleDetails;
        }

        public void setScheduleDetails(List<ScheduleDetails> scheduleDetails) {
            this.scheduleDetails = scheduleDetails;
        }

        /**
         * ScheduleType 0 is the outbound trip, 1 the return trip. MySchedule is null when the
         * customer has no schedule of that type.
         */
        public class ScheduleDetails {

            /**
             * Raw int with no range check; an absent key reads as 0, the same as the outbound
             * type.
             */
            @SerializedName("ScheduleType")
            private int scheduleType;

            /**
             * Gson fills this from the nested MySchedule object, so callers must handle null
             * before reading it.
             */
            @SerializedName("MySchedule")
            private MyScheduleModel myScheduleModel;

            /**
             * Null when the key is absent and empty when the JSON array is empty; handle both
             * before iterating.
             */
            @SerializedName("SharedCustomerDetails")
            private List<SharedCustomerDetails> sharedCustomerDetails;

            public int getScheduleType() {
                return scheduleType;
            }

            public void setScheduleType(int scheduleType) {
                this.scheduleType = scheduleType;
            }

            public MyScheduleModel getMyScheduleModel() {
                return myScheduleModel;
            }

            public void setMyScheduleModel(MyScheduleModel myScheduleModel) {
                this.myScheduleModel = myScheduleModel;
            }

            public List<SharedCustomerDetails> getSharedCustomerDetails() {
                return sharedCustomerDetails;
            }

            public void setSharedCustomerDetails(List<SharedCustomerDetails> sharedCustomerDetails) {
                this.sharedCustomerDetails = sharedCustomerDetails;
            }

            /**
             * DrivingMode 1: this customer drives, 2: rides. ScheduleStatus 1 open, 2 shared, 3 not available.
             */
            public class SharedCustomerDetails {

                /**
                 * CustomerId, AddressId and ScheduleId are three separate ids from the JSON, each
                 * 0 when its key is missing.
                 */
                @SerializedName("CustomerId")
                private int customerId;

                @SerializedName("AddressId")
                private int addressId;

                @SerializedName("ScheduleId")
                private int scheduleId;

                @SerializedName("Name")
                private String name;

                @SerializedName("ProfileImageURL")
                private String profileImageURL;

                /**
                 * Both DrivingMode and ScheduleStatus below are stored as raw ints, so values
                 * outside the listed codes pass through unchanged, and an absent key reads as 0.
                 */
                @SerializedName("DrivingMode")
                private int drivingMode;

                @SerializedName("ScheduleStatus")
                private int scheduleStatus;

                /**
                 * Repeats a schedule type as the JSON sends it; this class does not check that it
                 * matches the enclosing ScheduleDetails type.
                 */
                @SerializedName("ScheduleType")
                private int scheduleType;

                /**
                 * The JSON key Starting_time uses an underscore and a lowercase t, unlike the
                 * other keys, so the annotation must keep that exact spelling or the time stays
                 * null.
                 */
                @SerializedName("Starting_time")
                private String startingTime;

                /**
                 * A whole-number percentage, kept apart from the double OverlapMiles below; a
                 * fractional JSON value makes Gson throw while parsing.
                 */
                @SerializedName("OverlapPercentage")
                private int overlapPercentage;

                @SerializedName("OverlapMiles")
                private double overlapMiles;

                /**
                 * An int here, while CustomerProfileModel keeps ExtraDrive as a double; for
                 * example, 2.0 parses as 2, but 2.5 throws.
                 */
                @SerializedName("ExtraDrive")
                private int extraDrive;

                /**
                 * OriginDuration and DestinationDuration are ints, and this class sets no unit for
                 * them.
                 */
                @SerializedName("OriginDuration")
                private int originDuration;

                @SerializedName("DestinationDuration")
                private int destinationDuration;

                /**
                 * SharedWithMe and StartingRideStarted read false when absent, the same as an
                 * explicit false.
                 */
                @SerializedName("SharedWithMe")
                private boolean sharedWithMe;

                @SerializedName("StartingRideStarted")
                private boolean startingRideStarted;

                /**
                 * Spent and Earned are binary floating-point doubles, so a sum such as 0.1 + 0.2
                 * gives 0.30000000000000004 until it is formatted.
                 */
                @SerializedName("Spent")
                private double spent;

                @SerializedName("Earned")
                private double earned;

                /**
                 * Null when the key is absent; the inner type below has no registration number.
                 */
                @SerializedName("VehicleDetails")
                private VehicleDetails vehicleDetails;

                public int getCustomerId() {
                    return customerId;
                }

                public void setCustomerId(int customerId) {
                    this.customerId = customerId;
                }

                public int getAddressId() {
                    return addressId;
                }

                public void setAddressId(int addressId) {
                    this.addressId = addressId;
                }

                public int getScheduleId() {
                    return scheduleId;
                }

                public void setScheduleId(int scheduleId) {
                    this.scheduleId = scheduleId;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getProfileImageURL() {
                    return profileImageURL;
                }

                public void setProfileImageURL(String profileImageURL) {
                    this.profileImageURL = profileImageURL;
                }

                public int getDrivingMode() {
                    return drivingMode;
                }

                public void setDrivingMode(int drivingMode) {
                    this.drivingMode = drivingMode;
                }

                public int getScheduleStatus() {
                    return scheduleStatus;
                }

                public void setScheduleStatus(int scheduleStatus) {
                    this.scheduleStatus = scheduleStatus;
                }

                public int getScheduleType() {
                    return scheduleType;
                }

                public void setScheduleType(int scheduleType) {
                    this.scheduleType = scheduleType;
                }

                public String getStartingTime() {
                    return startingTime;
                }

                public void setStartingTime(String startingTime) {
                    this.startingTime = startingTime;
                }

                public int getOverlapPercentage() {
                    return overlapPercentage;
                }

                public void setOverlapPercentage(int overlapPercentage) {
                    this.overlapPercentage = overlapPercentage;
                }

                public double getOverlapMiles() {
                    return overlapMiles;
                }

                public void setOverlapMiles(double overlapMiles) {
                    this.overlapMiles = overlapMiles;
                }

                public int getExtraDrive() {
                    return extraDrive;
                }

                public void setExtraDrive(int extraDrive) {
                    this.extraDrive = extraDrive;
                }

                public int getOriginDuration() {
                    return originDuration;
                }

                public void setOriginDuration(int originDuration) {
                    this.originDuration = originDuration;
                }

                public int getDestinationDuration() {
                    return destinationDuration;
                }

                public void setDestinationDuration(int destinationDuration) {
                    this.destinationDuration = destinationDuration;
                }

                public boolean isSharedWithMe() {
                    return sharedWithMe;
                }

                public void setSharedWithMe(boolean sharedWithMe) {
                    this.sharedWithMe = sharedWithMe;
                }

                public boolean isStartingRideStarted() {
                    return startingRideStarted;
                }

                public void setStartingRideStarted(boolean startingRideStarted) {
                    this.startingRideStarted = startingRideStarted;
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

                public VehicleDetails getVehicleDetails() {
                    return vehicleDetails;
                }

                public void setVehicleDetails(VehicleDetails vehicleDetails) {
                    this.vehicleDetails = vehicleDetails;
                }

                /**
                 * A separate type from CirclesModel.VehicleDetails and
                 * CustomerProfileModel.VehicleDetails, so values cannot be assigned across them
                 * even where their fields match.
                 */
                public class VehicleDetails {

                    @SerializedName("VehicleMake")
                    private String vehicleMake;

                    @SerializedName("VehicleModel")
                    private String vehicleModel;

                    /**
                     * The field keeps the is prefix while the setter drops it; Gson reads by the
                     * annotation, so the key stays IsFourWheeler.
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
        }
    }
}
