/*
 * Shows a grid of circle members read from shared preferences under "circlesModel" and lets the
 * user invite a member or view that member's details. Only members with status 101 are kept. The
 * invite button posts the customer's and the member's ids to the InviteMemberToCircle service
 * through WebService. On success the member is removed from the grid and the owning
 * CirclesFragment reloads its circle details. Tapping a row opens a full-screen detail popup
 * through the hosting HomeScreenActivity, so the context must be that activity. The last popup
 * shown is kept in a field so its cancel button can dismiss it.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.fragments.CirclesFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.CirclesModel;
import com.garmevel.android.models.RatingModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.CirclesAddMembersViewHolder;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getName();

    /**
     * Filtered members backing the grid. A successful invite removes an entry, shifting the
     * indices of later rows.
     */
    private List<CirclesModel> items;
    /**
     * The full saved array, before the status filter.
     */
    private CirclesModel[] circlesModelsArray;
    private Context context;
    private DisplayImageOptions options;

    private CirclesFragment circlesFragment;
    /**
     * The most recently shown popup; each showInvitePopUp call replaces it.
     */
    private PopupWindow popupWindow;

    public AddMembersAdapter(Context context, CirclesFragment circlesFragment) {

        this.context = context;
        this.circlesFragment = circlesFragment;

        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        circlesModelsArray = sp.getObject("circlesModel", CirclesModel[].class);

        items = new ArrayList<>();
        for (CirclesModel circlesModel : circlesModelsArray) {
            // Members whose status is any value other than 101 are left out of the grid.
            if (circlesModel.getStatus() == 101)
                items.add(circlesModel);
        }

        // The profile placeholder stands in while loading, for an empty URL and on failure. Images
        // are cached in memory and on disk.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic).showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();

        AppController.getInstance();
        // The image loader is set up here so displayImage calls made during binding find it ready.
        AppController.setupUniversalImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_member_grid_item, parent, false);
        return new CirclesAddMembersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast relies on onCreateViewHolder building only CirclesAddMembersViewHolder.
        CirclesAddMembersViewHolder holderGrid = (CirclesAddMembersViewHolder) holder;

        final CirclesModel circlesModel = items.get(position);
        holderGrid.getTvUserName().setText(circlesModel.getSharedCustomerName());
        // An overlap of 40 renders as "40% " followed by the overlap string.
        holderGrid.getTvOverlap().setText(circlesModel.getOverlap() + "% " + context.getString(R.string.overlap));


        holderGrid.getBtnInvite().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The invite button sends the request at once, without opening the popup.
                callAPI(circlesModel);
            }
        });

        ImageLoader.getInstance().displayImage(circlesModel.getProfileImageURL(), holderGrid.getIvProfilePic(),
                options, null);

        holderGrid.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null message hides the popup's invite button, so a row tap shows details only.
                showInvitePopUp(circlesModel, null);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Reports zero whenever CommonUtils.isEmpty judges the list empty.
        return CommonUtils.isEmpty(items) ? 0 : items.size();
    }

    private void callAPI(final CirclesModel circlesModel) {

        WebService webService = new WebService(context);

        webService.setUrl("https://prod.carpool.example/M2SCirclesInfoService.svc/InviteMemberToCircle");
        // Asks WebService to show error messages and a progress dialog with the sending_invite
        // text while the request runs.
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.sending_invite);
        webService.setHeader(getHeader());
        webService.JSONRequest(new ApiResponseInterface() {

            @Override
            public void onResponse(String response) {

                // The toast appears before the row is removed or the circles are reloaded.
                Toast.makeText(context, context.getString(R.string.meet_in_public_place), Toast.LENGTH_LONG).show();

                // The member's index is taken now: an earlier invite may have moved its row.
                int position = items.indexOf(circlesModel);
                // Removal and the index lookup both match by equals, so the row found is the one
                // holding this member.
                items.remove(circlesModel);
                notifyItemRemoved(position);

                // Any exception from the reload is printed and swallowed, so the row stays removed
                // even if the refresh fails.
                try {
                    circlesFragment.getCirclesDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // A failed request leaves the member in the grid and changes nothing here.
            @Override
            public void onError(VolleyError error) {

            }
        }, getBody(circlesModel), WebService.JSON_OBJECT_REQUEST);

    }

    /**
     * Builds the request body: CustomerId comes from the saved customer, and the other three
     * fields come from the member. A put failure is printed, and the object is returned with
     * whatever fields were already set.
     */
    private JSONObject getBody(CirclesModel model) {
        JSONObject jsoReq = null;
        try {
            jsoReq = new JSONObject();
            jsoReq.put("CustomerId", new SharedPreferenceManager(context).getCustomerId());
            jsoReq.put("SharedCustomerId", model.getSharedCustomerId());
            jsoReq.put("AddressId", model.getAddressId());
            jsoReq.put("SharedCustomerAddressId", model.getSharedCustomerAddressId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.LOGD(TAG, jsoReq.toString());

        return jsoReq;

    }

    /**
     * JSON accept and content-type headers sent with the invite request.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Accept", "application/json");
        hashMap.put("Content-Type", "application/json; charset=utf-8");

        return hashMap;
    }

    /* Show pop up window on item click */

    private void showInvitePopUp(final CirclesModel model, String message) {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.invite_popup, null, false);
        // The cast requires the adapter's context to be a HomeScreenActivity. The popup fills the
        // screen in both directions.
        popupWindow = ((HomeScreenActivity) context).getPopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageButton btnCancel = (ImageButton) popupView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        Button btnInvite = (Button) popupView.findViewById(R.id.btnInvite);
        // A non-null message turns the invite button into a transparent text label. "Confirm to
        // Share Ride" (any case) shows the accepted message, "Waiting for response" shows the
        // waiting message with the member's name, and any other text shows the sent-invite
        // message.
        if (message != null) {
            String strMessage = context.getString(R.string.sent_invite_message);
            if (message.equalsIgnoreCase("Confirm to Share Ride")) {
                strMessage = context.getString(R.string.accepted_by_other_member_message);
            } else if (message.equalsIgnoreCase("Waiting for response")) {
                strMessage = String.format(context.getString(R.string.waiting_for_response_message),
                        model.getSharedCustomerName());
            }
            btnInvite.setText(strMessage);
            btnInvite.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            btnInvite.setTextColor(context.getResources().getColor(R.color.text_color));
        } else {
            btnInvite.setVisibility(View.GONE);
        }

        TextView tvUserName = (TextView) popupView.findViewById(R.id.tvUserName);
        tvUserName.setText(model.getSharedCustomerName());

        TextView tvOrgAndOccupation = (TextView) popupView.findViewById(R.id.tvOrgAndOccupation);
        String occupation = model.getOccupation();
        String organization = model.getOrganization();
        StringBuilder sbOccupationAndOrganization = new StringBuilder();
        // The " @ " joiner is added only after a non-empty occupation. Occupation "Engineer" with
        // a null organization gives "Engineer @ ", and an empty occupation with organization "Org"
        // gives "Org".
        if (!TextUtils.isEmpty(occupation)) {
            sbOccupationAndOrganization.append(occupation).append(" @ ");
        }
        if (organization != null) {
            sbOccupationAndOrganization.append(organization);
        }
        tvOrgAndOccupation.setText(sbOccupationAndOrganization.toString());
        // The line is hidden when neither part contributed text.
        tvOrgAndOccupation.setVisibility(TextUtils.isEmpty(sbOccupationAndOrganization.toString()) ?
                View.GONE : View.VISIBLE);

        TextView tvOverlapValue = (TextView) popupView.findViewById(R.id.tvOverlapValue);
        // Overlap miles are shown with two decimals, so 3.456 becomes "3.46", next to the overlap
        // percentage.
        tvOverlapValue.setText(String.format(context.getResources().getString(R.string.percentage_overlap),
                getDecimalFormatted(model.getOverlapMiles()), String.valueOf(model.getOverlap())));

        ImageView ivProfilePic = (ImageView) popupView.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(model.getProfileImageURL(), ivProfilePic,
                options, null);

        TextView tvExtraDrive = (TextView) popupView.findViewById(R.id.tvExtraDrive);
        tvExtraDrive.setText(String.format(context.getString(R.string.extra_drive),
                String.valueOf(model.getExtraDrive())));

        TextView tvVehicleInfo = (TextView) popupView.findViewById(R.id.tvVehicleInfo);
        ImageView ivVehicleType = (ImageView) popupView.findViewById(R.id.ivVehicleType);
        CirclesModel.VehicleDetails vehicleDetails = model.getVehicleDetails();
        // With no vehicle details the icon is hidden and the not-available text is shown. A
        // missing make shows the same text but leaves the icon's visibility as the layout set it.
        if (vehicleDetails == null) {
            ivVehicleType.setVisibility(View.GONE);
            tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
        } else {
            if (TextUtils.isEmpty(vehicleDetails.getVehicleMake())) {
                tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
            } else {
                tvVehicleInfo.setText(String.format(context.getString(R.string.vehicle_info_value),
                        vehicleDetails.getVehicleMake(), vehicleDetails.getVehicleModel()));

                ivVehicleType.setVisibility(View.VISIBLE);
                // A four-wheeler gets the car icon and anything else gets the motorbike, both
                // tinted with the vehicle tint color.
                ivVehicleType.setImageResource(vehicleDetails.isFourWheeler() ?
                        R.drawable.car : R.drawable.motorbike);
                ivVehicleType.setColorFilter(ContextCompat.getColor(context, R.color.vehicle_tint_color),
                        PorterDuff.Mode.SRC_ATOP);
            }
        }

        TextView tvLeavingTime = (TextView) popupView.findViewById(R.id.tvLeavingTime);
        tvLeavingTime.setText(String.format(context.getString(R.string.leaving_time_value), model.getStartTime()));

        TextView tvReturningTime = (TextView) popupView.findViewById(R.id.tvReturningTime);
        tvReturningTime.setText(String.format(context.getString(R.string.returning_time_value),
                model.getReturnTime()));

        RatingBar rbUserRating = (RatingBar) popupView.findViewById(R.id.rbUserRating);
        RatingModel ratingModel = model.getOverallRating();
        // Without a rating model the bar keeps its layout default.
        if (ratingModel != null) {
            rbUserRating.setRating(ratingModel.getAverageRating());
        }
    }

    private void dismissPopupWindow() {
        // Dismisses only a popup that exists and is still showing, so repeated cancels do nothing.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private String getDecimalFormatted(double value) {
        // The "0.00" pattern always gives two decimals and at least one integer digit: 0.5 becomes
        // "0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(value);
    }

}
