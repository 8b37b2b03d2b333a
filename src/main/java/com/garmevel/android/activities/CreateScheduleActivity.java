/*
 * Collects a commute schedule for one saved route and sends it to the schedule service. The user
 * picks a route from the routes kept in shared preferences, a start date, any of the seven days
 * starting at that date, a repeat type, a driving mode and a leaving and/or returning time.
 * setSelectedDates turns these choices into the date strings in scheduleDates. On save,
 * getAddRequestBody builds one outbound and/or inbound entry per date and posts them to
 * SaveScheduleData. Any response entry with error code 1012 opens a conflict popup, whose override
 * button sends the same form again with the conflicts attached. Saved schedules, taken from an
 * intent extra or from GetScheduleData, are kept in myScheduleModels; they drive the "already have
 * a schedule" notice and the LinkedScheduleId values in the request. getRoutePopUpData must run
 * before initializeViews, which reads the preference manager and the route lists that it fills.
 */
package com.garmevel.android.activities;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.adapters.ConflictScheduleListAdapter;
import com.garmevel.android.adapters.MyScheduleAdapter;
import com.garmevel.android.fragments.MyScheduleFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.ConflictedScheduleResponseModel;
import com.garmevel.android.models.GetScheduleModel;
import com.garmevel.android.models.MyScheduleModel;
import com.garmevel.android.models.MyScheduleSaveResponse;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.RazorPayStatusUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is used to provide either the ride is round trip(i.e. Inbound and Outbound) or not
 */
public class CreateScheduleActivity extends CommonActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Runtime class name, used as the tag for the LogUtils.LOGD calls on request bodies and
     * responses.
     */
    private final String TAG = getClass().getName();
    private RelativeLayout rlSelectRoute;
    private RelativeLayout rlSelectDate;
    private TextView tvRouteName;
    private PopupWindow popupWindow;
    /**
     * routeList, routeListAddressId and routeTimeList are parallel lists: index i holds one
     * route's nickname, address id and duration. getRoutePopUpData rebuilds them together, and
     * every lookup uses the same index in all three.
     */
    private ArrayList<String> routeList;
    private ArrayList<Long> routeListAddressId;
    private ArrayList<Integer> routeTimeList;
    /**
     * Address id of the route the form works on. It is stored under "selectedAddressId" and sent
     * as AddressId in both the save and fetch requests. It is 0 when no routes are stored.
     */
    public long selectedAddressId;
    private RelativeLayout rlLeavingTime;
    private RelativeLayout rlReturningTime;
    /**
     * The last accepted leaving and returning hour and minute. onClick reads 0 and 0 as not yet
     * set and then opens the picker at the current time. The listeners also use these values to
     * restore the minute totals after a rejected pick.
     */
    private int leavingTimeHr;
    private int leavingTimeMin;
    private int returnTimeHr;
    private int returnTimeMin;
    /**
     * Tells showTimePicker which of the two listeners to attach.
     */
    private final int TYPE_LEAVING_TIME = 1;
    private final int TYPE_RETURNING_TIME = 2;
    /**
     * Candidate times in minutes since midnight, compared by the time listeners. Each stays 0
     * until its time is first picked, so the first pick is measured against midnight.
     */
    private long leavingTimeInMins;
    private long returningTimeInMins;
    private TextView tvDate;
    private TextView tvLeavingTime;
    private TextView tvReturningTime;
    /**
     * Duration of the selected route in minutes. It is the smallest allowed gap between the
     * leaving and returning times and is formatted by getRouteTimeInMins.
     */
    private int routeTime;
    /**
     * Start date in Calendar fields, so selectedMonth is zero-based. onClick reads a zero year or
     * day as no date chosen yet.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * The zero-based position of the driving mode button plus one gives the DrivingMode value
     * sent. Mode 1 (position 0) requires a payout account.
     */
    private RadioRealButtonGroup sbGroupDrivingMode;
    private TextView tvRight;
    private RadioRealButtonGroup sbGroupRepeatType;
    private TextView tvAlreadyHaveASchedule;
    /**
     * The seven day checkboxes in layout order. Index 0 always stands for the selected start date,
     * and index i for the date i days later.
     */
    private ArrayList<CheckBox> days;
    /**
     * Calendar.DAY_OF_WEEK of each checkbox's date, parallel to days. setDaysText fills it, and
     * setSelectedDates needs seven entries in it.
     */
    private ArrayList<Integer> dayOfWeek;
    /**
     * Created on first use in getRoutePopUpData. Several other methods create their own local
     * managers instead.
     */
    private SharedPreferenceManager sharedPreferenceManager;
    /**
     * Request code used when opening payment setup. onActivityResult does not check it.
     */
    private final int REQUEST_CODE = 100;
    /**
     * One-based position of the selected repeat button, passed to DateUtil.getScheduleDates. It
     * starts at 1.
     */
    private int typeRepeat = 1;
    /**
     * Date strings the save request covers. setSelectedDates rebuilds it, and reset clears it.
     */
    private ArrayList<String> scheduleDates = new ArrayList<>();
    /**
     * Saved schedules for the current route. It stays null until loaded from the intent or from
     * GetScheduleData, and getMyScheduleForDate depends on that null.
     */
    private List<MyScheduleModel> myScheduleModels;
    /**
     * Link id that new entries reuse. It comes from the schedule being edited or from saved
     * schedules on the selected dates. reset and checkForExistingSchedule clear it.
     */
    private String linkedScheduledId = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_schedule);
        // Must come before initializeViews, which reads sharedPreferenceManager and the route
        // lists filled here.
        getRoutePopUpData();//fetch all saved add address
        initializeViews();//initialize all the views
        // The fromScreen extra picks the mode. From MyScheduleFragment, the passed schedules are
        // loaded and the form starts at today's date. From MyScheduleAdapter, an existing schedule
        // pair is shown for editing with most controls locked.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                String calledFrom = bundle.getString("fromScreen");
                if (MyScheduleFragment.TAG.equalsIgnoreCase(calledFrom)) {
                    setModelData((GetScheduleModel) bundle.getSerializable("scheduleData"));
                    // Sets the date to today, so the seven checkboxes start at today with the
                    // first box ticked. The existing-schedule notice is also checked against the
                    // schedules just loaded.
                    Calendar calendar = Calendar.getInstance();
                    selectedYear = calendar.get(Calendar.YEAR);
                    selectedMonth = calendar.get(Calendar.MONTH);
                    selectedDay = calendar.get(Calendar.DATE);
                    setDateAndrefresh(selectedYear, selectedMonth, selectedDay);
                } else if (MyScheduleAdapter.TAG.equalsIgnoreCase(calledFrom)) {
                    MyScheduleModel myScheduleDataOutBound = (MyScheduleModel) bundle.getSerializable("myScheduleDataOutBound");
                    MyScheduleModel myScheduleData = (MyScheduleModel) bundle.getSerializable("myScheduleDataOutInBound");
                    // Edit mode needs at least one of the two passed schedules. With neither, the
                    // form stays blank.
                    if (myScheduleDataOutBound != null || myScheduleData != null)
                        setDataInView(myScheduleDataOutBound, myScheduleData);
                }
            } catch (ClassCastException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the form from an existing outbound schedule, an inbound one, or both. Each schedule
     * given disables the opposite time row, so with one schedule only its own time can change.
     * When both are given, the inbound schedule's date and driving mode win. The first non-empty
     * link id, checked outbound first, is kept in linkedScheduledId. myScheduleModels is not
     * loaded on this path, so getAddRequestBody then uses that id for every entry.
     */
    private void setDataInView(MyScheduleModel myScheduleDataOutBound, MyScheduleModel myScheduleData) {
        String date = null;
        if (myScheduleDataOutBound != null) {
            tvLeavingTime.setText(myScheduleDataOutBound.getLeavingTime());
            date = myScheduleDataOutBound.getScheduleDate();
            sbGroupDrivingMode.setPosition(myScheduleDataOutBound.getDrivingMode() - 1);
            if (TextUtils.isEmpty(linkedScheduledId)) {
                linkedScheduledId = myScheduleDataOutBound.getLinkedScheduleId();
            }
            rlReturningTime.setEnabled(false);
        }
        if (myScheduleData != null) {
            tvReturningTime.setText(myScheduleData.getLeavingTime());
            date = myScheduleData.getScheduleDate();
            sbGroupDrivingMode.setPosition(myScheduleData.getDrivingMode() - 1);
            if (TextUtils.isEmpty(linkedScheduledId)) {
                linkedScheduledId = myScheduleData.getLinkedScheduleId();
            }
            rlLeavingTime.setEnabled(false);
        }
        // tvDate is set before setDaysText, so the first-box check in setDaysText sees a date and
        // rebuilds scheduleDates through onCheckedChanged.
        tvDate.setText(DateUtil.getFormattedDate(date));
        setDaysText(date);
        // The notice is hidden because the schedule shown is the one being edited.
        tvAlreadyHaveASchedule.setVisibility(View.GONE);
        tvAlreadyHaveASchedule.setText("");
        tvRight.setText(getString(R.string.save));
        setSelectedDates();
        // Date, repeat type, driving mode, route and days are locked, so only the enabled time row
        // can be changed before saving.
        rlSelectDate.setEnabled(false);
        sbGroupRepeatType.setEnabled(false);
        sbGroupDrivingMode.setEnabled(false);
        rlSelectRoute.setEnabled(false);
        disableCheckBoxes();
    }

    /**
     * get stored routes in shared preference
     *
     * @return route nick names
     */
    private List getRoutePopUpData() {
        routeList = new ArrayList<>();
        routeListAddressId = new ArrayList<>();
        routeTimeList = new ArrayList<>();
        if (sharedPreferenceManager == null) {
            sharedPreferenceManager = new SharedPreferenceManager(this);
        }
        RoutesDetailsModel[] routesDetailsModels =
                sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);
        if (routesDetailsModels != null && routesDetailsModels.length > 0) {
            for (RoutesDetailsModel routesDetailsModel : routesDetailsModels) {
                routeList.add(routesDetailsModel.getCommuteNickName());
                routeListAddressId.add(routesDetailsModel.getAddressId());
                routeTimeList.add(routesDetailsModel.getOriginToDestinationDuration());
            }
        }
        return routeList;
    }

    /**
     * Method used to initialize all the views used in the activity
     */
    private void initializeViews() {
        setToolbar();
        rlSelectRoute = (RelativeLayout) findViewById(R.id.rlSelectRoute);
        rlSelectRoute.setOnClickListener(this);
        tvRouteName = (TextView) findViewById(R.id.tvRouteName);
        TextView tvCreateScheduleMessage = (TextView) findViewById(R.id.tvCreateScheduleMessage);
        // Restores the last chosen route if it is still stored. Otherwise the first route is used
        // and persisted, or 0 when there are no routes. For example, with stored id 42 at index 2,
        // position becomes 2 and the label and duration come from index 2.
        selectedAddressId = sharedPreferenceManager.getLongValue("selectedAddressId");
        int position = 0;
        if (selectedAddressId > 0 && routeListAddressId.contains(selectedAddressId)) {
            position = routeListAddressId.indexOf(selectedAddressId);
        } else {//set first item as selected index
            selectedAddressId = CommonUtils.isEmpty(routeListAddressId) ? 0 : routeListAddressId.get(0);
            sharedPreferenceManager.setLongValue("selectedAddressId", selectedAddressId);
        }
        if (!CommonUtils.isEmpty(routeList)) {
            tvRouteName.setText(String.format(getString(R.string.selected_route_name), routeList.get(position)));
        }
        if (!CommonUtils.isEmpty(routeTimeList)) {
            routeTime = routeTimeList.get(position); // update route time based on position
            // The message shows the route duration as text, for example "1 hr and 5 mins".
            tvCreateScheduleMessage.setText(String.format(getString(R.string.create_schedule_time_message), getRouteTimeInMins()));
        }
        rlSelectDate = (RelativeLayout) findViewById(R.id.rlSelectDate);
        rlSelectDate.setOnClickListener(this);
        rlLeavingTime = (RelativeLayout) findViewById(R.id.rlLeavingTime);
        rlLeavingTime.setOnClickListener(this);
        rlReturningTime = (RelativeLayout) findViewById(R.id.rlReturningTime);
        rlReturningTime.setOnClickListener(this);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvLeavingTime = (TextView) findViewById(R.id.tvLeavingTime);
        tvReturningTime = (TextView) findViewById(R.id.tvReturningTime);
        sbGroupDrivingMode = (RadioRealButtonGroup) findViewById(R.id.sbGroupDrivingMode);
        sbGroupRepeatType = (RadioRealButtonGroup) findViewById(R.id.sbGroupRepeatType);
        sbGroupRepeatType.setOnClickedButtonListener(new RadioRealButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(RadioRealButton button, int position) {
                // Button positions are zero-based and typeRepeat is one-based. scheduleDates is
                // rebuilt at once for the new repeat type.
                typeRepeat = position + 1;
                setSelectedDates();
            }
        });
        tvAlreadyHaveASchedule = (TextView) findViewById(R.id.tvAlreadyHaveASchedule);
        //initialize all the checkBoxes for the days
        CheckBox checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        checkBox1.setOnCheckedChangeListener(this);
        CheckBox checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
        checkBox2.setOnCheckedChangeListener(this);
        CheckBox checkBox3 = (CheckBox) findViewById(R.id.checkBox3);
        checkBox3.setOnCheckedChangeListener(this);
        CheckBox checkBox4 = (CheckBox) findViewById(R.id.checkBox4);
        checkBox4.setOnCheckedChangeListener(this);
        CheckBox checkBox5 = (CheckBox) findViewById(R.id.checkBox5);
        checkBox5.setOnCheckedChangeListener(this);
        CheckBox checkBox6 = (CheckBox) findViewById(R.id.checkBox6);
        checkBox6.setOnCheckedChangeListener(this);
        CheckBox checkBox7 = (CheckBox) findViewById(R.id.checkBox7);
        checkBox7.setOnCheckedChangeListener(this);
        // The list order must follow the layout order, because index i is paired with dayOfWeek
        // index i and with the date i days after the start.
        days = new ArrayList<>();
        days.add(checkBox1);
        days.add(checkBox2);
        days.add(checkBox3);
        days.add(checkBox4);
        days.add(checkBox5);
        days.add(checkBox6);
        days.add(checkBox7);
        // Left empty until setDaysText fills it for a chosen date.
        dayOfWeek = new ArrayList<>();
    }

    /**
     * populate day in next one week to OverLay date to the checkbox
     *
     * @param scheduleDate selected date
     */
    private void setDaysText(String scheduleDate) {
        dayOfWeek.clear();
        Calendar calendarBasedOnDate = DateUtil.getCalendarBasedOnDate(scheduleDate);
        selectedYear = calendarBasedOnDate.get(Calendar.YEAR);
        selectedMonth = calendarBasedOnDate.get(Calendar.MONTH);
        selectedDay = calendarBasedOnDate.get(Calendar.DATE);
        ArrayList<String> daysText = DateUtil.getDaysText(calendarBasedOnDate);
        if (daysText.size() == days.size()) {
            for (int index = 0; index < daysText.size(); index++) {
                days.get(index).setText(daysText.get(index));
                dayOfWeek.add(calendarBasedOnDate.get(Calendar.DAY_OF_WEEK));
                calendarBasedOnDate.add(Calendar.DATE, 1);
            }
        }
        // Ticking the first box fires onCheckedChanged if it was unchecked. That is how
        // scheduleDates gets rebuilt after a date change.
        days.get(0).setChecked(true);
    }

    /**
     * Method used to set tool bar and its title
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ((TextView) findViewById(R.id.tvTitle)).setText(R.string.set_schedule);
            toolbar.setNavigationIcon(R.drawable.ic_action_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The toolbar's right side shows a Save text action instead of an icon, and tapping it
        // runs onMenuItemClick.
        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        tvRight = (TextView) findViewById(R.id.tvRight);
        ivRight.setVisibility(View.GONE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.save);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMenuItemClick();
            }
        });
    }

    /**
     * special click on save action item
     */
    public void onMenuItemClick() {
        if (tvDate.getText().toString().equals(getString(R.string.select))) {
            Toast.makeText(this, getString(R.string.select_date_first), Toast.LENGTH_SHORT).show();
        } else if (tvLeavingTime.getText().toString().equals(getString(R.string.select_leaving_time)) &&
                tvReturningTime.getText().toString().equals(getString(R.string.select_returning_time))) {
            Toast.makeText(this, getString(R.string.provide_leaving_or_returning_time), Toast.LENGTH_SHORT).show();
        } else {
            saveSchedule(false, null);
        }
    }

    /**
     * update and conflictResponses are false and null on the first save. After the user chooses
     * override in the conflict popup, they are true and the previous response.
     */
    private void saveSchedule(boolean update, ConflictedScheduleResponseModel[] conflictResponses) {
        // driving mode 1 needs a payout account
        if (sbGroupDrivingMode.getPosition() + 1 == 1) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
            if (sharedPreferenceManager.isUSANumber()) {
                if (TextUtils.isEmpty(sharedPreferenceManager.getStringValue("stripeUserId"))) {
                    showAddAccountDialog();
                    return;
                }
            } else if (!sharedPreferenceManager.getBooleanValue("hasSetupBankAccount")) {
                showAddAccountDialog();
                return;
            } else if (sharedPreferenceManager.getBankAccountStatus() == RazorPayStatusUtils.RECENT_TRANSFER_FAILED) {
                showAccountStatusDialog(R.string.recent_transfer_failed_message);
                return;
            }
        }
        // The body is built before the request, from the form state at the moment of saving.
        JSONObject addMyScheduleJson = getAddRequestBody(update, conflictResponses);
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.saving);
        webService.setUrl("https://api.example/ScheduleService.svc/SaveScheduleData");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String responseObject) {
                LogUtils.LOGD(TAG, responseObject);
                 // The response is read as an array of per-date results. Error code 1012 marks a
                 // conflict. An empty array, or one with no 1012 entries, closes the activity.
                 ConflictedScheduleResponseModel[] myScheduleResponseModel =
                        new Gson().fromJson(responseObject,  ConflictedScheduleResponseModel[].class);
                ArrayList< ConflictedScheduleResponseModel> scheduleModels = new ArrayList<>();
                for ( ConflictedScheduleResponseModel responseModel : myScheduleResponseModel) {
                    if (responseModel.getErrorCode()
                            == 1012) {
                        scheduleModels.add(responseModel);
                    }
                }
                if (scheduleModels.isEmpty()) {
                    finish();//close activity after create the schedule
                } else {
                    // The full array is passed on; the popup filters out the 1012 entries itself
                    // and also reuses the array for the override pass.
                    showConflictPopup(myScheduleResponseModel);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, addMyScheduleJson, WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * add bank account first
     */
    private void showAddAccountDialog() {
        AlertDialog.Builder alertAccountBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        alertAccountBuilder.setPositiveButton(getString(R.string.add_account), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                redirectToPaymentOption();
            }
        });
        alertAccountBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertAccountBuilder.setMessage(getString(R.string.no_account_info_message));
        alertAccountBuilder.show();
    }

    /**
     * Show dialog for recent transaction failed
     */
    private void showAccountStatusDialog(@StringRes int message) {
        AlertDialog.Builder alertAccountBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.MyDialogTheme));
        alertAccountBuilder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertAccountBuilder.setMessage(getString(message));
        alertAccountBuilder.show();
    }


    /**
     * Uses the same USA-number split as the account checks in saveSchedule: Stripe connect for USA
     * numbers, the bank account form otherwise.
     */
    private void redirectToPaymentOption() {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(this);
        Class clazz;
        if (sharedPreferenceManager.isUSANumber()) {
            clazz = StripeConnectWebview.class;
        } else {
            clazz = AddAccountInfoActivity.class;
        }
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Builds the SaveScheduleData body from CustomerId, AddressId and a Schedule array. For each
     * date in scheduleDates, an outbound entry (ScheduleType 0) is added when a leaving time is
     * set, and an inbound entry (ScheduleType 1) when a returning time is set. The inbound entry
     * sends the returning time as its LeavingTime. For example, two dates, both times set, no
     * loaded schedules and no kept link id give four entries: each date's pair shares its own new
     * UUID.
     */
    private JSONObject getAddRequestBody(boolean update, ConflictedScheduleResponseModel[] conflictResponses) {
        JSONObject addMySchedule = new JSONObject();
        try {
            addMySchedule.put("CustomerId", new SharedPreferenceManager(this).getCustomerId());
            addMySchedule.put("AddressId", selectedAddressId);
            JSONArray schedule = new JSONArray();
            // With no selected dates, Schedule is sent as an empty array.
            if (scheduleDates != null && scheduleDates.size() > 0) {
                try {
                    // The placeholder texts mark a time as unset, so an unset time adds no entries
                    // of that direction.
                    String leavingTimeValue = getString(R.string.select_leaving_time);
                    String returnTimeValue = getString(R.string.select_returning_time);
                    String leavingTime = tvLeavingTime.getText().toString();
                    String returnTime = tvReturningTime.getText().toString();
                    // Same one-based driving mode value that saveSchedule checked.
                    int drivingMode = sbGroupDrivingMode.getPosition() + 1;
                    for (int index = 0; index < scheduleDates.size(); index++) {
                        // This is null when no schedules are loaded, and an empty list when
                        // schedules are loaded but none fall on this date. The link id choice
                        // below handles the two cases differently.
                        List<MyScheduleModel> schedulesOnDate = getMyScheduleForDate(scheduleDates.get(index));
                        // One id per date, shared by that date's outbound and inbound entries when
                        // the date has no saved schedules, or none are loaded and no link id is
                        // kept. This links the pair.
                        String tempUniqueId = UUID.randomUUID().toString();

                        if (!leavingTime.equals(leavingTimeValue)) {
                            JSONObject outBoundSchedule = new JSONObject();
                            outBoundSchedule.put("ScheduleDate", scheduleDates.get(index));
                            outBoundSchedule.put("DrivingMode", drivingMode);
                            outBoundSchedule.put("ScheduleStatus", 1);
                            outBoundSchedule.put("StartingRideStarted", false);
                            outBoundSchedule.put("ReturningRideStarted", false);
                            outBoundSchedule.put("LeavingTime", leavingTime);
                            outBoundSchedule.put("ScheduleType", 0);
                            outBoundSchedule.put("Override", update);
                            boolean startedRide = false;
                            // conflictResponses is non-null only on the override pass. A date with
                            // any conflicting schedule whose starting ride has begun gets no
                            // outbound entry at all.
                            if (conflictResponses != null && conflictResponses.length > 0) {
                                for (ConflictedScheduleResponseModel data : conflictResponses) {
                                    MyScheduleSaveResponse saveResponse = data;
                                    if (scheduleDates.get(index).equals(saveResponse.getScheduleDate())) {
                                        if (saveResponse.getConflictingSchedules() != null) {
                                            for (MyScheduleSaveResponse.ConflictingSchedules conflictingSchedule : saveResponse.getConflictingSchedules()) {
                                                if (conflictingSchedule.isStartingRideStarted()) {
                                                    startedRide = true;
                                                    outBoundSchedule.put("Override", false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // If schedules are loaded and some fall on this date, the outbound
                            // entry reuses the link id of a saved outbound one (type 0). A
                            // non-empty linkedScheduledId takes priority over it, and also when
                            // none are loaded, as when a schedule from the list is edited. If the
                            // date has schedules but none is outbound and linkedScheduledId is
                            // empty, no LinkedScheduleId key is written.
                            if (schedulesOnDate != null && !schedulesOnDate.isEmpty()) {
                                for (MyScheduleModel data : schedulesOnDate) {
                                    // reuse the link id of an outbound schedule already available for the particular date
                                    if (data.getScheduleType() == 0) {
                                        outBoundSchedule.put("LinkedScheduleId", data.getLinkedScheduleId());
                                    }
                                    if (!TextUtils.isEmpty(linkedScheduledId)) {
                                        outBoundSchedule.put("LinkedScheduleId", linkedScheduledId);
                                    }
                                }
                            } else {
                                outBoundSchedule.put("LinkedScheduleId", schedulesOnDate == null && !TextUtils.isEmpty(linkedScheduledId) ? linkedScheduledId : tempUniqueId);
                            }
                            // An outbound entry whose date has a started conflicting ride is left
                            // out, even though it was fully built.
                            if (!startedRide) {
                                schedule.put(outBoundSchedule);
                            }
                        }

                        // The inbound branch mirrors the outbound one. In its link id step below,
                        // the saved schedules it looks at are inbound ones (type 1).
                        if (!returnTime.equals(returnTimeValue)) {
                            JSONObject inBoundSchedule = new JSONObject();
                            inBoundSchedule.put("ScheduleDate", scheduleDates.get(index));
                            inBoundSchedule.put("DrivingMode", drivingMode);
                            inBoundSchedule.put("ScheduleStatus", 1);
                            inBoundSchedule.put("StartingRideStarted", false);
                            inBoundSchedule.put("ReturningRideStarted", false);
                            inBoundSchedule.put("LeavingTime", returnTime);
                            inBoundSchedule.put("ScheduleType", 1);
                            inBoundSchedule.put("Override", update);
                            boolean startedRide = false;
                            // Same override-pass rule as the outbound branch: a started
                            // conflicting ride on this date drops the inbound entry.
                            if (conflictResponses != null && conflictResponses.length > 0) {
                                for (ConflictedScheduleResponseModel data : conflictResponses) {
                                    MyScheduleSaveResponse saveResponse = data;
                                    if (scheduleDates.get(index).equals(saveResponse.getScheduleDate())) {
                                        if (saveResponse.getConflictingSchedules() != null) {
                                            for (MyScheduleSaveResponse.ConflictingSchedules conflictingSchedule : saveResponse.getConflictingSchedules()) {
                                                if (conflictingSchedule.isStartingRideStarted()) {
                                                    startedRide = true;
                                                    inBoundSchedule.put("Override", false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Only saved inbound entries supply the link id here, and
                            // linkedScheduledId overrides it only when such an entry exists. A
                            // date whose saved schedules are all outbound gets no LinkedScheduleId
                            // key on its inbound entry.
                            if (schedulesOnDate != null && !schedulesOnDate.isEmpty()) {
                                for (MyScheduleModel data : schedulesOnDate) {
                                    if (data.getScheduleType() == 1) {
                                        inBoundSchedule.put("LinkedScheduleId", data.getLinkedScheduleId());
                                        if (!TextUtils.isEmpty(linkedScheduledId)) {
                                            inBoundSchedule.put("LinkedScheduleId", linkedScheduledId);
                                        }
                                    }
                                }
                            } else {
                                // Same fallback as the outbound entry: the kept link id when
                                // nothing is loaded, otherwise the shared per-date UUID.
                                inBoundSchedule.put("LinkedScheduleId", schedulesOnDate == null && !TextUtils.isEmpty(linkedScheduledId) ? linkedScheduledId : tempUniqueId);
                                inBoundSchedule.put("Override", update);
                            }
                            if (!startedRide) {
                                schedule.put(inBoundSchedule);
                            }
                        }
                    }
                } catch (IndexOutOfBoundsException | JSONException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
            addMySchedule.put("Schedule", schedule);
            LogUtils.LOGD(TAG, addMySchedule.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addMySchedule;
    }

    /**
     * Returns null when no schedules are loaded, and a list, possibly empty, when they are. Dates
     * are matched by exact string equality with getScheduleDate.
     */
    private List<MyScheduleModel> getMyScheduleForDate(String scheduleDate) {
        List<MyScheduleModel> scheduleDataList = null;
        if (myScheduleModels != null && !myScheduleModels.isEmpty()) {
            scheduleDataList = new ArrayList<>();
            for (MyScheduleModel myScheduleData : myScheduleModels) {
                if (scheduleDate.equals(myScheduleData.getScheduleDate())) {
                    scheduleDataList.add(myScheduleData);
                }
            }
        }
        return scheduleDataList;
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.rlLeavingTime:
                if (tvDate.getText().toString().equals(getString(R.string.select))) {
                    Toast.makeText(this, getString(R.string.select_date_first), Toast.LENGTH_SHORT).show();
                } else {
                    // 0 hours and 0 minutes count as unset, so the picker opens at the current
                    // time instead.
                    boolean leavingTimeSet = leavingTimeHr > 0 || leavingTimeMin > 0;
                    int hour = leavingTimeSet ? leavingTimeHr : calendar.get(Calendar.HOUR_OF_DAY);
                    int min = leavingTimeSet ? leavingTimeMin : calendar.get(Calendar.MINUTE);
                    showTimePicker(TYPE_LEAVING_TIME, hour, min);
                }
                break;
            case R.id.rlReturningTime:
                if (tvDate.getText().toString().equals(getString(R.string.select))) {
                    Toast.makeText(this, getString(R.string.select_date_first), Toast.LENGTH_SHORT).show();
                } else {
                    boolean returnTimeSet = returnTimeHr > 0 || returnTimeMin > 0;
                    int hour = returnTimeSet ? returnTimeHr : calendar.get(Calendar.HOUR_OF_DAY);
                    int min = returnTimeSet ? returnTimeMin : calendar.get(Calendar.MINUTE);
                    showTimePicker(TYPE_RETURNING_TIME, hour, min);
                }
                break;
            case R.id.rlSelectDate:
                // Month and year fall back to today together when no year has been chosen; the day
                // falls back on its own.
                int day = selectedDay > 0 ? selectedDay : calendar.get(Calendar.DATE);
                int month = selectedYear > 0 ? selectedMonth : calendar.get(Calendar.MONTH);
                int year = selectedYear > 0 ? selectedYear : calendar.get(Calendar.YEAR);
                showDatePicker(year, month, day);
                break;
            case R.id.rlSelectRoute:
                // The route lists are rebuilt from preferences before each popup, so the popup
                // indexes match the lists used in its item click.
                showPopUp(getRoutePopUpData());
                break;
            // Also reached through the popup's cancel button, which is wired to this listener in
            // showPopUp.
            case R.id.btnCancel:
            default:
                dismissPopupWindow();
                break;
        }
    }

    /**
     * set pop up
     *
     * @param routeList route name getting from address
     */
    private void showPopUp(List routeList) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.select_commute_pop_up_menu,
                (ViewGroup) findViewById(R.id.popupWindow));
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
        ListView listView = (ListView) layout.findViewById(R.id.lvCommuteType);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, routeList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((TextView) view).setTextColor(getResources().getColor(R.color.text_color_primary_grayish));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                tvRouteName.setText(String.format(getString(R.string.selected_route_name), CreateScheduleActivity.this.routeList.get(index)));
                routeTime = routeTimeList.get(index);
                ((TextView) findViewById(R.id.tvCreateScheduleMessage)).setText(String.format(getString(R.string.create_schedule_time_message), getRouteTimeInMins()));
                // Choosing the current route again only updates the labels and route time. A
                // different route is saved, its schedules are fetched, and the form is cleared.
                if (selectedAddressId != routeListAddressId.get(index)) {//check if the current selected value is different
                    selectedAddressId = routeListAddressId.get(index);
                    sharedPreferenceManager.setLongValue("selectedAddressId", selectedAddressId);
                    getMySchedule();
                    reset();
                }
                dismissPopupWindow();
            }
        });
        ImageButton btnCancel = (ImageButton) layout.findViewById(R.id.btnCancel);
        // Cancel is routed to onClick, whose btnCancel case dismisses the popup.
        btnCancel.setOnClickListener(this);
    }

    /**
     * Returns the form to its placeholder state after a route change. tvDate is set to the
     * placeholder first, so any box that unchecks fires the toast branch of onCheckedChanged
     * rather than rebuilding dates. scheduleDates is then cleared directly. Zeroed times count as
     * unset in onClick and reset the gap baseline to midnight. The selected year, month and day
     * are kept, so the date picker reopens at the last date.
     */
    private void reset() {
        tvDate.setText(getString(R.string.select));
        tvLeavingTime.setText(getString(R.string.select_leaving_time));
        tvReturningTime.setText(getString(R.string.select_returning_time));
        tvAlreadyHaveASchedule.setVisibility(View.GONE);
        tvAlreadyHaveASchedule.setText("");
        tvRight.setText(getString(R.string.save));
        unCheckAllDays();
        scheduleDates.clear();
        leavingTimeHr = leavingTimeMin = returnTimeHr = returnTimeMin = 0;
        leavingTimeInMins = returningTimeInMins = 0;
        linkedScheduledId = null;
    }

    /**
     * Closes whichever popup the shared field holds, route or conflict. It does nothing when no
     * popup is showing.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Method used to send header information to the server with request
     *
     * @return header
     */
    private HashMap<String, String> getHeader() {
        // JSON headers sent with both the save and the fetch requests.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");//Content type of json request
        return headers;
    }

    /**
     * The popup is stored in the shared field so that dismissPopupWindow and onBackPressed can
     * close it later.
     */
    public PopupWindow getPopupWindow(View popUpView, int width, int height) {
        popupWindow = new PopupWindow(popUpView, width, height);
        return popupWindow;
    }

    @Override
    public void onBackPressed() {
        // An open popup is closed, and the default back action still runs afterwards.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onBackPressed();
    }

    /**
     * method used to show the dialog for selecting the leaving time and return time
     *
     * @param whichTime     identify for the leaving and return time
     * @param selectedHour  the hour shown initially in the dialog
     * @param selectedMinut the minute shown initially in the dialog
     */
    private void showTimePicker(int whichTime, int selectedHour, int selectedMinut) {
        // TYPE_LEAVING_TIME selects the leaving listener and any other value the returning one.
        // The dialog follows the device's 24-hour setting.
        TimePickerDialog timePickerDialog = new TimePickerDialog(new ContextThemeWrapper(this, R.style.MyDialogTheme), (TYPE_LEAVING_TIME == whichTime) ?
                leavingTimeListener : returnTimeListener, selectedHour, selectedMinut, DateFormat.is24HourFormat(this));
        timePickerDialog.show();
    }

    /**
     * particular route time in hours and mins
     *
     * @return route time as text, e.g. "1 hr and 5 mins"
     */
    private String getRouteTimeInMins() {
        StringBuilder routeTimeString = new StringBuilder();
        int hours = routeTime / 60; //since both are ints, you get an int
        int minutes = routeTime;
        if (hours > 0) {
            minutes = (routeTime - (hours * 60));
            routeTimeString.append(hours).append(hours > 1 ? " hrs" : " hr");
            if (minutes > 0) {
                routeTimeString.append(" and ").append(minutes).append(minutes > 1 ? " mins" : " min");
            }
            return routeTimeString.toString();
        }
        routeTimeString.append(minutes).append(minutes > 1 ? " mins" : " min");
        return routeTimeString.toString();
    }

    /**
     * date picker dialog
     *
     * @param selectedYear  selected year
     * @param selectedMonth selected month
     * @param selectedDay   selected day
     */
    private void showDatePicker(int selectedYear, int selectedMonth, int selectedDay) {
        // Opens at the given date, or at today when none has been chosen, as worked out in
        // onClick.
        DatePickerDialog dialog = new DatePickerDialog(new ContextThemeWrapper(this, R.style.MyDialogTheme), this.dateSetListener
                , selectedYear, selectedMonth, selectedDay);
        dialog.show();
        // The minimum is one second before now, so today can be picked but earlier days cannot.
        dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
    }

    /**
     * Accepts a leaving time only if it lies at least routeTime minutes from the returning time,
     * in either direction. With routeTime 45 and a return time of 17:30 (1050), leaving at 17:00
     * (1020) gives a gap of 30 and is rejected, while 09:00 (540) gives 510 and is accepted. With
     * no return time set, the gap is measured from midnight, so 00:30 is rejected for a 45-minute
     * route.
     */
    private final TimePickerDialog.OnTimeSetListener leavingTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker selectedTimePicker, int selectedHour, int selectedMinute) {
            leavingTimeInMins = selectedHour * 60 + selectedMinute;
            long difference = leavingTimeInMins > returningTimeInMins ? (leavingTimeInMins - returningTimeInMins)
                    : (returningTimeInMins - leavingTimeInMins);
            if (difference < routeTime) {//reject if the difference between these two times is < route time
                Toast.makeText(CreateScheduleActivity.this, "Outbound and Inbound time must be " + getRouteTimeInMins() + " apart", Toast.LENGTH_LONG).show();
                leavingTimeInMins = leavingTimeHr * 60 + leavingTimeMin; // back to the accepted time
                return;
            }
            leavingTimeHr = selectedHour;
            leavingTimeMin = selectedMinute;
            tvLeavingTime.setText(getTimeToDisplay(selectedHour, selectedMinute));
        }
    };

    /**
     * Mirror of the leaving listener: the returning time must be at least routeTime minutes from
     * the leaving time. A rejected pick restores the minute total from the last accepted hour and
     * minute.
     */
    private final TimePickerDialog.OnTimeSetListener returnTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker selectedTimePicker, int selectedHour, int selectedMinute) {
            returningTimeInMins = (selectedHour * 60) + selectedMinute;
            long difference = leavingTimeInMins > returningTimeInMins ? (leavingTimeInMins - returningTimeInMins)
                    : (returningTimeInMins - leavingTimeInMins);
            if (difference < routeTime) {//reject if the difference between these two times is < route time
                Toast.makeText(CreateScheduleActivity.this, "Outbound and Inbound time must be " + getRouteTimeInMins() + " apart", Toast.LENGTH_LONG).show();
                returningTimeInMins = returnTimeHr * 60 + returnTimeMin; // back to the accepted time
                return;
            }
            returnTimeHr = selectedHour;
            returnTimeMin = selectedMinute;
            tvReturningTime.setText(getTimeToDisplay(selectedHour, selectedMinute));
        }
    };

    /**
     * Stores the picked date, which is also what onClick reopens the picker with, and then
     * refreshes the form.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            selectedYear = year;
            selectedMonth = monthOfYear;
            selectedDay = dayOfMonth;
            setDateAndrefresh(year, monthOfYear, dayOfMonth);
        }
    };

    /**
     * refresh the ui with the selected date
     *
     * @param year  selected year
     * @param month selected month
     * @param day   selected day
     */
    private void setDateAndrefresh(int year, int month, int day) {
        String currentDate = DateUtil.getDateString(year, month, day);
        tvDate.setText(DateUtil.getFormattedDate(currentDate));
        // Unchecking first makes sure the first-box setChecked(true) in setDaysText changes state.
        // It therefore fires onCheckedChanged, which rebuilds scheduleDates before
        // checkForExistingSchedule reads it.
        unCheckAllDays();
        setDaysText(DateUtil.getDateString(year, month, day));
        checkForExistingSchedule();
    }

    /**
     * check for existing schedule for those days and show response
     */
    private void checkForExistingSchedule() {
        // Notice and link id come from saved schedules on the selected dates. The inner break
        // stops at the first match per date, so the last matching date decides both. Both are
        // cleared first, so a date with no saved schedule shows no notice.
        linkedScheduledId = null;
        tvAlreadyHaveASchedule.setVisibility(View.GONE);
        if (scheduleDates != null && !scheduleDates.isEmpty() && myScheduleModels != null && !myScheduleModels.isEmpty()) {
            for (String date : scheduleDates) {
                for (MyScheduleModel myScheduleData : myScheduleModels) {
                    if (date.equals(myScheduleData.getScheduleDate())) {
                        linkedScheduledId = myScheduleData.getLinkedScheduleId();
                        tvAlreadyHaveASchedule.setVisibility(View.VISIBLE);
                        // Status 2 selects the shared-schedule message; any other status selects
                        // the plain one.
                        if (myScheduleData.getScheduleStatus() == 2) {
                            tvAlreadyHaveASchedule.setText(getString(R.string.already_have_shared_schedule_message));
                        } else {
                            tvAlreadyHaveASchedule.setText(getString(R.string.already_have_schedule_message));
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * hour appender with zero prefix
     *
     * @param value hour value
     * @return hour value in string with zero prefix
     */
    private static String utilTime(int value) {
        return ((10 > value) ?
                "0" + value : String.valueOf(value));
    }

    /**
     * fetch time to display with AM/PM
     *
     * @param selectedHour   hour of day
     * @param selectedMinute minute
     * @return time as hh:mm AM/PM
     */
    private String getTimeToDisplay(int selectedHour, int selectedMinute) {
        String amPm = "";
        if (selectedHour > 24) {
            amPm = "AM";
            selectedHour -= 24;
        } else if (12 < selectedHour) {
            amPm = "PM";
            selectedHour -= 12;
        } else {
            if (selectedHour == 0) {
                selectedHour += 12;
                amPm = "AM";
            } else {
                amPm = (12 == selectedHour ? "PM" : "AM");
            }
        }
        String minute = ((10 > selectedMinute) ?
                "0" + selectedMinute : String.valueOf(selectedMinute));
        return utilTime(selectedHour) + ":" + minute + " " + amPm;
    }


    /**
     * Get already saved my schedules
     */
    private void getMySchedule() {
        WebService webService = new WebService(this);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.getting_your_schedule);
        webService.setUrl("https://api.example/ScheduleService.svc/GetScheduleData");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String responseObject) {
                LogUtils.LOGD(TAG, responseObject);
                GetScheduleModel getScheduleModel = new Gson().fromJson(responseObject, GetScheduleModel.class);
                setModelData(getScheduleModel);
            }

            @Override
            public void onError(VolleyError error) {
            }
        }, getRequestBody(), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Stores the loaded schedules and saves the available miles as text with two decimals, so 12.5
     * is stored as "12.50" under "availableMiles".
     */
    private void setModelData(GetScheduleModel getScheduleModel) {
        myScheduleModels = getScheduleModel.getMyScheduleModels();
        float availableMiles = getScheduleModel.getAvailableMiles();
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        SharedPreferenceManager sharedPrefs = new SharedPreferenceManager(this);
        sharedPrefs.setStringValue("availableMiles", decimalFormat.format(availableMiles));
    }

    /**
     * fetch requested body to get my scheduled data
     *
     * @return my requested schedule json body
     */
    private JSONObject getRequestBody() {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            requestJson.put("CustomerId", new SharedPreferenceManager(this).getCustomerId());
            requestJson.put("AddressId", selectedAddressId);
            requestJson.put("Date", DateUtil.getCurrentDate());
            requestJson.put("NumberOfDays", 30);
            LogUtils.LOGD(TAG, requestJson.toString());
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return requestJson;
    }

    /**
     * show override popup
     *
     * @param myScheduleResponseModels added schedule response
     */
    private void showConflictPopup(final  ConflictedScheduleResponseModel[] myScheduleResponseModels) {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popUpView = layoutInflater.inflate(R.layout.override_schedule_pop_up_menu, null); // inflating popup layout
        popupWindow = getPopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);   //Creation of popup
        popupWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
        ArrayList< ConflictedScheduleResponseModel> scheduleList = new ArrayList<>();
        for ( ConflictedScheduleResponseModel responseModel : myScheduleResponseModels) {
            if (responseModel.getErrorCode() == 1012) {
                scheduleList.add(responseModel);
            }
        }
        ListView lvConflictSchedule = (ListView) popUpView.findViewById(R.id.lvConflictSchedule);
        lvConflictSchedule.setAdapter(new ConflictScheduleListAdapter(this, scheduleList, null));
        Button btnCancel = (Button) popUpView.findViewById(R.id.btnCancel);   //Declare the button cancel
        btnCancel.setOnClickListener(new View.OnClickListener() {   //Button listener
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                getMySchedule();
            }
        });
        Button buttonOverride = (Button) popUpView.findViewById(R.id.btnOverride);   //Declare the button override
        buttonOverride.setText(getString(R.string.override));
        buttonOverride.setOnClickListener(new View.OnClickListener() {   //Button listener
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                saveSchedule(true, myScheduleResponseModels);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            onMenuItemClick();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean selectedState) {
        if (tvDate.getText().toString().equals(getString(R.string.select))) {
            Toast.makeText(this, getString(R.string.select_date_first), Toast.LENGTH_SHORT).show();
        } else {
            setSelectedDates();
        }
    }

    /**
     * Rebuilds scheduleDates from the start date, each checkbox's weekday and the repeat type.
     * Checked boxes add their dates from DateUtil.getScheduleDates, and unchecked boxes remove
     * every copy of theirs. Clearing first makes the result depend only on the current ticks.
     * dayOfWeek must hold seven entries, filled by setDaysText.
     */
    private void setSelectedDates() {
        scheduleDates.clear();
        String dateString = DateUtil.getDateString(selectedYear, selectedMonth, selectedDay);
        for (int index = 0; index < days.size(); index++) {
            ArrayList<String> scheduleDateList = DateUtil.getScheduleDates(dateString, dayOfWeek.get(index), typeRepeat);
            if (days.get(index).isChecked()) {
                scheduleDates.addAll(scheduleDateList);
            } else {
                scheduleDates.removeAll(scheduleDateList);
            }
        }
    }

    /**
     * Each box that changes fires onCheckedChanged.
     */
    private void unCheckAllDays() {
        for (CheckBox day : days) {
            day.setChecked(false);
        }
    }

    /**
     * Used in edit mode so the set of dates cannot change.
     */
    private void disableCheckBoxes() {
        for (CheckBox day : days) {
            day.setEnabled(false);
        }
    }
}
