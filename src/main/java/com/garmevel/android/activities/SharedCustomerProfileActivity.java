/*
 * Displays another customer's profile for a shared route and lets the signed-in customer call
 * them, message them or rate them. onCreate reads the intent extras into fields, binds the views,
 * then posts a JSON request whose body is built from those fields. The parsed CustomerProfileModel
 * is kept in a field and written to the views by setProfileData. The phone number, country code
 * and rating data exist only after that response, so the call and message actions show a toast
 * until then and the rating popup cannot open. A submitted rating first updates the shown average
 * locally and is then sent to the server in a second request.
 */
package com.garmevel.android.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.CustomerProfileModel;
import com.garmevel.android.models.RatingModel;
import com.garmevel.android.utilities.ImageUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.json.JSONObject;

public class SharedCustomerProfileActivity extends CommonActivity implements View.OnClickListener, View.OnTouchListener {

    private final String TAG = getClass().getName();

    private CustomerProfileModel customerProfileModel;

    /**
     * The signed-in customer's id, read from SharedPreferenceManager rather than from the extras;
     * it is sent as CustomerId in the profile request and as RatedByCustomer in the rating
     * request.
     */
    private int customerId;
    private String date;

    /**
     * Ids taken from the intent extras; Bundle.getLong gives 0 for a missing key, and all three
     * stay 0 when there are no extras at all.
     */
    private long customerAddressId;
    private long sharedCustomerAddressId;
    private long sharedCustomerId;

    /**
     * Filled only from the profile response, so they are null until it arrives; the click handler
     * checks phoneNumber before dialing or messaging.
     */
    private String phoneNumber;
    private String countryCode;
    private String userName;
    private String routeName;
    private String fromScreen = "";

    //UI Fields
    private TextView tvUserName;
    private TextView tvCall;

    private RelativeLayout rlCall;

    private TextView tvMessage;

    private RelativeLayout rlMessage;

    private TextView tvRouteName;

    private TextView tvExtraMiles;
    private TextView tvOverlapStatus;
    private TextView tvOverlapValue;
    private TextView tvStartingAddress;
    private TextView tvEndingAddress;
    private TextView tvVehicleNumber;
    private RatingBar ratingsBar;
    private ImageView ivProfilePic;
    private ImageView ivVehiclePic;

    private TextView tvVehicleInfo;
    private TextView tvOrgAndOccupation;

    /**
     * Holds the most recently shown rating popup so dismissPopupWindow can close it; a new
     * instance replaces it each time the popup opens.
     */
    private PopupWindow popupWindow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);

        // Must run first: initializeViews writes routeName to a view, and getUserDashboardData
        // builds its request body from the ids read here.
        getDataFromArguments();

        initializeViews();

        // Started after the views are bound, because the response handler writes straight into
        // them.
        getUserDashboardData();
    }


    // Initialize all views and set listeners
    private void initializeViews() {
        setToolbar();

        ivProfilePic = findViewById(R.id.ivProfilePic);
        ivVehiclePic = findViewById(R.id.ivVehiclePic);

        tvUserName = findViewById(R.id.tvUserName);

        tvCall = findViewById(R.id.tvCall);
        tvCall.setCompoundDrawablePadding(10);

        rlCall = findViewById(R.id.rlCall);
        rlCall.setOnClickListener(this);

        tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setCompoundDrawablePadding(10);

        rlMessage = findViewById(R.id.rlMessage);
        rlMessage.setOnClickListener(this);

        tvRouteName = findViewById(R.id.tvRouteName);
        // routeName comes from the extras, so it shows before the profile loads; setProfileData
        // sets it again later.
        tvRouteName.setText(routeName);

        tvExtraMiles = findViewById(R.id.tvExtraMiles);

        tvOverlapStatus = findViewById(R.id.tvOverlapStatus);
        tvOverlapValue = findViewById(R.id.tvOverlapValue);

        tvStartingAddress = findViewById(R.id.tvStartingAddress);
        tvEndingAddress = findViewById(R.id.tvEndingAddress);

        ratingsBar = findViewById(R.id.ratingsBar);
        // Touches on the main rating bar go to onTouch, which opens the rating popup on finger-up
        // once the profile has loaded.
        ratingsBar.setOnTouchListener(this);

        tvVehicleInfo = findViewById(R.id.tvVehicleInfo);
        tvVehicleNumber = findViewById(R.id.tvVehicleNumber);
        tvOrgAndOccupation = findViewById(R.id.tvOrgAndOccupation);
    }

    private void setToolbar() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            TextView tvTitle = findViewById(R.id.tvTitle);
            tvTitle.setText(R.string.profile);

            mToolbar.setNavigationIcon(R.drawable.ic_action_back);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        // Both right-hand toolbar items are hidden whether or not a toolbar was found.
        findViewById(R.id.ivRight).setVisibility(View.GONE);
        findViewById(R.id.tvRight).setVisibility(View.GONE);
    }

    //Get the data received from arguments
    private void getDataFromArguments() {
        Bundle arguments = getIntent().getExtras();
        // Without extras nothing is read, including customerId from preferences, so every id in
        // the request body stays 0.
        if (arguments != null) {
            customerAddressId = arguments.getLong("customerAddressId");
            sharedCustomerAddressId = arguments.getLong("sharedCustomerAddressId");
            sharedCustomerId = arguments.getLong("sharedCustomerId");
            date = arguments.getString("date");
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            customerId = sharedPreferenceManager.getCustomerId();
            userName = arguments.getString("userName");
            routeName = arguments.getString("routeName");
            fromScreen = arguments.getString("fromScreen");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlCall:
                // phoneNumber is null until the profile loads, or empty if the response has none;
                // either case shows the same toast as the message action below.
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                } else {
                    callUser();
                }
                break;

            case R.id.rlMessage:
                if (TextUtils.isEmpty(phoneNumber)) {
                    Toast.makeText(this, getString(R.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                } else {
                    goToMessagingScreen();
                }
                break;
        }
    }

    // Call the user on the contact number provided by the user
    private void callUser() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // The number is plain concatenation of the two response fields, e.g. country code "+1"
            // and number "5551234567" give "tel:+15551234567"; ACTION_DIAL opens a dialer with the
            // number filled in rather than placing the call.
            callIntent.setData(Uri.parse("tel:"+ countryCode + phoneNumber));
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application found to handle call feature", Toast.LENGTH_SHORT).show();
        }
    }

    //Go to the message screen
    private void goToMessagingScreen() {
        Intent intent = new Intent(this, CustomerMessageActivity.class);
        // Sent as an int extra, so the message screen must read it as an int; the cast keeps only
        // the low 32 bits of the long id.
        intent.putExtra("sharedCustomerId", (int) sharedCustomerId);
        startActivity(intent);
    }


    /**
     * Builds a full-screen popup where the user picks their own rating; it reads
     * customerProfileModel without a null check, so callers must open it only after the profile
     * has loaded, as onTouch does.
     */
    private void showRatingPopUp() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup root is passed only for layout parameters; attachToRoot is false so the view
        // is not added to the activity's hierarchy.
        View layout = inflater.inflate(R.layout.rating_popup, (ViewGroup) findViewById(R.id.popupWindow), false);
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

        ImageButton btnCancel = layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dismissPopupWindow();
            }
        });

		DisplayImageOptions displayImageOptions = ImageUtil.getImageOptions();

		ImageView profilePic = layout.findViewById(R.id.profilePic);
		ImageLoader.getInstance().displayImage(customerProfileModel.getProfileImageURL(), profilePic, displayImageOptions, null);

        TextView tvRatingValue = layout.findViewById(R.id.tvRatingValue);
        TextView tvUserName =  layout.findViewById(R.id.tvUserName);
        tvUserName.setText(String.valueOf(userName));

        final RatingBar myRatingsBar = layout.findViewById(R.id.ratingsBar);

		// Captured by the Done listener below; when it is null the popup starts at 0 stars and
		// setAverageRating does nothing.
		final RatingModel ratingModel = customerProfileModel.getOverallRating();
		if (ratingModel != null) {
			tvRatingValue.setText(String.valueOf(ratingModel.getRatingGivenByMe()));
			// The popup is prefilled with the user's own earlier rating, not the average shown on
			// the main bar.
			myRatingsBar.setRating(customerProfileModel.getOverallRating().getRatingGivenByMe());
		}

        myRatingsBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Keeps the number label in step with the stars as the user drags.
                tvRatingValue.setText(String.valueOf(rating));
            }
        });

        Button btnDone = layout.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main bar is first set to the chosen rating, then setAverageRating overwrites
                // it with the recomputed average; when no rating model exists, the main bar keeps
                // the user's own rating.
                float yourRating = myRatingsBar.getRating();
                // A rating of 0 is rejected with a toast, and the popup stays open so the user can
                // choose again.
                if (yourRating > 0) {
                    //Set the rating on ratingBar
                    ratingsBar.setRating(yourRating);
                    //Dismiss dialog on done
                    dismissPopupWindow();
                    //Set the average rating with given rating
                    setAverageRating(ratingModel, yourRating);
                    //Send rating to web service
                    rateUser(yourRating);
                } else {
                    if (SharedCustomerProfileActivity.this != null)
                        Toast.makeText(SharedCustomerProfileActivity.this, getString(R.string.toast_please_provide_rating), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Lets callers dismiss unconditionally, even before any popup was created or after it was
     * already closed.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    //Listen to ratingBar touch events
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only when the popup was opened, which consumes the touch; before the
        // profile loads it returns false, so the RatingBar handles the touch itself.
        switch (v.getId()) {
            case R.id.ratingsBar:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (customerProfileModel != null) {
                            showRatingPopUp();
                            return true;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    //Get the user profile data from web service
	private void getUserDashboardData() {
		// Shows a progress dialog with the given message while the profile request runs.
		WebService webService = new WebService(SharedCustomerProfileActivity.this);
		webService.setShowErrMsg(true);
		webService.setProgressDialog(R.string.getting_user_details);
		webService.setUrl("https://api.carpool.example/M2SCirclesInfoService.svc/GetConfirmedCustomerDetails");
		webService.setHeader(getHeader());
		webService.JSONRequest(new ApiResponseInterface() {
			@Override
			public void onResponse(String response) {
				LogUtils.LOGD(TAG, response);
				Gson gson = new Gson();
				// Each response replaces the whole model, including its rating data;
				// setProfileData checks the result for null before using it.
				customerProfileModel = gson.fromJson(response, CustomerProfileModel.class);
				setProfileData();
			}

			@Override
			public void onError(VolleyError error) {
			}
		}, getJsonBody(), WebService.JSON_OBJECT_REQUEST);
	}

    // Get header for webservice
    private HashMap<String, String> getHeader() {
        HashMap<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");
        header.put("Content-Type", "application/json; charset=utf-8");
        return header;
    }

	// Get payload for GetConfirmedCustomerDetails api
	private JSONObject getJsonBody() {
		// The four ids are always sent, 0 for any missing extra, while Date is added only when the
		// extra was non-empty.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CustomerId", customerId);
			jsonObject.put("SharedCustomerId", sharedCustomerId);
			jsonObject.put("SharedCustomerAddressId", sharedCustomerAddressId);
			jsonObject.put("CustomerAddressId", customerAddressId);
			if (!TextUtils.isEmpty(date)) {
				jsonObject.put("Date", date);
			}
			LogUtils.LOGD(TAG, jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

    // Set received profile data to screen views
    private void setProfileData() {
        // Fills every profile view from the model; fields missing from the response fall back to
        // "N/A" text or a hidden view as handled case by case below.
        if (customerProfileModel != null) {
	        DisplayImageOptions displayImageOptions = ImageUtil.getImageOptions();
	        ImageLoader.getInstance().displayImage(customerProfileModel.getProfileImageURL(), ivProfilePic, displayImageOptions, null);

            CustomerProfileModel.VehicleDetails vehicleDetails = customerProfileModel.getVehicleDetails();

	        // A missing vehicle record is treated like a four-wheeler when choosing the
	        // placeholder image options.
	        DisplayImageOptions vehicleImageOptions = ImageUtil.getVehicleImageOptions(vehicleDetails == null || vehicleDetails.isFourWheeler());
	        ImageLoader.getInstance().displayImage(customerProfileModel.getVehicleImageURL(), ivVehiclePic, vehicleImageOptions, null);

            tvUserName.setText(userName);

            String occupation = customerProfileModel.getOccupation();
            String organization = customerProfileModel.getOrganization();

            // Joins the two parts with a comma only when both exist, e.g. "Nurse" and "General
            // Hospital" give "Nurse, General Hospital", only the organization gives "General
            // Hospital", and neither gives "" and hides the view.
            StringBuilder builder = new StringBuilder();
            boolean isOccupationAdded = false;

            if (!TextUtils.isEmpty(occupation)) {
                builder.append(occupation);
                isOccupationAdded = true;
            }

            if (!TextUtils.isEmpty(organization)) {
                if (isOccupationAdded) {
                    builder.append(", ");
                }
                builder.append(organization);
            }

            tvOrgAndOccupation.setText(builder.toString());
            tvOrgAndOccupation.setVisibility(TextUtils.isEmpty(builder.toString()) ? View.GONE : View.VISIBLE);

            tvExtraMiles.setText(String.valueOf(customerProfileModel.getExtraDrive()));

            // Overlap miles are cut to two decimals first, e.g. 3.456 becomes "3.46", then placed
            // with the percentage into the overlap_value format string.
            tvOverlapValue.setText(String.format(getString(R.string.overlap_value), getDecimalFormatted(customerProfileModel.getOverlapMiles()), customerProfileModel.getOverlapPercentage()));
            tvOverlapStatus.setText(customerProfileModel.getOverlapStatus());

            // Make and model are shown only when a make exists; otherwise the make line is hidden
            // and the number line shows "N/A".
            if (vehicleDetails != null && !TextUtils.isEmpty(vehicleDetails.getVehicleMake())) {
                tvVehicleInfo.setVisibility(View.VISIBLE);
                tvVehicleInfo.setText(String.format(getString(R.string.comma_separated_2_text), vehicleDetails.getVehicleMake(), vehicleDetails.getVehicleModel()));
                tvVehicleNumber.setText(String.format(getString(R.string.vehicle_number_type_value), vehicleDetails.getVehicleRegNumber()));
            } else {
                tvVehicleInfo.setVisibility(View.GONE);
                tvVehicleNumber.setText(getString(R.string.na));
            }

            CustomerProfileModel.Address originAddress = customerProfileModel.getOriginAddress();
            StringBuilder originAddressBuilder = new StringBuilder();
            if (originAddress != null) {
                if (!TextUtils.isEmpty(originAddress.getAptNum())) {
                    originAddressBuilder.append(originAddress.getAptNum()).append(", ");
                }
                originAddressBuilder.append(originAddress.getAddressLine1());
                if (!TextUtils.isEmpty(originAddress.getAddressLine2())) {
                    originAddressBuilder.append("\n").append(originAddress.getAddressLine2());
                }
                originAddressBuilder.append("\n").append(originAddress.getCity()).append(", ").append(originAddress.getState()).append(", ");
                if (!TextUtils.isEmpty(originAddress.getCountry())) {
                    originAddressBuilder.append(originAddress.getCountry()).append(", ");
                }
                originAddressBuilder.append(originAddress.getZipcode());
                tvStartingAddress.setText(originAddressBuilder.toString());
            } else {
                tvStartingAddress.setText(getString(R.string.na));
            }

            // Built the same way as the origin address above.
            CustomerProfileModel.Address destinationAddress = customerProfileModel.getDestinationAddress();
            StringBuilder destinationAddressBuilder = new StringBuilder();
            if (destinationAddress != null) {
                if (!TextUtils.isEmpty(destinationAddress.getAptNum())) {
                    destinationAddressBuilder.append(destinationAddress.getAptNum()).append(", ");
                }
                destinationAddressBuilder.append(destinationAddress.getAddressLine1());
                if (!TextUtils.isEmpty(destinationAddress.getAddressLine2())) {
                    destinationAddressBuilder.append("\n").append(destinationAddress.getAddressLine2());
                }
                destinationAddressBuilder.append("\n").append(destinationAddress.getCity()).append(", ").append(destinationAddress.getState()).append(", ");
                if (!TextUtils.isEmpty(destinationAddress.getCountry()))
                    destinationAddressBuilder.append(destinationAddress.getCountry()).append(", ");

                destinationAddressBuilder.append(destinationAddress.getZipcode());
                tvEndingAddress.setText(destinationAddressBuilder.toString());
            } else {
                tvEndingAddress.setText(getString(R.string.na));
            }

            // From here on the call and message actions work, because the click handler checks
            // this field.
            phoneNumber = customerProfileModel.getPhoneNumber();
			countryCode = customerProfileModel.getCountryCode();
			tvRouteName.setText(routeName);

            // The main bar shows the average over all raters; the popup shows only the current
            // user's own rating.
            RatingModel ratingModel = customerProfileModel.getOverallRating();
            if (ratingModel != null) {
                float avgRating = ratingModel.getAverageRating();
                ratingsBar.setRating(avgRating);
            }
        }
    }


    //Update the rating to web service
    private void rateUser(float yourRating) {
        // No progress dialog is set here, and the response is only logged; the new average has
        // already been shown by setAverageRating.
        WebService webService = new WebService(SharedCustomerProfileActivity.this);
        webService.setShowErrMsg(true);
        webService.setUrl("https://api.carpool.example/M2SCustomerService.svc/SetRating");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, getRatingRequestBody(yourRating), WebService.JSON_OBJECT_REQUEST);
    }

    private JSONObject getRatingRequestBody(float yourRating) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // Rated customer, rater and the star value chosen in the popup, e.g. 4.5.
            jsonObject.put("CustomerToBeRated", sharedCustomerId);
            jsonObject.put("RatedByCustomer", customerId);
            jsonObject.put("OverallRating", yourRating);

            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    //Set the average rating when user gives feedback
    private void setAverageRating(RatingModel ratingModel, float yourRating) {
        // Rebuilds the total from average times count, then either replaces this user's old rating
        // or adds a new one. E.g. average 4.0 over 5 users gives a total of 20; if this user had
        // given 3 and now gives 5, the result is 22 / 5 = 4.4, and if they had not rated before it
        // is 25 / 6 ≈ 4.17.
        if (ratingModel != null) {
            float avgRating = ratingModel.getAverageRating();
            int usersCount = ratingModel.getNumberOfUsers();
            float totalRating = avgRating * usersCount;

            float newRating;
            int newUserCount;
            if (ratingModel.isAlreadyRatedByMe()) {
                newRating = totalRating - ratingModel.getRatingGivenByMe() + yourRating;
                newUserCount = usersCount;
            } else {
                newRating = totalRating + yourRating;
                newUserCount = usersCount + 1;
            }

            avgRating = newRating / newUserCount;
            ratingsBar.setRating(avgRating);

            // The model is updated so that reopening the popup shows the new rating and a second
            // change replaces it instead of counting the user twice.
            ratingModel.setAverageRating(avgRating);
            ratingModel.setAlreadyRatedByMe(true);
            ratingModel.setNumberOfUsers(newUserCount);
            ratingModel.setRatingGivenByMe(yourRating);

            if (customerProfileModel != null) {
                customerProfileModel.setOverallRating(ratingModel);
            }
        }
    }

	private String getDecimalFormatted(double value) {
		// The "0.00" pattern always gives two decimals and at least one integer digit, e.g. 0.5
		// gives "0.50"; ties round half-even by default.
		DecimalFormat df = new DecimalFormat("0.00");
		return df.format(value);
	}
}
