/*
 * Turns a numeric string or a double into text with exactly two decimal places, using
 * String.format with the default locale or a 0.00 DecimalFormat.
 */
package com.garmevel.android.utilities;

import java.text.DecimalFormat;

/**
 * Formats numbers with two decimals.
 */
public class DecimalFormattedString {

    public static String getTwoDecimalFormattedString(String value) {
        return String.format("%.2f", Double.valueOf(value));
    }
    public static String getDecimalFormatted(double value) {
        DecimalFormat newFormat = new DecimalFormat("0.00");
        return newFormat.format(value);
    }
}
