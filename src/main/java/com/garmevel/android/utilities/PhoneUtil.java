/*
 * Looks up entries in a typed-array resource whose rows are text arrays, and reads the country
 * from the default locale or the SIM. Element 0 of a row is what code arguments are matched
 * against, and element 2 is compared with the locale country. Element 1 appears only in the full
 * display list. Each lookup obtains the array again from the context's resources, so no row data
 * is held between calls. The static length check needs no context.
 */
package com.garmevel.android.utilities;

import android.content.Context;
import android.content.res.TypedArray;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.garmevel.android.R;

import java.util.ArrayList;
import java.util.Locale;

public class PhoneUtil {

    /**
     * Used for system services and resources; set once by the constructor.
     */
    private Context mContext;

    public PhoneUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Locale.getCountry gives the two-letter country of the default locale, or an empty string
     * when the locale has none.
     */
    public String getCountryCodeFromLocale() {

        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country;
    }

    /**
     * Null when the context gives no telephony service; otherwise the SIM provider's country as
     * reported by TelephonyManager.
     */
    public String getCountryISOFromNetwork() {

        TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            return manager.getSimCountryIso();
        } else
            return null;
    }

    /**
     * Element 0 of the row at position; for example getCountryCode(0) reads the first row.
     */
    public String getCountryCode(int position) {

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);
        return arr.getTextArray(position)[0].toString();
    }

    /**
     * Element 2 of the row at position; SharedPreferenceManager calls this with 0 as its fallback
     * country.
     */
    public String getCountry(int position) {

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);
        return arr.getTextArray(position)[2].toString();
    }

    /**
     * Builds "element2 element0"; a row {a, b, c} gives "c a".
     */
    public String getCountryCodeAndName(int position) {

        StringBuffer countryCodeName = new StringBuffer();

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);
        CharSequence[] countryCodeSeq = arr.getTextArray(position);

        countryCodeName.append(countryCodeSeq[2]).append(" ").append(countryCodeSeq[0]);

        return countryCodeName.toString();
    }

    /**
     * Linear scan, case-insensitive on element 0, with the first matching row winning. The result
     * has the same "element2 element0" form as the positional overload, and is null when no row
     * matches.
     */
    public String getCountryCodeAndName(String countryCode) {

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);

        for (int i = 0; i < arr.length(); i++) {

            CharSequence[] countryCodeSeq = arr.getTextArray(i);

            if (String.valueOf(countryCodeSeq[0]).equalsIgnoreCase(countryCode)) {

                StringBuffer countryCodeName = new StringBuffer();

                countryCodeName.append(countryCodeSeq[2])
                        .append(" ")
                        .append(countryCodeSeq[0]);

                return countryCodeName.toString();
            }
        }

        return null;
    }

    /**
     * Unlike the lookup above, a null or empty code and a code with no match both return "US"
     * rather than null.
     */
    public String getCountry(String countryCode) {

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);
        if (!TextUtils.isEmpty(countryCode)) {
            for (int i = 0; i < arr.length(); i++) {

                CharSequence[] countryCodeSeq = arr.getTextArray(i);

                if (String.valueOf(countryCodeSeq[0]).equalsIgnoreCase(countryCode)) {
                    return countryCodeSeq[2].toString();
                }
            }
        }

        return "US";
    }

    /**
     * Compares element 2 of each row, ignoring case, with the locale country. The locale is
     * re-read on every iteration. The result is null when no row matches.
     */
    public String getCountryNameAndCodeBasedOnLocale() {

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);

        for (int i = 0; i < arr.length(); i++) {

            CharSequence[] countryCodeSeq = arr.getTextArray(i);

            if (String.valueOf(countryCodeSeq[2]).equalsIgnoreCase(getCountryCodeFromLocale())) {

                StringBuffer countryCodeName = new StringBuffer();

                countryCodeName.append(countryCodeSeq[2])
                        .append(" ")
                        .append(countryCodeSeq[0]);

                return countryCodeName.toString();
            }
        }

        return null;
    }

    /**
     * One entry per row, in resource order, formatted "e1 ( e2 e0 )"; a row {x, y, z} gives "y ( z
     * x )".
     */
    public ArrayList getCountryNameAndCode() {

        ArrayList<String> countryList = new ArrayList<>();

        TypedArray arr = mContext.getResources().obtainTypedArray(R.array.india_us);

        for (int i = 0; i < arr.length(); i++) {

            CharSequence[] countryCodeSeq = arr.getTextArray(i);

            StringBuffer countryCodeName = new StringBuffer();

            countryCodeName.append(countryCodeSeq[1])
                    .append(" ( ")
                    .append(countryCodeSeq[2])
                    .append(" ")
                    .append(countryCodeSeq[0])
                    .append(" )");

            countryList.add(countryCodeName.toString());
        }

        return countryList;
    }

    /**
     * Counts every character, not just digits, so only lengths 10 to 14 pass. For example, length
     * 10 is true and length 15 is false. Null or empty input is false.
     */
    public static boolean isValidPhoneNumber(CharSequence mobileNumber) {

        if (!TextUtils.isEmpty(mobileNumber)) {

            if ((mobileNumber.length() < 10 || mobileNumber.length() >= 15)) {

                return false;

            } else {

                return true;
            }

        } else {

            return false;
        }

    }
}
