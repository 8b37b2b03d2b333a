/*
 * Drives the dashboard list by mixing three row kinds, chosen from each item's runtime class: a
 * horizontal strip of upcoming rides, a miles-and-savings summary, and members who can be invited.
 * Tapping an invite row opens a popup filled from that member. Its invite button closes the popup
 * and posts a JSON invite built from the user's customer id and the member's shared customer id
 * and address id. On success it shows a toast and switches the host screen to tab 1. The popup and
 * tab switch cast the context to HomeScreenActivity, so the adapter must be created with that
 * activity. The parent view group and the popup window are kept in fields between calls.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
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
import com.garmevel.android.fragments.HomeFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.DashboardModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.HomeInviteMemberViewHolder;
import com.garmevel.android.viewHolders.HomeMilesAndSavingsViewHolder;
import com.garmevel.android.viewHolders.HomeUpcomingRidesViewHolder;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Tag for the debug log of request bodies.
     */
    private final String TAG = getClass().getName();

    /**
     * These values are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder switch on. All three must stay in step.
     */
    public static final int TYPE_UPCOMING_RIDES = 0;
    public static final int TYPE_MILES_SAVING = 1;
    public static final int TYPE_INVITE_MEMBERS = 2;
    /**
     * Not used directly here; it is handed to each nested upcoming-rides adapter.
     */
    private HomeFragment.ItemRemovedListener itemRemovedListener;

    private Context context;

    private List<Object> items;

    private DisplayImageOptions options;

    /**
     * Holds the popup most recently shown, so the cancel and invite buttons can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Records the last parent given to onCreateViewHolder. The popup uses it as the inflate parent
     * only for layout params, so at least one holder must have been created first.
     */
    private ViewGroup viewGroup;

    public HomeRecyclerViewAdapter(Context context, List<Object> items, HomeFragment.ItemRemovedListener itemRemovedListener)
    {
        this.context = context;
        this.items = items;
        this.itemRemovedListener = itemRemovedListener;

        // The profile placeholder icon covers loading, empty URL and failure. Images are cached in
        // memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();

        AppController.getInstance().setupUniversalImageLoader(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int layoutType)
    {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // Stored for showInvitePopUp, which has no parent of its own to inflate against.
        this.viewGroup = viewGroup;

        switch (layoutType)
        {
            case TYPE_UPCOMING_RIDES:
                view = inflater.inflate(R.layout.home_upcoming_rides_layout, viewGroup, false);
                viewHolder = new HomeUpcomingRidesViewHolder(view);
                break;

            case TYPE_MILES_SAVING:
                view = inflater.inflate(R.layout.home_miles_saving_layout, viewGroup, false);
                viewHolder = new HomeMilesAndSavingsViewHolder(view);
                break;

            case TYPE_INVITE_MEMBERS:
                view = inflater.inflate(R.layout.home_invite_member_list_item, viewGroup, false);
                viewHolder = new HomeInviteMemberViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        // Dispatches on the holder's view type, not on the item. The type was set from the item's
        // class, so each cast matches the holder built for it.
        switch (viewHolder.getItemViewType())
        {
            case TYPE_UPCOMING_RIDES:
                configureUpcomingRidesViewHolder((HomeUpcomingRidesViewHolder) viewHolder, position);
                break;

            case TYPE_MILES_SAVING:
                configureMilesAndSavingsViewHolder((HomeMilesAndSavingsViewHolder) viewHolder, position);
                break;

            case TYPE_INVITE_MEMBERS:
                configureInviteMembersViewHolder((HomeInviteMemberViewHolder) viewHolder, position);
                break;
        }
    }

    @Override
    public int getItemCount()
    {
        // Returns 0 whenever CommonUtils.isEmpty reports the list empty. Otherwise it returns the
        // list size.
        return CommonUtils.isEmpty(items) ? 0 : items.size();
    }

    /**
     * The item at this position is not read. On every bind, a new horizontal layout manager and a
     * new nested adapter are built from only the context and the removal listener.
     */
    private void configureUpcomingRidesViewHolder(HomeUpcomingRidesViewHolder upcomingRidesViewHolder, int position)
    {
        RecyclerView upcomingRidesRecyclerView = upcomingRidesViewHolder.getRecyclerView();
        upcomingRidesRecyclerView.setLayoutManager(new LinearLayoutManager(upcomingRidesRecyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        HomeUpcomingRideViewAdapter homeUpcomingRideViewAdapter = new HomeUpcomingRideViewAdapter(context, itemRemovedListener);
        upcomingRidesRecyclerView.setAdapter(homeUpcomingRideViewAdapter);
        homeUpcomingRideViewAdapter.notifyDataSetChanged();
    }

    private void configureMilesAndSavingsViewHolder(HomeMilesAndSavingsViewHolder homeMilesAndSavingsViewHolder, int position)
    {
        Object object = items.get(position);
        // A mismatched item leaves the recycled holder's old values in place.
        if (object instanceof DashboardModel.DashboardMilesAndSavings)
        {
            DashboardModel.DashboardMilesAndSavings dashboardMilesAndSavings = (DashboardModel.DashboardMilesAndSavings) object;

            homeMilesAndSavingsViewHolder.getTvNumOfRides().setText(String.valueOf(dashboardMilesAndSavings.getNumberOfRides()));
            homeMilesAndSavingsViewHolder.getTvSharedMiles().setText(getDecimalFormatted(dashboardMilesAndSavings.getSharedMiles()));
            // Money fields get the currency unit prefix and two decimals. Ride count is a plain
            // integer.
            homeMilesAndSavingsViewHolder.getTvSpent().setText(context.getString(R.string.currency_unit) + getDecimalFormatted(dashboardMilesAndSavings.getSpent()));
            homeMilesAndSavingsViewHolder.getTvEarned().setText(context.getString(R.string.currency_unit) + getDecimalFormatted(dashboardMilesAndSavings.getEarned()));
            // Savings shown are either the API value or a sum computed by getSavings.
            homeMilesAndSavingsViewHolder.getTvSavings().setText(context.getString(R.string.currency_unit) + getDecimalFormatted(getSavings(dashboardMilesAndSavings.getSavings(), dashboardMilesAndSavings.getEarned(), dashboardMilesAndSavings.getSpent())));
            homeMilesAndSavingsViewHolder.getTvCarbonOffset().setText(getDecimalFormatted(dashboardMilesAndSavings.getCarbonOffset()));
        }
    }

    private void configureInviteMembersViewHolder(HomeInviteMemberViewHolder homeInviteMemberViewHolder, int position)
    {
        Object object = items.get(position);
        if (object instanceof DashboardModel.MembersToInvite)
        {
            final DashboardModel.MembersToInvite membersToInvite = (DashboardModel.MembersToInvite) object;

            homeInviteMemberViewHolder.getTvUserName().setText(membersToInvite.getSharedCustomerName());
            // The same overlap value gives the percent text and the progress bar value. For
            // example, 40 shows "40%" with the bar at 40.
            homeInviteMemberViewHolder.getTvOverlapValue().setText(String.valueOf(membersToInvite.getOverlap()) + "%");
            homeInviteMemberViewHolder.getProgressBar().setProgress(membersToInvite.getOverlap());

            ImageView ivProfileImage = homeInviteMemberViewHolder.getIvProfilePic();
            ImageLoader.getInstance().displayImage(membersToInvite.getProfileImageURL(), ivProfileImage, options, null);

            // The listener is set again on every bind and captures this row's member, so a
            // recycled row opens the right popup.
            homeInviteMemberViewHolder.getView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showInvitePopUp(membersToInvite);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Anything other than the three model classes gets -1.
        Object object = items.get(position);

        if (object instanceof DashboardModel.UpcomingRides)
        {
            return TYPE_UPCOMING_RIDES;
        }
        else if (object instanceof DashboardModel.DashboardMilesAndSavings)
        {
            return TYPE_MILES_SAVING;
        }
        else if (object instanceof DashboardModel.MembersToInvite)
        {
            return TYPE_INVITE_MEMBERS;
        }

        return -1;
    }

    private void showInvitePopUp(final DashboardModel.MembersToInvite membersToInvite)
    {
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the stored parent with attach false, so the parent only supplies layout
        // params.
        View popupView = layoutInflater.inflate(R.layout.invite_popup, viewGroup, false);

        // The host activity builds the popup window at full width and height. The result is kept
        // for dismissPopupWindow.
        popupWindow = ((HomeScreenActivity)context).getPopupWindow(popupView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageButton btnCancel = (ImageButton) popupView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismissPopupWindow();
            }
        });

        Button btnInvite = (Button) popupView.findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup closes before the request starts, so the request's progress dialog is
                // not hidden behind it.
                dismissPopupWindow();
                inviteMember(membersToInvite);
            }
        });

        TextView tvUserName = (TextView) popupView.findViewById(R.id.tvUserName);
        tvUserName.setText(membersToInvite.getSharedCustomerName());

        TextView tvOrgAndOccupation = (TextView) popupView.findViewById(R.id.tvOrgAndOccupation);

        String occupation = membersToInvite.getOccupation();
        String organization = membersToInvite.getOrganization();

        // Joins occupation and organization with " @ " only when both are present. For example,
        // "Nurse" and "City Hospital" give "Nurse @ City Hospital", and organization alone gives
        // "City Hospital". When both are empty the line is hidden.
        StringBuilder stringBuilder = new StringBuilder();
        boolean isOccupationSet = false;
        if (!TextUtils.isEmpty(occupation))
        {
            stringBuilder.append(occupation);
            isOccupationSet = true;
        }

        if (!TextUtils.isEmpty(organization))
        {
            if (isOccupationSet)
            {
                stringBuilder.append(" @ ");
            }

            stringBuilder.append(organization);
        }

        tvOrgAndOccupation.setText(stringBuilder.toString());
        tvOrgAndOccupation.setVisibility(TextUtils.isEmpty(stringBuilder.toString()) ? View.GONE : View.VISIBLE);

        TextView tvOverlapValue = (TextView) popupView.findViewById(R.id.tvOverlapValue);
        // The format gets overlap miles with two decimals first, then the overlap percent.
        tvOverlapValue.setText(String.format(context.getResources().getString(R.string.percentage_overlap),
                getDecimalFormatted(membersToInvite.getOverlapMiles()), String.valueOf(membersToInvite.getOverlap())));

        ImageView ivProfilePic = (ImageView) popupView.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(membersToInvite.getProfileImageURL(), ivProfilePic, options, null);

        TextView tvExtraDrive = (TextView) popupView.findViewById(R.id.tvExtraDrive);
        tvExtraDrive.setText(String.format(context.getString(R.string.extra_drive), membersToInvite.getExtraDrive()));

        TextView tvRouteName = (TextView) popupView.findViewById(R.id.tvRouteName);
        tvRouteName.setVisibility(View.VISIBLE);
        tvRouteName.setText(String.format(context.getString(R.string.route_name_value), membersToInvite.getCommuteNickName()));

        TextView tvVehicleInfo = (TextView) popupView.findViewById(R.id.tvVehicleInfo);

        ImageView ivVehicleType = (ImageView) popupView.findViewById(R.id.ivVehicleType);

        DashboardModel.MembersToInvite.VehicleDetails vehicleDetails = membersToInvite.getVehicleDetails();
        // No vehicle details hides the icon and shows the N/A text. With details but an empty
        // make, only the text falls back, and the icon keeps its layout default visibility.
        if(vehicleDetails == null)
        {
            ivVehicleType.setVisibility(View.GONE);
            tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
        }
        else
        {
            if(TextUtils.isEmpty(vehicleDetails.getVehicleMake()))
            {
                tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
            }
            else
            {
                tvVehicleInfo.setText(String.format(context.getString(R.string.vehicle_info_value), vehicleDetails.getVehicleMake(), vehicleDetails.getVehicleModel()));

                ivVehicleType.setVisibility(View.VISIBLE);
                // Four-wheelers get the car icon and everything else the motorbike icon. Both are
                // tinted with the same color.
                ivVehicleType.setImageResource(vehicleDetails.isFourWheeler() ? R.drawable.car : R.drawable.motorbike);
                ivVehicleType.setColorFilter(ContextCompat.getColor(context, R.color.vehicle_tint_color), PorterDuff.Mode.SRC_ATOP);
            }
        }

        TextView tvLeavingTime = (TextView) popupView.findViewById(R.id.tvLeavingTime);
        tvLeavingTime.setText(String.format(context.getString(R.string.leaving_time_value), membersToInvite.getStartTime()));

        TextView tvReturningTime = (TextView) popupView.findViewById(R.id.tvReturningTime);
        tvReturningTime.setText(String.format(context.getString(R.string.returning_time_value), membersToInvite.getReturnTime()));

        RatingBar rbUserRating = (RatingBar) popupView.findViewById(R.id.rbUserRating);
        rbUserRating.setRating(Float.valueOf(membersToInvite.getRating()));
    }

    private void dismissPopupWindow()
    {
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
    }

    private void inviteMember(DashboardModel.MembersToInvite membersToInvite)
    {
        // Errors are shown to the user, and a progress dialog with the sending-invite text is
        // displayed while the request runs.
        WebService invitedListWebService = new WebService(context);
        invitedListWebService.setShowErrMsg(true);
        invitedListWebService.setProgressDialog(R.string.sending_invite);
        invitedListWebService.setUrl("https://api.example/M2SCirclesInfoService.svc/InviteMemberToCircle");
        invitedListWebService.setHeader(getHeader());
        invitedListWebService.JSONRequest(new ApiResponseInterface()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // Runs only after a successful response. It shows the long toast, then
                        // switches the host activity to tab index 1.
                        Toast.makeText(context, context.getString(R.string.meet_in_public_place), Toast.LENGTH_LONG).show();
                        ((HomeScreenActivity) context).changeTab(1);
                    }

                    @Override
                    public void onError(VolleyError error)
                    {
                    }
                }, getBody(membersToInvite), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Builds the invite body. The user's own id comes from shared preferences, and the member's
     * shared customer id and address id come from the invite model.
     */
    private JSONObject getBody(DashboardModel.MembersToInvite membersToInvite)
    {
        JSONObject jBody = null;
        try
        {
            SharedPreferenceManager sharedPreferenceManager = new SharedPreferenceManager(context);

            jBody = new JSONObject();
            jBody.put("CustomerId", sharedPreferenceManager.getCustomerId());
            jBody.put("SharedCustomerId", membersToInvite.getSharedCustomerId());
            jBody.put("AddressId", membersToInvite.getAddressId());

            LogUtils.LOGD(TAG, jBody.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jBody;
    }

    private HashMap<String, String> getHeader()
    {
        // Both headers declare JSON, matching the JSON object body sent by inviteMember.
        HashMap<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        params.put("Content-Type", "application/json; charset=utf-8");

        return params;
    }

    /**
     * Pattern "0.00" always shows two decimals. For example, 3.456 becomes "3.46" and 0 becomes
     * "0.00". The decimal separator follows the default locale.
     */
    private String getDecimalFormatted(double value)
    {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(value);
    }

    /*Uses the savings from the API response, or earned plus spent when it is not positive*/
    private double getSavings(double savingsResponse, double earned, double spent)
    {
        // Zero or negative API savings fall back to the sum. For example, savings 0, earned 12.5
        // and spent 3.25 give 15.75.
        return savingsResponse > 0 ? savingsResponse : (earned + spent);
    }
}
