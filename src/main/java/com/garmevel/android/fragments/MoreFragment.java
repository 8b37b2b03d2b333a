/*
 * Lists the account and app options under the More tab of HomeScreenActivity and turns a tap on a
 * row into the screen for that row. onCreateView binds MoreAdapter to the list, onResume resets
 * the shared home toolbar each time the tab returns, and onItemClick maps the tapped position to
 * an Intent. Buying miles is the only row started for a result, and onActivityResult writes the
 * returned balance into the cached miles JSON. Signing out clears the stored account and restarts
 * the app at the walkthrough.
 */
package com.garmevel.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garmevel.android.R;
import com.garmevel.android.activities.AddProfileActivity;
import com.garmevel.android.activities.AvailableSharingActivity;
import com.garmevel.android.activities.BuyMilesActivity;
import com.garmevel.android.activities.CommonWebview;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.PastRidesActivity;
import com.garmevel.android.activities.QuickTourActivity;
import com.garmevel.android.activities.RazorPayPaymentMethodActivity;
import com.garmevel.android.activities.RouteListActivity;
import com.garmevel.android.activities.StripePaymentMethodActivity;
import com.garmevel.android.activities.UpcomingRidesActivity;
import com.garmevel.android.activities.WalkThroughActivity;
import com.garmevel.android.adapters.MoreAdapter;
import com.garmevel.android.utilities.SharedPreferenceManager;

/**
 * More tab: a list of R.array.more_items, each opening its screen. The positions below follow the
 * order of that array.
 */
public class MoreFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Row positions compared against the position passed to onItemClick. A position with no
     * matching case, such as one past SIGN_OUT, falls through the switch and does nothing.
     */
    private static final int MY_PROFILE = 0;
    private static final int MY_ROUTES = 1;
    private static final int UPCOMING_RIDES = 2;
    private static final int PAST_RIDES = 3;
    private static final int AVAILABLE_SHARING = 4;
    private static final int BUY_MILES = 5;
    private static final int PAYMENT_METHOD = 6;
    private static final int QUICK_TOUR = 7;
    private static final int TERMS_AND_CONDITIONS = 8;
    private static final int PRIVACY_POLICY = 9;
    private static final int SIGN_OUT = 10;

    /**
     * Matched in onActivityResult. Only the Buy Miles row uses startActivityForResult, so results
     * from the other screens are never acted on.
     */
    private static final int BUY_MILES_REQUEST_CODE = 1;

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_more, container, false);

        // Kept for the click handlers and onActivityResult, which build their Intents and
        // SharedPreferenceManager instances from it.
        mContext = getActivity();

        ListView lvMore = (ListView) rootView.findViewById(R.id.lvMore);
        lvMore.setAdapter(new MoreAdapter(mContext));
        lvMore.setOnItemClickListener(this);

        return rootView;
    }

    /**
     * Runs every time the tab comes back, so the shared toolbar shows this tab's title and the
     * add-route view is hidden again after another tab changed them. Both casts require
     * HomeScreenActivity as the host; any other host throws ClassCastException.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeScreenActivity) getActivity()).setToolbar(R.string.more, false, -1, -1, this);
        ((HomeScreenActivity) getActivity()).hideAddRouteView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Used only by the rows that add an extra; the other rows pass a fresh Intent directly.
        Intent intent;
        switch (position) {
            case MY_PROFILE:
                // Any non-empty "fromScreen" opens the profile for update.
                intent = new Intent(mContext, AddProfileActivity.class);
                intent.putExtra("fromScreen", "More");
                startActivity(intent);
                break;

            case MY_ROUTES:
                startActivity(new Intent(mContext, RouteListActivity.class));
                break;

            case UPCOMING_RIDES:
                startActivity(new Intent(mContext, UpcomingRidesActivity.class));
                break;

            case PAST_RIDES:
                startActivity(new Intent(mContext, PastRidesActivity.class));
                break;

            case AVAILABLE_SHARING:
                startActivity(new Intent(mContext, AvailableSharingActivity.class));
                break;

            case BUY_MILES:
                // Started for a result so that onActivityResult can copy the purchased balance
                // into the cached miles.
                startActivityForResult(new Intent(mContext, BuyMilesActivity.class), BUY_MILES_REQUEST_CODE);
                break;

            case PAYMENT_METHOD:
                // Stripe for US numbers, the bank account for payouts elsewhere.
                if (new SharedPreferenceManager(mContext).isUSANumber()) {
                    startActivity(new Intent(mContext, StripePaymentMethodActivity.class));
                } else {
                    startActivity(new Intent(mContext, RazorPayPaymentMethodActivity.class));
                }
                break;

            case QUICK_TOUR:
                // "More" gives the tour a back arrow instead of the Skip to adding a route.
                intent = new Intent(mContext, QuickTourActivity.class);
                intent.putExtra("fromScreen", "More");
                startActivity(intent);
                break;

            case TERMS_AND_CONDITIONS:
                openWebPage(R.string.terms_and_condition, "https://www.rideshare.example/terms.html");
                break;

            case PRIVACY_POLICY:
                openWebPage(R.string.privacy_policy, "https://www.rideshare.example/privacy.html");
                break;

            case SIGN_OUT:
                signOut();
                break;
        }
    }

    /**
     * The same pages the profile screen links to.
     */
    private void openWebPage(int titleResId, String url) {
        // The title is resolved here from its string resource, so the extra carries text rather
        // than a resource id.
        Intent intent = new Intent(mContext, CommonWebview.class);
        intent.putExtra("title", getString(titleResId));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Clears the stored account (the push token stays) and starts again at the walkthrough, with
     * nothing left to go back to.
     */
    private void signOut() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);
        // The flag must be read before clearSharedPreference below wipes it. Only a Facebook
        // account needs the SDK logout, and the SDK is initialised first in case nothing in this
        // process has started it yet.
        if (sharedPreferenceManager.getBooleanValue("isFBUSer")) {
            FacebookSdk.sdkInitialize(mContext.getApplicationContext());
            LoginManager.getInstance().logOut();
        }
        // After this call the account values are gone, including the isFBUSer flag read above, so
        // the order of these two steps matters.
        sharedPreferenceManager.clearSharedPreference();

        Intent intent = new Intent(mContext, WalkThroughActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK, and the pair empties the current
        // task before WalkThroughActivity starts.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * BuyMilesActivity returns the new balance; the cached miles are brought up to it so the next
     * visit shows it before the dashboard is loaded again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled purchase or a missing result Intent leaves the cache untouched.
        if (requestCode == BUY_MILES_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(mContext);
            // The stored JSON is edited as a generic JsonObject, so every other field of
            // milesInfoModel survives the rewrite. When fromJson yields null, as it does for a
            // null string, nothing is written.
            JsonObject milesInfo = new Gson().fromJson(sharedPreferenceManager.getStringValue("milesInfoModel"), JsonObject.class);
            if (milesInfo != null) {
                // When the extra is absent, the default 0 is stored. For example, an OK result
                // carrying availableMiles 120.5 rewrites the cache with "AvailableMiles":120.5.
                milesInfo.addProperty("AvailableMiles", data.getFloatExtra("availableMiles", 0));
                sharedPreferenceManager.setStringValue("milesInfoModel", milesInfo.toString());
            }
        }
    }
}
