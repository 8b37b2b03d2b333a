/*
 * Wraps a SharedPreferences file with typed getters and setters, Gson-backed object storage, and
 * named accessors for account, country, name and push-token keys. Every write goes through apply.
 * Country lookups fall back to PhoneUtil's first resource row when nothing is stored. The customer
 * and address ids depend on a Gson-stored login model under "userLoginModel".
 */
package com.garmevel.android.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.garmevel.android.models.LoginModel;

/**
 * Shared preferences are key-value pairs used to hold the configuration details of an application.
 * Every android apps have default shared preference storage on local device.
 */

public class SharedPreferenceManager {

    private static final String SHARED_PREF_NAME = "garmevel";

    private Context context;

    private SharedPreferences mSharedPreference;

    public SharedPreferenceManager(Context context) {

        this.context = context;
        // Private mode, so only this app can read the file.
        mSharedPreference = this.context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferenceManager(Context context, String sharedPrefName) {

        this.context = context;
        // Lets callers keep data in a separate file; the other methods act on whichever file was
        // opened here.
        mSharedPreference = this.context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
    }

    /**
     * apply updates memory at once and writes to disk in the background, so a following read
     * already sees the value.
     */
    public void setStringValue(String key, String value) {
        mSharedPreference.edit().putString(key, value).apply();
    }

    /**
     * Null when the key is absent.
     */
    public String getStringValue(String key) throws NullPointerException {
        return mSharedPreference.getString(key, null);
    }

    public void setIntValue(String key, int value) {
        mSharedPreference.edit().putInt(key, value).apply();
    }

    public int getIntValue(String key) {
        // Absent keys read as 0, which cannot be told apart from a stored 0.
        return mSharedPreference.getInt(key, 0);
    }

    public void setBooleanValue(String key, boolean value) {
        mSharedPreference.edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanValue(String key) {
        return mSharedPreference.getBoolean(key, false);
    }

    /**
     * Reads the push token and popup flag before clearing and writes them back after, so they
     * survive a logout-style wipe. "hasSentPushNotificationToken" is not kept and reads false
     * afterwards. If the token was absent, putString with null removes the key again.
     */
    public void clearSharedPreference() {

        String pushToken = getStringValue("pushNotificationToken");
        boolean shownNotificationPopUp = getBooleanValue("hasShownNotificationPopUp");

        mSharedPreference.edit().clear().apply();

        setStringValue("pushNotificationToken", pushToken);
        setBooleanValue("hasShownNotificationPopUp", shownNotificationPopUp);
    }

    /**
     * Stores the Gson JSON of the object as a plain string under the key.
     */
    public void putObject(String objectKey, Object objectValue) {

        Gson gson = new Gson();
        String objectJson = gson.toJson(objectValue);
        setStringValue(objectKey, objectJson);
    }

    /**
     * An absent key gives a null JSON string, which Gson turns into null. Parse errors are printed
     * and also yield null.
     */
    public <T> T getObject(String objectKey, Class<T> myType) {

        String objectJson = getStringValue(objectKey);

        try {
            Gson gson = new Gson();
            return gson.fromJson(objectJson, myType);

        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    public void setLongValue(String key, long value) {
        mSharedPreference.edit().putLong(key, value).apply();
    }

    public long getLongValue(String key) {
        return mSharedPreference.getLong(key, 0);
    }

    public int getCustomerId() {

        LoginModel loginModel = getObject("userLoginModel", LoginModel.class);

        // 0 when no login model is stored or it fails to parse.
        return loginModel != null ? loginModel.getCustomerId() : 0;
    }

    /**
     * The id of the user's selected route address; 0 when no login model is stored.
     */
    public int getUserAddressId() {

        LoginModel loginModel = getObject("userLoginModel", LoginModel.class);
        // The long id is narrowed to int; a stored value beyond int range wraps.
        return loginModel != null ? (int) getLongValue("selectedAddressId") : 0;
    }

    public void removeKey(String key) {
        mSharedPreference.edit().remove(key).apply();
    }

    public void saveMobileNumber(@NonNull String phoneNumber) {
        setStringValue("userPhone", phoneNumber);
    }

    public void saveCountryCode(@NonNull String countryCode) {
        setStringValue("countryCode", countryCode);
    }

    public void saveCountry(@NonNull String country) {
        setStringValue("country", country);
    }

    @NonNull
    public String getCountryCode() {

        return getStringValue("countryCode");
    }

    public boolean isUSANumber() {

        // With no stored country, falls back to element 2 of the first PhoneUtil resource row; the
        // comparison ignores case.
        String country = getStringValue("country");

        if (country == null) {
            country = new PhoneUtil(context).getCountry(0);
        }

        return country.equalsIgnoreCase("US");
    }

    public String getCountry() {

        String country = getStringValue("country");

        if (country == null) {
            country = new PhoneUtil(context).getCountry(0);
        }

        return country;
    }

    public String getFullName() {

        return getStringValue("fullName");
    }

    /**
     * Joins with a space only after a non-empty first name. ("A", null) gives "A " and (null, "B")
     * gives "B". Two empties store "".
     */
    public void setFullName(String firstName, String lastName) {

        StringBuilder name = new StringBuilder();

        if (!TextUtils.isEmpty(firstName)) {

            name.append(firstName);
            name.append(" ");
        }

        if (!TextUtils.isEmpty(lastName)) {
            name.append(lastName);
        }

        setStringValue("fullName", name.toString());
    }


    public void setAccountStatus(int accountStatus) {

        setIntValue("bankAccountStatus", accountStatus);
    }

    public boolean isAccountVerified() {

        // True only for status 1. An unset status reads 0, which is REGISTRATION_IN_PROCESS.
        return getBankAccountStatus() == RazorPayStatusUtils.REGISTERED;
    }

    public int getBankAccountStatus() {
        return getIntValue("bankAccountStatus");
    }

    public String getPushNotificationToken() {
        return getStringValue("pushNotificationToken");
    }

    public void setPushNotificationToken(String token) {
        setStringValue("pushNotificationToken", token);
    }

    public boolean hasSentPushNotificationToken(){
        return getBooleanValue("hasSentPushNotificationToken");
    }

    public void setSentPushNotificationToken(boolean flag){
        setBooleanValue("hasSentPushNotificationToken", flag);
    }
}
