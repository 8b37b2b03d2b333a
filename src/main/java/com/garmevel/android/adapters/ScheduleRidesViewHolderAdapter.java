/*
 * Fills a RecyclerView with the other customers matched to one schedule type of a day's schedules,
 * and runs the share and cancel actions for them. The constructor splits the schedule details once
 * into the current user's own schedule model and a flat list of matched customers. Each bound row
 * draws an avatar, and tapping it opens a full-screen popup whose button and notes depend on both
 * users' schedule states. Sharing goes through shareRideAPICall, which records the attempt in the
 * PendingShareRideRequest singleton and may stop for payout-account setup; a conflict reply opens
 * an override popup that re-sends the request with the conflict list. A successful share or cancel
 * clears the singleton and fires the RideShared callback. Both popups are stored in the single
 * popupWindow field, so dismissPopupWindow acts only on the one opened last.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garmevel.android.R;
import com.garmevel.android.activities.AddAccountInfoActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.activities.StripeConnectWebview;
import com.garmevel.android.fragments.RidesFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.ConflictedScheduleResponseModel;
import com.garmevel.android.models.MyScheduleModel;
import com.garmevel.android.models.PendingShareRideRequest;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.models.ShareRideJsonRequestModel;
import com.garmevel.android.models.ShareRideResponseModel;
import com.garmevel.android.models.SharedScheduleCustomerModel;
import com.garmevel.android.models.StatusResponse;
import com.garmevel.android.utilities.DecimalFormattedString;
import com.garmevel.android.utilities.DisplayUtil;
import com.garmevel.android.utilities.ImageUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.RazorPayStatusUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.ScheduleRidesViewHolder;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleRidesViewHolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = ScheduleRidesViewHolderAdapter.class.getName();
    private Context context;
    /**
     * Kept after construction because share requests take its schedule date, and
     * getLinkedScheduledID scans its details for an existing linked id.
     */
    private SharedScheduleCustomerModel.Schedules schedules;
    /**
     * The current user's own schedule for the selected type, or null when there is none. A null
     * value changes the popup notes, the share button conditions and the request body.
     */
    private MyScheduleModel myScheduleModel;
    /**
     * One entry per row, in adapter-position order. It is built once in the constructor and not
     * changed afterwards.
     */
    private List<SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails> sharedCustomerDetailsList;
    /**
     * Holds the most recently opened popup, whether the share popup or the override popup.
     */
    private PopupWindow popupWindow;
    private DisplayImageOptions options;
    private float routeDistance;
    /**
     * Called after a successful share or cancel so the owner can reload its data.
     */
    private RidesFragment.RideShared rideShared;

    public ScheduleRidesViewHolderAdapter(Context context, SharedScheduleCustomerModel.Schedules schedules, int routeDistance, int scheduleType, RidesFragment.RideShared rideShared) {
        this.context = context;
        this.schedules = schedules;
        // Both lookups use the same scheduleType, so the own schedule and the listed customers
        // always belong to the same trip direction.
        myScheduleModel = getMySchedule(schedules.getScheduleDetails(), scheduleType);

        sharedCustomerDetailsList = getSharedCustomerDetails(schedules.getScheduleDetails(), scheduleType);

        options = ImageUtil.getImageOptions();

        this.routeDistance = (float) routeDistance;
        LogUtils.LOGD(TAG, "ScheduleRidesViewHolderAdapter :: routeDistance : " + routeDistance);
        this.rideShared = rideShared;
    }

    /**
     * Scans every detail without breaking out of the loop, so when several details share the
     * requested type the last one wins. It returns null when none match or the list is empty.
     */
    private MyScheduleModel getMySchedule(List<SharedScheduleCustomerModel.Schedules.ScheduleDetails> details, int scheduleType) {
        MyScheduleModel myScheduleModel = null;
        for (SharedScheduleCustomerModel.Schedules.ScheduleDetails scheduleDetails : details) {
            if (scheduleDetails.getScheduleType() == scheduleType) {
                myScheduleModel = scheduleDetails.getMyScheduleModel();
            }
        }
        return myScheduleModel;
    }

    /**
     * Flattens the customers of all details into one list and keeps only those whose own schedule
     * type matches. For example, two details each holding a type-0 and a type-1 customer, filtered
     * with scheduleType 0, give both type-0 customers in detail order. An empty result gives zero
     * rows.
     */
    private List<SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails> getSharedCustomerDetails(List<SharedScheduleCustomerModel.Schedules.ScheduleDetails> details, int scheduleType) {
        List<SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails> sharedCustomerDetailsList = new ArrayList<>();
        for (SharedScheduleCustomerModel.Schedules.ScheduleDetails scheduleDetails : details) {
            for (SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails : scheduleDetails.getSharedCustomerDetails()) {
                if (sharedCustomerDetails.getScheduleType() == scheduleType)
                    sharedCustomerDetailsList.add(sharedCustomerDetails);
            }
        }
        return sharedCustomerDetailsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.schedule_user_match, parent, false);
        return new ScheduleRidesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder builds only this holder type for every view
        // type.
        ScheduleRidesViewHolder viewHolder = (ScheduleRidesViewHolder) holder;
        SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails = sharedCustomerDetailsList.get(position);
        final CircleImageView ivProfilePic = viewHolder.getIvProfile();
        ImageLoader.getInstance().displayImage(sharedCustomerDetails.getProfileImageURL(), ivProfilePic, options, null);
        // Status 2 gives a green border when the ride is shared with the current user and a red
        // one otherwise. Status 3 gives a red border. Any other status leaves the border as it is.
        if (sharedCustomerDetails.getScheduleStatus() == 2) {
            if (sharedCustomerDetails.isSharedWithMe()) {
                ivProfilePic.setBorderColor(ContextCompat.getColor(context, R.color.green));
                if(sharedCustomerDetails.isStartingRideStarted()){
                    // A translucent grey tint over the avatar marks a shared ride whose start flag
                    // is set.
                    ivProfilePic.setColorFilter(ContextCompat.getColor(context, R.color.translucent_grey), PorterDuff.Mode.SRC_ATOP);
                }
            } else
                ivProfilePic.setBorderColor(ContextCompat.getColor(context, R.color.text_color_red));
        } else if (sharedCustomerDetails.getScheduleStatus() == 3)
            ivProfilePic.setBorderColor(ContextCompat.getColor(context, R.color.text_color_red));

        ivProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener reads the list again with the captured position at click time
                // instead of using the local variable.
                showShareRidePopUp(sharedCustomerDetailsList.get(position), ivProfilePic, position);
            }
        });
        TextView tvUserName = viewHolder.getTvUserName();

        String name = sharedCustomerDetails.getName();
        if (!TextUtils.isEmpty(name)) {
            // Shows only the first word of the name, so "Ana Lopez" becomes "Ana". A name made
            // only of spaces passes isEmpty, but split returns an empty array, so the else branch
            // shows the raw name.
            String arr[] = name.split(" ");
            if (arr.length > 0) {
                tvUserName.setText(arr[0]);
            } else
                tvUserName.setText(name);
        }

        CircleImageView ivVehicleType = viewHolder.getIvVehicleType();
        // The vehicle icon appears only for driving mode 1. Missing vehicle details fall back to
        // the car icon.
        if (sharedCustomerDetails.getDrivingMode() == 1) {
            ivVehicleType.setVisibility(View.VISIBLE);
            SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails.VehicleDetails vehicleDetails = sharedCustomerDetails.getVehicleDetails();
            if (vehicleDetails == null) {
                ivVehicleType.setImageResource(R.drawable.car);
            } else
                ivVehicleType.setImageResource(vehicleDetails.isFourWheeler() ? R.drawable.car : R.drawable.motorbike);

            ivVehicleType.setColorFilter(ContextCompat.getColor(context, R.color.vehicle_tint_color), PorterDuff.Mode.SRC_ATOP);
        } else
            ivVehicleType.setVisibility(View.GONE);

        // Mode 2 is labelled Rider and every other value is labelled Driver, giving text such as
        // "Rider|08:30".
        String drivingMode = sharedCustomerDetails.getDrivingMode() == 2 ? "Rider" : "Driver";
        viewHolder.getTvTypeAndTime().setText(String.format("%s|%s", drivingMode, sharedCustomerDetails.getStartingTime()));
    }

    private void showShareRidePopUp(final SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails, final CircleImageView ivProfilePic, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shareView = inflater.inflate(R.layout.share_ride_popup, null, false);
        // The context must be a HomeScreenActivity, or this cast throws ClassCastException.
        popupWindow = ((HomeScreenActivity) context).getPopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(shareView, Gravity.CENTER, 0, 0);
        ImageButton btnCancel = (ImageButton) shareView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        // The click handler decides what to do from the button text, which is set further down in
        // this method.
        final Button btnShare = (Button) shareView.findViewById(R.id.btnShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                float distanceInMiles = routeDistance;
                // An unavailable customer (status 3) is refused first. Otherwise the button text
                // chooses the action: the cancel_ride label cancels, and any other label shares.
                if (sharedCustomerDetails.getScheduleStatus() == 3) {
                    Toast.makeText(context, "User is not available for sharing ride.", Toast.LENGTH_SHORT).show();
                } else if (btnShare.getText().toString().equals(context.getString(R.string.cancel_ride))) {
                    cancelRideAPICall(myScheduleModel, sharedCustomerDetails, ivProfilePic);
                } else {
                    // The pending flag is set on the singleton before shareRideAPICall fills in
                    // the request details.
                    setPendingExecutionTask();
                    shareRideAPICall(myScheduleModel, sharedCustomerDetails, ivProfilePic, null, schedules.getScheduleDate());
                }
            }
        });

        TextView tvUserName = (TextView) shareView.findViewById(R.id.tvUserName);
        tvUserName.setText(sharedCustomerDetails.getName());

        int drivingMode = sharedCustomerDetails.getDrivingMode();
        TextView tvDrivingMode = (TextView) shareView.findViewById(R.id.tvDrivingMode);
        tvDrivingMode.setText(String.format(context.getString(drivingMode == 2 ? R.string.share_popup_rider : R.string.share_popup_driver),
                sharedCustomerDetails.getName()));

        TextView tvOverlapValue = (TextView) shareView.findViewById(R.id.tvOverlapValue);
        // Fills the overlap template with the overlap miles, formatted as a decimal, and the
        // overlap percentage.
        tvOverlapValue.setText(String.format(context.getResources().getString(R.string.percentage_overlap),
                DecimalFormattedString.getDecimalFormatted(sharedCustomerDetails.getOverlapMiles()), String.valueOf(sharedCustomerDetails.getOverlapPercentage())));

        ImageView ivProfile = (ImageView) shareView.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(sharedCustomerDetails.getProfileImageURL(), ivProfile, options, null);

        ImageView ivVehicleType = (ImageView) shareView.findViewById(R.id.ivVehicleType);
        TextView tvExtraDrive = (TextView) shareView.findViewById(R.id.tvExtraDrive);
        // For mode 1 the vehicle icon is shown and the extra-drive line is hidden. For other modes
        // the extra-drive amount is shown and the icon is hidden.
        if (drivingMode == 1) {
            tvExtraDrive.setVisibility(View.GONE);
            ivVehicleType.setVisibility(View.VISIBLE);
            SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails.VehicleDetails vehicleDetails = sharedCustomerDetails.getVehicleDetails();
            if (vehicleDetails == null) {
                ivVehicleType.setImageResource(R.drawable.car);
            } else
                ivVehicleType.setImageResource(vehicleDetails.isFourWheeler() ? R.drawable.car : R.drawable.motorbike);

            ivVehicleType.setColorFilter(ContextCompat.getColor(context, R.color.vehicle_tint_color), PorterDuff.Mode.SRC_ATOP);
        } else {
            tvExtraDrive.setText(String.format(context.getString(R.string.extra_drive), String.valueOf(sharedCustomerDetails.getExtraDrive())));
            ivVehicleType.setVisibility(View.GONE);
        }

        TextView tvVehicleInfo = (TextView) shareView.findViewById(R.id.tvVehicleInfo);

        SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails.VehicleDetails vehicleDetails = sharedCustomerDetails.getVehicleDetails();

        // Make and model are shown only when a make is present. Otherwise the not-available text
        // is shown.
        if (vehicleDetails != null && !TextUtils.isEmpty(vehicleDetails.getVehicleMake())) {
            tvVehicleInfo.setText(String.format(context.getString(R.string.vehicle_info_value), vehicleDetails.getVehicleMake(), vehicleDetails.getVehicleModel()));
        } else {
            tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
        }

        // The vehicle line is hidden for riders (mode 2) whatever text it holds.
        tvVehicleInfo.setVisibility(drivingMode == 2 ? View.GONE : View.VISIBLE);

        TextView tvScheduleType = (TextView) shareView.findViewById(R.id.tvScheduleType);

        int scheduleType = sharedCustomerDetails.getScheduleType();
        // Type 0 is labelled outbound with a green dot. Any other type is labelled inbound with a
        // red dot.
        tvScheduleType.setText(String.format(context.getString(R.string.replaceable_string), context.getString(scheduleType == 0 ? R.string.outbound_trip : R.string.inbound_trip)));

        DisplayUtil displayUtil = new DisplayUtil(context);
        // DisplayUtil converts 3 dp into pixels for the current screen density before it is used
        // as drawable padding.
        tvScheduleType.setCompoundDrawablePadding(displayUtil.dpToPx(3));
        tvScheduleType.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(scheduleType == 0 ? R.drawable.circle_green : R.drawable.circle_red), null, null, null);

        TextView tvLeavingTime = (TextView) shareView.findViewById(R.id.tvLeavingTime);
        tvLeavingTime.setText(String.format(context.getString(R.string.leaving_time_value), sharedCustomerDetails.getStartingTime()));

        TextView tvEarnedOrSpent = (TextView) shareView.findViewById(R.id.tvEarnedOrSpent);
        // With mode 1 the amount is a cost in red, from getSpent. Otherwise it is earnings in
        // green, from getEarned.
        if (drivingMode == 1) {
            tvEarnedOrSpent.setText(String.format(context.getString(R.string.earned_spent_value),
                    context.getString(R.string.cost), DecimalFormattedString.getDecimalFormatted(sharedCustomerDetails.getSpent())));
            tvEarnedOrSpent.setTextColor(context.getResources().getColor(R.color.text_color_red));
        } else {
            tvEarnedOrSpent.setText(String.format(context.getString(R.string.earned_spent_value),
                    context.getString(R.string.earn), DecimalFormattedString.getDecimalFormatted(sharedCustomerDetails.getEarned())));
            tvEarnedOrSpent.setTextColor(context.getResources().getColor(R.color.green));
        }

        TextView tvNotes = (TextView) shareView.findViewById(R.id.tvNotes);

        // Without an own schedule the note asks the user to create one. Otherwise the note keeps
        // the layout's text until a branch below replaces it.
        if (myScheduleModel == null) {
            tvNotes.setText(context.getString(R.string.create_schedule_and_share_note));
        }
        // The default label is set before the branches, so only the branches below change it to
        // completed or cancel.
        btnShare.setText(context.getString(R.string.share_ride));

        // && binds tighter than ||, so this reads: the other user's status is 1 AND (no own
        // schedule OR (own status 1 AND same schedule type)). For example, own status 1 with type
        // 0 and the other user's status 1 with type 1 fails the test and moves on to the next
        // branch.
        if (sharedCustomerDetails.getScheduleStatus() == 1 && (myScheduleModel == null || myScheduleModel.getScheduleStatus() == 1 && myScheduleModel.getScheduleType() == sharedCustomerDetails.getScheduleType())) {
            btnShare.setVisibility(View.VISIBLE);
            tvNotes.setVisibility(View.VISIBLE);
        } else if (myScheduleModel != null && myScheduleModel.isStartingRideStarted()) {
            if (sharedCustomerDetails.isSharedWithMe()) {
                btnShare.setVisibility(View.VISIBLE);
                btnShare.setText(context.getString(R.string.completed));
                btnShare.setEnabled(false);
                tvNotes.setVisibility(View.VISIBLE);
                // The wording is the reverse of the other user's mode: when they drive (mode 1),
                // the current user was riding.
                if (drivingMode == 1)
                    tvDrivingMode.setText(context.getString(R.string.you_were_riding));
                else
                    tvDrivingMode.setText(context.getString(R.string.you_were_driving));
            } else {
                btnShare.setVisibility(View.GONE);
                tvNotes.setVisibility(View.VISIBLE);
                tvNotes.setText(context.getString(R.string.cant_share_more_than_one));
            }
        } else {
            // chck if this user is sharing.
            if (sharedCustomerDetails.isSharedWithMe()) {
                // The button becomes the cancel action, and its label is what the share click
                // handler compares against.
                btnShare.setVisibility(View.VISIBLE);
                btnShare.setText(context.getString(R.string.cancel_ride));
                btnShare.setEnabled(true);
                // The earned or spent line is hidden here because the HTML note below repeats the
                // amount together with the currency unit.
                tvEarnedOrSpent.setVisibility(View.GONE);
                if (drivingMode == 1) {
                    tvDrivingMode.setText(context.getString(R.string.you_are_riding));
                    tvNotes.setText(Html.fromHtml(String.format(context.getString(R.string.share_ride_notes_rider),
                            context.getString(R.string.currency_unit), DecimalFormattedString.getDecimalFormatted(sharedCustomerDetails.getSpent()))));
                } else {
                    tvDrivingMode.setText(context.getString(R.string.you_are_driving));
                    tvNotes.setText(Html.fromHtml(String.format(context.getString(R.string.share_ride_notes_driver),
                            context.getString(R.string.currency_unit), DecimalFormattedString.getDecimalFormatted(sharedCustomerDetails.getEarned()))));
                }
            } else {
                // Without a share button, the note explains why sharing is blocked. The checks run
                // in this order: sharing on another route, then sharing with another user, then a
                // generic message.
                btnShare.setVisibility(View.GONE);
                // A nonzero sharing address that differs from the schedule's own address means the
                // user already shares on another route. getRouteName supplies that route's
                // nickname, or null when no stored route matches.
                if (myScheduleModel != null && myScheduleModel.getSharingScheduleForAddressId() != 0 && myScheduleModel.getAddressId() != myScheduleModel.getSharingScheduleForAddressId()) {
                    tvNotes.setVisibility(View.VISIBLE);
                    tvNotes.setText(String.format(context.getString(R.string.already_sharing_ride_other_route), getRouteName(myScheduleModel.getSharingScheduleForAddressId())));
                } else if (myScheduleModel != null && myScheduleModel.getScheduleStatus() == 2 && sharedCustomerDetails.getScheduleStatus() == 1) {
                    tvNotes.setVisibility(View.VISIBLE);
                    tvNotes.setText(context.getString(R.string.already_sharing_ride_with_other_user));
                } else {
                    tvNotes.setVisibility(View.VISIBLE);
                    tvNotes.setText(context.getString(R.string.already_sharing_or_na));
                }
            }
        }
    }

    /**
     * Marks the process-wide pending-share request as in progress.
     */
    private void setPendingExecutionTask() {
        PendingShareRideRequest pendingShareRideRequest = PendingShareRideRequest.getInstance();
        pendingShareRideRequest.setPendingExecution(true);
    }

    @Override
    public int getItemCount() {
        // The constructor always builds a list, so in practice this returns its size, and zero
        // when no customer matched.
        return sharedCustomerDetailsList != null ? sharedCustomerDetailsList.size() : 0;
    }

    /**
     * Does nothing when no popup has been created yet or the current one is already hidden.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null)
            if (popupWindow.isShowing())
                popupWindow.dismiss();
    }

    /**
     * The singleton is filled before the payout checks, so it already holds the request when the
     * method returns early to show the account dialog. The non-USA early returns clear it at once.
     * On the USA path it stays set until the dialog's cancel button clears it.
     */
    private void shareRideAPICall(final MyScheduleModel myScheduleModel, final SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails, final CircleImageView ivProfilePic, ArrayList<ConflictedScheduleResponseModel> myScheduleConflictArrayList, String date) {
        // Set parameters
        final PendingShareRideRequest pendingShareRideRequest = PendingShareRideRequest.getInstance();
        JSONObject jsonObject = getScheduleRequestBody(myScheduleModel, sharedCustomerDetails, myScheduleConflictArrayList, date);
        // Round-trips the JSON body into the request model so the singleton stores the schedule
        // model that is actually sent, not the myScheduleModel argument.
        ShareRideJsonRequestModel shareRideJsonRequestModel = new Gson().fromJson(jsonObject.toString(), ShareRideJsonRequestModel.class);
        pendingShareRideRequest.setIvProfilePic(ivProfilePic);
        pendingShareRideRequest.setMyScheduleModel(shareRideJsonRequestModel.getMyScheduleModel());
        pendingShareRideRequest.setSharedCustomerDetails(sharedCustomerDetails);
        // Override is true only for a non-empty conflict list. The first share attempt passes
        // null, so it is false.
        pendingShareRideRequest.setOverride(myScheduleConflictArrayList != null && myScheduleConflictArrayList.size() > 0);
        pendingShareRideRequest.setDate(date);

        // When the other user rides, check that payment info is available.
        if (sharedCustomerDetails.getDrivingMode() == 2) {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
            // Users with a USA number need a Stripe account.
            if (sharedPreferenceManager.isUSANumber()) {
                // An empty stored id counts as no account, and the request is not sent.
                if (TextUtils.isEmpty(sharedPreferenceManager.getStringValue("stripeUserId"))) {
                    showAddAccountDialog();
                    return;
                }
            }
            // Other users need bank account details.
            else {
                // A missing bank-account flag, or a bank status equal to the
                // recent-transfer-failed constant, ends the attempt and clears the singleton.
                if (!sharedPreferenceManager.getBooleanValue("hasSetupBankAccount")) {
                    pendingShareRideRequest.setAllToNull();
                    showAddAccountDialog();
                    return;
                } else if (sharedPreferenceManager.getBankAccountStatus() == RazorPayStatusUtils.RECENT_TRANSFER_FAILED) {
                    pendingShareRideRequest.setAllToNull();
                    showAccountStatusDialog(R.string.recent_transfer_failed_message);
                    return;
                }
            }
        }
        // Make webservice call
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.sharing_ride);
        // Every request goes as JSON with the headers from getHeader. A progress dialog is shown
        // while it runs, and error messages are enabled.
        webService.setUrl("https://api.carpool.example/ScheduleService.svc/ShareRide");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                ShareRideResponseModel shareRideResponseModel = new Gson().fromJson(response, ShareRideResponseModel.class);
                // Code 1000 counts as success and 1012 as a schedule conflict. Every other code
                // shows the generic error toast.
                if (shareRideResponseModel.getErrorCode() == 1000) {
                    pendingShareRideRequest.setAllToNull();
                    Toast.makeText(context, "Ride shared successfully!", Toast.LENGTH_SHORT).show();
                    rideShared.onRideShared();
                } else if (shareRideResponseModel.getErrorCode() == 1012) {
                    // Conflict of schedule error.
                    ArrayList<ConflictedScheduleResponseModel> myScheduleConflictArrayList = (ArrayList<ConflictedScheduleResponseModel>) shareRideResponseModel.getConflictingSchedules();
                    // The override popup gets the original myScheduleModel argument, so the retry
                    // builds its body from the same inputs plus the conflict list.
                    showOverridePopup(myScheduleModel, sharedCustomerDetails, ivProfilePic, myScheduleConflictArrayList);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, jsonObject, WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds the share body from the matched customer, the stored customer id and selected
     * address, and the own schedule if one exists. Gson serializes the model to text, and the text
     * is parsed into a JSONObject.
     */
    private JSONObject getScheduleRequestBody(MyScheduleModel myScheduleModel, SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails, ArrayList<ConflictedScheduleResponseModel> myScheduleConflictArrayList, String date) {
        ShareRideJsonRequestModel shareRideJsonRequestModel = new ShareRideJsonRequestModel();
        shareRideJsonRequestModel.setDate(date);
        shareRideJsonRequestModel.setOverlap(sharedCustomerDetails.getOverlapPercentage());
        shareRideJsonRequestModel.setDestinationDuration(sharedCustomerDetails.getDestinationDuration());
        shareRideJsonRequestModel.setOriginDuration(sharedCustomerDetails.getOriginDuration());
        MyScheduleModel sentScheduleModel = new MyScheduleModel();
        // updateMySchedule is false with no own schedule. It is true when both users have the same
        // driving mode or different leaving times. Otherwise it is never set: with own mode 1,
        // other mode 2 and both leaving at "08:30", the model keeps its default.
        if (myScheduleModel == null) {
            shareRideJsonRequestModel.setUpdateMySchedule(false);
        } else if (myScheduleModel.getDrivingMode() == sharedCustomerDetails.getDrivingMode() || !myScheduleModel.getLeavingTime().equalsIgnoreCase(sharedCustomerDetails.getStartingTime())) {
            shareRideJsonRequestModel.setUpdateMySchedule(true);
        }
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        sentScheduleModel.setCustomerId(sharedPreferenceManager.getCustomerId());
        // The stored address id is a long and is cast down to int for the request.
        sentScheduleModel.setAddressId((int) sharedPreferenceManager.getLongValue("selectedAddressId"));
        sentScheduleModel.setScheduleType(sharedCustomerDetails.getScheduleType());
        // Reuses an existing linked id if any own schedule has one, so both directions of a day
        // can share it.
        sentScheduleModel.setLinkedScheduleId(getLinkedScheduledID());
        sentScheduleModel.setOverride(myScheduleConflictArrayList != null && myScheduleConflictArrayList.size() > 0);

        ShareRideJsonRequestModel.SharedCustomerSchedule sharedCustomerSchedule = shareRideJsonRequestModel.new SharedCustomerSchedule();

        // With no own schedule, only the leaving time is set, copied from the other user's start
        // time. Status, mode and schedule id keep the model's defaults.
        if (myScheduleModel != null) {
            sentScheduleModel.setScheduleStatus(myScheduleModel.getScheduleStatus());
            sentScheduleModel.setLeavingTime(myScheduleModel.getLeavingTime());
            sentScheduleModel.setDrivingMode(myScheduleModel.getDrivingMode());
            sentScheduleModel.setScheduleId(myScheduleModel.getScheduleId());
        } else {
            sentScheduleModel.setLeavingTime(sharedCustomerDetails.getStartingTime());
        }
        shareRideJsonRequestModel.setMyScheduleModel(sentScheduleModel);

        sharedCustomerSchedule.setAddressId(sharedCustomerDetails.getAddressId());
        sharedCustomerSchedule.setCustomerId(sharedCustomerDetails.getCustomerId());
        sharedCustomerSchedule.setDrivingMode(sharedCustomerDetails.getDrivingMode());
        sharedCustomerSchedule.setLeavingTime(sharedCustomerDetails.getStartingTime());
        sharedCustomerSchedule.setScheduleStatus(sharedCustomerDetails.getScheduleStatus());
        sharedCustomerSchedule.setScheduleType(sharedCustomerDetails.getScheduleType());
        shareRideJsonRequestModel.setSharedCustomerSchedule(sharedCustomerSchedule);
        shareRideJsonRequestModel.setOverride(myScheduleConflictArrayList != null && myScheduleConflictArrayList.size() > 0);
        // Returns null when serialization or parsing throws, and logs the stack trace.
        JSONObject jsonObject = null;
        try {
            Gson gson = new Gson();
            String jsonInString = gson.toJson(shareRideJsonRequestModel);
            jsonObject = new JSONObject(jsonInString);
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (JSONException | NullPointerException ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns the first non-empty linked id across the details in list order. Otherwise it returns
     * a new random UUID, so repeated calls with no stored id give different values.
     */
    private String getLinkedScheduledID() {
        String linkedSchedule = null;
        // Check if any linked schedule ID is available.
        for (SharedScheduleCustomerModel.Schedules.ScheduleDetails scheduleDetails : schedules.getScheduleDetails()) {
            MyScheduleModel myScheduleModel = scheduleDetails.getMyScheduleModel();
            if (myScheduleModel != null) {
                linkedSchedule = myScheduleModel.getLinkedScheduleId();
                if (!TextUtils.isEmpty(linkedSchedule)) {
                    return linkedSchedule;
                }
            }
        }
        linkedSchedule = UUID.randomUUID().toString();
        return linkedSchedule;
    }

    private HashMap<String, String> getHeader() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accept", "application/json");
        hashMap.put("Content-Type", "application/json; charset=utf-8");
        return hashMap;
    }

    /**
     * Loads the stored route array and returns the nickname of the first route whose address id
     * matches, or null when none matches.
     */
    private String getRouteName(int sharingScheduleForAddressId) {
        SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);
        RoutesDetailsModel[] userRoutesDetails = sharedPreferenceManager.getObject("routesModel", RoutesDetailsModel[].class);
        String routeName = null;
        for (RoutesDetailsModel routesDetailsModel : userRoutesDetails) {
            if (routesDetailsModel.getAddressId() == sharingScheduleForAddressId) {
                routeName = routesDetailsModel.getCommuteNickName();
                break;
            }
        }
        return routeName;
    }

    /**
     * Only the schedule ids are sent. ivProfilePic is accepted but the request does not read it.
     * On code 1000 the singleton is cleared and the callback fires, just as after a share.
     */
    private void cancelRideAPICall(MyScheduleModel myScheduleModel, SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails, CircleImageView ivProfilePic) {
        WebService webService = new WebService(context);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.cancelling_ride);
        webService.setUrl("https://api.carpool.example/ScheduleService.svc/CancelScheduledRide");
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                StatusResponse statusResponse = new Gson().fromJson(response, StatusResponse.class);
                if (statusResponse.getErrorCode() == 1000) {
                    PendingShareRideRequest.getInstance().setAllToNull();
                    Toast.makeText(context, "Ride cancelled successfully!", Toast.LENGTH_SHORT).show();
                    rideShared.onRideShared();
                } else {
                    Toast.makeText(context, context.getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getCancelRequestBody(myScheduleModel, sharedCustomerDetails), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * If myScheduleModel is null, the first put throws, the catch prints the stack trace, and the
     * empty JSONObject created just before is returned.
     */
    private JSONObject getCancelRequestBody(MyScheduleModel myScheduleModel, SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("CustomerScheduleId", myScheduleModel.getScheduleId());
            jsonObject.put("SharedCustomerScheduleId", sharedCustomerDetails.getScheduleId());
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Overwrites popupWindow, so the share popup can no longer be reached through that field.
     */
    private void showOverridePopup(final MyScheduleModel myScheduleModel, final SharedScheduleCustomerModel.Schedules.ScheduleDetails.SharedCustomerDetails sharedCustomerDetails, final CircleImageView ivProfilePic, final ArrayList<ConflictedScheduleResponseModel> myScheduleConflictArrayList) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View shareView = inflater.inflate(R.layout.override_cancel_popup, null, false);
        popupWindow = ((HomeScreenActivity) context).getPopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(shareView, Gravity.CENTER_VERTICAL, 0, 0);
        Button btnCancel = (Button) shareView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                // Choosing cancel abandons the share attempt, so the pending singleton is cleared.
                PendingShareRideRequest.getInstance().setAllToNull();
            }
        });

        Button btnOverride = (Button) shareView.findViewById(R.id.btnOverride);
        btnOverride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                // The retry passes the conflict list, which sets the override flags in both the
                // request body and the singleton.
                shareRideAPICall(myScheduleModel, sharedCustomerDetails, ivProfilePic, myScheduleConflictArrayList, schedules.getScheduleDate());
            }
        });

        ListView lvConflictSchedule = (ListView) shareView.findViewById(R.id.lvConflictSchedule);
        lvConflictSchedule.setVisibility(View.VISIBLE);
        // The conflict list adapter receives the override button together with the conflicting
        // schedules.
        lvConflictSchedule.setAdapter(new ConflictScheduleListAdapter(context, myScheduleConflictArrayList, btnOverride));
    }

    /**
     * The positive button opens the payout setup screen and leaves the pending request in place.
     * The negative button clears it.
     */
    private void showAddAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyDialogTheme));
        builder.setPositiveButton(context.getString(R.string.add_account), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                redirectToPaymentOption();
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PendingShareRideRequest.getInstance().setAllToNull();
                dialog.dismiss();
            }
        });
        builder.setMessage(context.getString(R.string.no_account_info_message));
        builder.show();
    }

    /**
     * Shows only the given message with a single OK button, and the dialog has no other effect.
     */
    private void showAccountStatusDialog(@StringRes int resId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.MyDialogTheme));
        builder.setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setMessage(context.getString(resId));
        builder.show();
    }

    /**
     * Uses the same USA-number check as shareRideAPICall, so the screen opened matches the account
     * type that check asked for.
     */
    private void redirectToPaymentOption() {
        Intent intent = new SharedPreferenceManager(context).isUSANumber() ?
                new Intent(context, StripeConnectWebview.class) : new Intent(context, AddAccountInfoActivity.class);
        context.startActivity(intent);
    }
}
