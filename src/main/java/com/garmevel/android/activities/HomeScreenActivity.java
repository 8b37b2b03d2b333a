/*
 * Runs the main tabbed screen: five fragment tabs share one toolbar, and server data decides which
 * extra screens and prompts appear. onCreate builds the tabs and requests upcoming rides. It
 * fetches the profile only when no name is stored, and sends the push token only when it is not
 * yet marked as sent. Every later tab switch requests upcoming rides again. onResume fetches
 * routes, which can lead to the one-time notification prompt, sets up the Stripe payment
 * configuration, and shows or hides the add-route banner from a stored flag. Fragments call back
 * into setToolbar, setUnreadMessageCount, changeTab and getPopupWindow; the popup and alert dialog
 * kept in fields are dismissed when the screen stops.
 */
package com.garmevel.android.activities;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.fragments.CirclesFragment;
import com.garmevel.android.fragments.HomeFragment;
import com.garmevel.android.fragments.MoreFragment;
import com.garmevel.android.fragments.MyScheduleFragment;
import com.garmevel.android.fragments.RidesFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.MyProfileModel;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.models.UpcomingRidesModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.M2SEphemeralKeyProvider;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.stripe.android.CustomerSession;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.model.Customer;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CommonActivity, which supplies the inherited hideKeyboard called before back navigation,
 * toolbar actions and stopping.
 */
public class HomeScreenActivity extends CommonActivity {

    /**
     * Log tag comes from the runtime class name, so a subclass would log under its own name rather
     * than this one.
     */
    private final String TAG = this.getClass().getSimpleName();
    private FragmentTabHost mTabHost;
    private Toolbar toolbar;
    private LinearLayout llNoRouteViewHolder;
    /**
     * Index of the tab opened at start, read from the intent extra in onCreate; it must be set
     * before initView calls setCurrentTab with it.
     */
    private int selectedTab;
    /**
     * Badge on the chat icon; it stays null until setToolbar runs for a fragment that shows chat,
     * which is why setUnreadMessageCount checks for null.
     */
    private TextView tvUnreadMessageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the layout and tabs are built;
        // redirectUserToAppSettings later logs its caught exceptions through it.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home_screen);

        // Tab to open first, if the caller asked for one
        selectedTab = getIntent().getIntExtra("selectedTab", 0);
        // initView must run before the rides request and before onResume, because onResume uses
        // llNoRouteViewHolder, which is assigned there.
        initView();
        getUpcomingRides();
        SharedPreferenceManager spManager = new SharedPreferenceManager(this);
        // TextUtils.isEmpty treats both null and an empty name as missing, so either one triggers
        // the profile fetch that stores the name.
        if (TextUtils.isEmpty(spManager.getFullName())) {
            getUserDetails();
        }
        // The sent flag is set true on success and false on error by sendRegistrationToServer, so
        // a failed send is tried again on the next onCreate.
        if(!spManager.hasSentPushNotificationToken()) {
            sendRegistrationToServer(spManager.getPushNotificationToken());
        }
    }

    /**
     * Holds the notification prompt built by showNotificationEnableDialog so onStop can dismiss
     * it; it is null until that prompt has been built once.
     */
    private AlertDialog alertDialog;

    /**
     * This method starts a stripe customer session if a stripe customer id is stored
     */
    private void createCustomerIfNotAvailable() {
        String customerId = new SharedPreferenceManager(this).getStringValue("stripeCustomerId");
        // Runs on every resume and before the id check, so the publishable key is configured even
        // when no customer id is stored and no session starts.
        PaymentConfiguration.init(getString(R.string.stripe_publish_key));
        if (!TextUtils.isEmpty(customerId)) {

            // The session gets its key through M2SEphemeralKeyProvider, and the listener below
            // receives that provider's string response.
            CustomerSession.initCustomerSession(new M2SEphemeralKeyProvider(this, new M2SEphemeralKeyProvider.ProgressListener() {
                @Override
                public void onStringResponse(String response) {
                    // The key provider reports failure as a message beginning with "Error: ". That
                    // text is shown unchanged, unless the screen is finishing or destroyed (as a
                    // rotated one is), and no customer retrieval is attempted.
                    if (response.startsWith("Error: ")) {
                        if (!isFinishing() && !isDestroyed()) {
                            new AlertDialog.Builder(HomeScreenActivity.this)
                                    .setMessage(response)
                                    .show();
                        }
                    } else {
                        // getInstance depends on initCustomerSession above having run; the current
                        // customer is requested only after a non-error response, and both
                        // callbacks leave the result unused here.
                        CustomerSession.getInstance().retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
                            @Override
                            public void onCustomerRetrieved(@NonNull Customer customer) {

                            }

                            @Override
                            public void onError(int errorCode, @Nullable String errorMessage) {

                            }
                        });
                    }
                }
            }));
        }
    }

    /**
     * Tabs are added in a fixed order, so the indexes are Home 0, Circles 1, Rides 2, My Schedule
     * 3 and More 4; selectedTab and changeTab both use these indexes.
     */
    private void initView() {
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before any addTab; each tab's fragment is placed in the realTabContent
        // container through the support fragment manager.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realTabContent);

        // Home tab
        TabHost.TabSpec spec = mTabHost.newTabSpec(getString(R.string.home));
        // The indicator is inflated with the tab widget as its parent so it gets the widget's
        // layout params, but with attachToRoot false because the tab host attaches it through the
        // spec.
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        ((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(R.drawable.tab_home_selector);
        ((TextView) tabIndicator.findViewById(R.id.tvTabName)).setText(R.string.home);
        spec.setIndicator(tabIndicator);
        // Tab tags are the localised tab names, so the tabId given to the change listener depends
        // on the device language.
        mTabHost.addTab(spec, HomeFragment.class, null);

        // Circles tab
        spec = mTabHost.newTabSpec(getString(R.string.circles));
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        ((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(R.drawable.tab_circle_selector);
        ((TextView) tabIndicator.findViewById(R.id.tvTabName)).setText(R.string.circles);
        spec.setIndicator(tabIndicator);
        mTabHost.addTab(spec, CirclesFragment.class, null);

        // Rides tab
        spec = mTabHost.newTabSpec(getString(R.string.rides));
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        ((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(R.drawable.tab_route_selector);
        ((TextView) tabIndicator.findViewById(R.id.tvTabName)).setText(R.string.rides);
        spec.setIndicator(tabIndicator);
        mTabHost.addTab(spec, RidesFragment.class, null);


        // My Schedule tab
        spec = mTabHost.newTabSpec(getString(R.string.my_schedule));
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        ((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(R.drawable.tab_schedule_selector);
        ((TextView) tabIndicator.findViewById(R.id.tvTabName)).setText(R.string.my_schedule);
        spec.setIndicator(tabIndicator);
        mTabHost.addTab(spec, MyScheduleFragment.class, null);


        // More tab
        spec = mTabHost.newTabSpec(getString(R.string.more));
        tabIndicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, mTabHost.getTabWidget(), false);
        ((ImageView) tabIndicator.findViewById(R.id.icon)).setImageResource(R.drawable.tab_more_selector);
        ((TextView) tabIndicator.findViewById(R.id.tvTabName)).setText(R.string.more);
        spec.setIndicator(tabIndicator);
        mTabHost.addTab(spec, MoreFragment.class, null);

        // With no extra, the default 0 opens Home; an extra of 3 opens My Schedule.
        mTabHost.setCurrentTab(selectedTab);
        // Assigned here once; onResume, showAddRouteView and hideAddRouteView all dereference it.
        llNoRouteViewHolder = (LinearLayout) findViewById(R.id.llNoRouteViewHolder);

        // The listener is attached after setCurrentTab, so the initial selection does not fire it.
        // Each later switch requests upcoming rides again, which can reopen the start screen.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                getUpcomingRides();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Routes are fetched again on every resume. The request is asynchronous, so the banner
        // check below uses the stored hasRoute flag and does not wait for this response.
        getUserRoutes();
        createCustomerIfNotAvailable();
        // A true flag hides the banner; otherwise showAddRouteView shows it and binds its button.
        if (isRouteAvailable()) {
            llNoRouteViewHolder.setVisibility(View.GONE);
        } else {
            showAddRouteView();
        }
    }


    /**
     * Only forwards to the superclass, which lets fragments hosted here still receive results they
     * requested.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fragments call this to set up the shared toolbar: title, optional back arrow, a chat icon
     * for three fragment types, and a right image or text action that sends clicks back to that
     * fragment. Nothing changes if the layout has no toolbar view.
     */
    public void setToolbar(int title, boolean goBack, int rightImageResId, int rightTextResId, final Fragment fragment) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
            tvTitle.setText(title);


            // The back arrow hides the keyboard and then runs onBackPressed, so a showing popup is
            // dismissed before normal back navigation.
            if (goBack) {
                toolbar.setNavigationIcon(R.drawable.ic_action_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        onBackPressed();
                    }
                });
            } else {
                toolbar.setNavigationIcon(null);
            }


            ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
            TextView tvRight = (TextView) findViewById(R.id.tvRight);
            RelativeLayout flChat = (RelativeLayout) findViewById(R.id.flChat);

            // Chat shows only for Home, Circles and Rides fragments. The badge is hidden on every
            // call, so a fragment must call setUnreadMessageCount afterwards to show a count.
            if (fragment instanceof HomeFragment || fragment instanceof CirclesFragment || fragment instanceof RidesFragment) {
                flChat.setVisibility(View.VISIBLE);
                ImageView ivChat = (ImageView) findViewById(R.id.ivChat);
                ivChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(HomeScreenActivity.this, CustomerListActivity.class));
                    }
                });
                // The badge reference is captured only here, so it stays null until a chat-showing
                // fragment has set up the toolbar.
                tvUnreadMessageCount = (TextView) findViewById(R.id.tvUnreadMessageCount);
                tvUnreadMessageCount.setVisibility(View.GONE);
            } else {
                flChat.setVisibility(View.GONE);
            }
            // Resource ids are positive, so 0 means no right action. Image and text can both be
            // shown, and both route to the same handler.
            if (rightImageResId > 0) {

                ivRight.setVisibility(View.VISIBLE);
                ivRight.setImageResource(rightImageResId);
                ivRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuOptionClickOnFragment(fragment);
                    }
                });

            } else {
                ivRight.setVisibility(View.GONE);
            }

            if (rightTextResId > 0) {
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(rightTextResId);
                tvRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menuOptionClickOnFragment(fragment);
                    }
                });
            } else {
                tvRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A count above zero is shown as text and zero or below hides the badge; for example 3 shows
     * "3" and 0 hides it. Calls made before the badge is looked up are ignored.
     */
    public void setUnreadMessageCount(int unreadMessageCount) {
        if (tvUnreadMessageCount != null) {
            if (unreadMessageCount > 0) {
                tvUnreadMessageCount.setVisibility(View.VISIBLE);
                tvUnreadMessageCount.setText(String.valueOf(unreadMessageCount));
            } else {
                tvUnreadMessageCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only MyScheduleFragment reacts to the right toolbar action; for any other fragment the click
     * only hides the keyboard.
     */
    private void menuOptionClickOnFragment(Fragment fragment) {
        hideKeyboard();
        if (fragment instanceof MyScheduleFragment) {
            ((MyScheduleFragment) fragment).onMenuItemClick();
        }
    }

    /**
     * This method changes the tab
     */
    public void changeTab(int position) {
        // Uses the indexes fixed in initView; for example 2 opens Rides.
        mTabHost.setCurrentTab(position);
    }


    /**
     * Holds only the popup most recently created through getPopupWindow; back press and onStop act
     * on that one alone.
     */
    private PopupWindow popupWindow;

    /**
     * Creates the popup and keeps a reference so the activity can dismiss it. The caller still has
     * to show it.
     */
    public PopupWindow getPopupWindow(View view, int width, int height) {
        popupWindow = new PopupWindow(view, width, height);
        return popupWindow;
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        // A showing popup takes the back press; normal back navigation runs only when none is
        // showing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Shows the banner and binds its button on each call to open AddNewRouteActivity. The banner
     * stays until hideAddRouteView runs or a resume finds the hasRoute flag set.
     */
    public void showAddRouteView() {
        llNoRouteViewHolder.setVisibility(View.VISIBLE);
        TextView tvAddRoute = (TextView) findViewById(R.id.tvAddRoute);
        tvAddRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeScreenActivity.this, AddNewRouteActivity.class);
                startActivity(intent);
            }
        });
    }

    public void hideAddRouteView() {
        llNoRouteViewHolder.setVisibility(View.GONE);
    }

    /**
     * Reads a locally stored flag instead of the server's route list, so it reflects whatever was
     * last saved under hasRoute.
     */
    private boolean isRouteAvailable() {
        SharedPreferenceManager spManager = new SharedPreferenceManager(this);
        return spManager.getBooleanValue("hasRoute");
    }

    /**
     * Builds a new map per request with JSON accept and content-type headers; every request in
     * this class sends these same two headers.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    /**
     * This method fetches upcoming rides and opens the start screen if one has not been shown yet
     */
    public void getUpcomingRides() {
        WebService apiService = new WebService(this);
        apiService.setShowErrMsg(true);
        apiService.setUrl("https://api.rideshare.example/DashboardService.svc/GetUpcomingRides");
        apiService.setHeader(getHeader());
        // The request body is built when the call is made, and the response is parsed as an array
        // of rides.
        apiService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                UpcomingRidesModel[] upcomingRidesModels;
                // Gson returns null for an empty response, and the null check below covers that
                // case along with an empty array.
                upcomingRidesModels = new Gson().fromJson(response, UpcomingRidesModel[].class);
                if (upcomingRidesModels != null && upcomingRidesModels.length > 0) {

                    // The first ride not yet shown opens the start screen and receives the whole
                    // raw response, not only that ride. The return stops the loop, so flags [true,
                    // false, false] launch it once.
                    for (UpcomingRidesModel model : upcomingRidesModels) {
                        if (!model.isStartScreenShownToCustomer()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("upcomingRideList", response);
                            Intent intent = new Intent(HomeScreenActivity.this, UpcomingRidesStartActivity.class);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            return;
                        }
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getUpcomingRidesRequest(), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * Sends the customer id with the current date and time from DateUtil. A failed put is printed,
     * and the object is still returned with the fields added before the failure.
     */
    private JSONObject getUpcomingRidesRequest() {
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            requestObj.put("CustomerId", sharedPreferenceManager.getCustomerId());
            requestObj.put("Date", DateUtil.getCurrentDate());
            requestObj.put("CurrentTime", DateUtil.getCurrentTime());
            LogUtils.LOGD(TAG, requestObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestObj;
    }

    @Override
    protected void onStop() {
        // The keyboard, the alert dialog and any showing popup are closed when the screen stops,
        // so none of them stays attached to a window that is no longer visible.
        super.onStop();
        hideKeyboard();
        dismissAlertDialog();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void dismissAlertDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * This method get all the routes added by the user
     */
    private void getUserRoutes() {
        WebService clientService = new WebService(this);
        clientService.setUrl("https://api.rideshare.example/AddressService.svc/getAddressInfoForCustomer");
        clientService.setHeader(getHeader());
        // The response is parsed as an array of route details.
        clientService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                RoutesDetailsModel[] routesDetailsModels;
                routesDetailsModels = new Gson().fromJson(response, RoutesDetailsModel[].class);
                if (routesDetailsModels != null && routesDetailsModels.length > 0) {
                    // Routes are saved only when the list is non-empty, so an empty response
                    // leaves earlier saved routes in place.
                    new SharedPreferenceManager(HomeScreenActivity.this).putObject("routesModel", routesDetailsModels);
                }
                // After each routes response the prompt is offered until the flag is set, and
                // showNotificationEnableDialog sets that flag first.
                if (!new SharedPreferenceManager(HomeScreenActivity.this).getBooleanValue("hasShownNotificationPopUp")) {
                    showNotificationEnableDialog();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getUserID(), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * This method builds the request body holding the customer id
     *
     * @return JSONObject
     */
    private JSONObject getUserID() {
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            // Builds the same customer-id-only body that getMyProfileBody builds.
            requestObj.put("CustomerId", sharedPreferenceManager.getCustomerId());
            LogUtils.LOGD(TAG, requestObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestObj;
    }

    /**
     * This method to fetch user profile details from server
     */
    private void getUserDetails() {

        WebService apiService = new WebService(this);
        apiService.setShowErrMsg(true);
        apiService.setUrl("https://api.rideshare.example/CustomerService.svc/GetCustomerProfile");
        apiService.setHeader(getHeader());
        apiService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                // Stores first and last name, so onCreate can skip this request once getFullName
                // returns a non-empty name; a null model stores nothing.
                MyProfileModel profileModel = new Gson().fromJson(response, MyProfileModel.class);
                if (profileModel != null) {
                    new SharedPreferenceManager(HomeScreenActivity.this).setFullName(profileModel.getFirstName(), profileModel.getLastName());
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getMyProfileBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * This method creates input for api to fetch profile details
     *
     * @return JSONObject
     */
    private JSONObject getMyProfileBody() {
        JSONObject requestObj = null;
        try {
            requestObj = new JSONObject();
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            requestObj.put("CustomerId", sharedPreferenceManager.getCustomerId());
            LogUtils.LOGD(TAG, requestObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestObj;
    }

    /**
     * Sends the push notification token to the server and records whether it succeeded.
     *
     * @param deviceToken The push notification token.
     */
    private void sendRegistrationToServer(String deviceToken) {
        // One preference manager is captured by both callbacks to record whether the token reached
        // the server.
        final SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(HomeScreenActivity.this);
        WebService webService = new WebService(this);
        webService.setUrl("https://api.rideshare.example/MiscService.svc/AddPushAPIToken");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, "Success Sent push notification token to server");
                sharedPreferenceManager.setSentPushNotificationToken(true);
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.LOGD(TAG, "Error Sending push notification token to server");
                sharedPreferenceManager.setSentPushNotificationToken(false);
            }
        }, getRequestBody(sharedPreferenceManager.getCustomerId(), deviceToken), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Marks the token as new for the Android platform, with the customer id sent as an int. A
     * JSONException is printed, and the object is returned with the fields already added.
     */
    private JSONObject getRequestBody(int customerId, String pushToken) {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("CustomerId", customerId);
            mainObject.put("DeviceToken", pushToken);
            mainObject.put("Platform", "Android");
            mainObject.put("IsNew", true);
            LogUtils.LOGD(TAG, mainObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only request code 4 is handled. If the first permission is denied, a long toast points
        // to device settings; an empty result, as from an interrupted request, shows nothing.
        if (requestCode == 4) {
            if (grantResults.length > 0
                    && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this,
                                "Please grant read sms permission by going to device setting and app permission",
                                Toast.LENGTH_LONG)
                        .show();

            }
        }
    }

    /**
     * This opens the manufacturer's autostart settings, or the app's notification settings on other devices
     */
    private void redirectUserToAppSettings() {
        // Any exception while building or starting the intent, such as a missing activity, is
        // logged to Crashlytics instead of ending the app.
        try {
            String action;
            Intent intent = new Intent();
            final String manufacturer = Build.MANUFACTURER;
            // Three manufacturers get a vendor startup-settings component. These intents are
            // started only after the resolve check below, since the component may not exist on a
            // given device.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else {
                // On Android O and later the app's notification settings page opens with the
                // package in an extra; earlier versions open the app details page through a
                // package URI. These standard screens start without a resolve check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    action = "android.settings.APP_NOTIFICATION_SETTINGS";
                    intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                } else {
                    action = "android.settings.APPLICATION_DETAILS_SETTINGS";
                    intent = new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                }
                startActivity(intent);
                return;
            }
            PackageManager pm = getPackageManager();
            // MATCH_DEFAULT_ONLY returns an empty list when the vendor activity is absent, and in
            // that case nothing is opened.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfos.size() > 0) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * This method shows an alert asking the user to enable notifications
     */
    private void showNotificationEnableDialog() {
        // The flag is saved before the dialog is built, so the prompt is offered at most once,
        // even if the activity is finishing or destroyed and the dialog never appears.
        new SharedPreferenceManager(this).setBooleanValue("hasShownNotificationPopUp", true);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        // OK dismisses the dialog and opens settings through redirectUserToAppSettings. Cancel
        // only dismisses it, and because the flag is already saved the prompt does not return.
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                redirectUserToAppSettings();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setMessage(getString(R.string.enable_notification_message));

        alertDialogBuilder.setTitle(getString(R.string.enable_notifications));

        // Cancelling is turned off on both the builder and the dialog, and outside touches are
        // ignored, so only the two buttons, or onStop through dismissAlertDialog, close it.
        alertDialogBuilder.setCancelable(false);
        alertDialog = alertDialogBuilder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        // The routes response can arrive after the activity has started finishing or was destroyed
        // (as a rotated one is), and showing a dialog then would fail or leak its window.
        if (!isFinishing() && !isDestroyed()) {
            alertDialog.show();
        }

    }
}
