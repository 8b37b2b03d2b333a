/*
 * Helpers every screen inherits. One closes the soft keyboard for whichever view has focus. The
 * other rebuilds the locale from the country kept by SharedPreferenceManager.
 */
package com.garmevel.android.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garmevel.android.utilities.SharedPreferenceManager;

import java.util.Locale;

/**
 * Base of the app's screens.
 */
public class CommonActivity extends AppCompatActivity {

    /**
     * Does nothing when no view has focus.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            // The focused view's window token tells the input method which window's keyboard to
            // close.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the default locale and the resources' locale to the stored country, keeping the
     * language, so phone numbers are formatted for that country.
     */
    public void changeLocale() {
        String country = new SharedPreferenceManager(this).getCountry();
        // Example: device language en and stored country IN give the locale en_IN.
        Locale locale = new Locale(Locale.getDefault().getLanguage(), country);
        Locale.setDefault(locale);
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(locale);
        // Both the process default and this activity's resources are changed, since formatting
        // code may read either one.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
