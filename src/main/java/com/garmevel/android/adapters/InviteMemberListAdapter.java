/*
 * Lists members who can be invited, taken from the dashboard model cached in shared preferences,
 * as a BaseAdapter for a list view. The constructor loads the member list and fixes the row count
 * once, and getView binds each row and opens a popup when it is tapped. The popup shows the
 * member's details and an Invite button. The button sends an invite request and, on success,
 * switches HomeScreenActivity to tab 1. The context must be a HomeScreenActivity, because both the
 * popup and the success callback cast to it.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.DashboardModel;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class InviteMemberListAdapter extends BaseAdapter {

    private final String TAG = InviteMemberListAdapter.class.getName();
    private Context mContext;
    private DashboardModel dashboardModel;
    private List<DashboardModel.MembersToInvite> membersToInviteList;
    /**
     * Set once in the constructor and left at 0 when there is no cached model or member list, so
     * getView then gets no rows.
     */
    private int count = 0;
    /**
     * Built only when a member list exists; with zero rows nothing uses it.
     */
    private DisplayImageOptions options;

    /**
     * The last popup shown, kept so the close and invite buttons can dismiss it.
     */
    private PopupWindow popupWindow;

    public InviteMemberListAdapter(Context context) {
        this.mContext = context;

        // Reads the object stored under "dashboardModel", the same cache key the upcoming-rides
        // adapter reads.
        dashboardModel = new SharedPreferenceManager(mContext).getObject("dashboardModel", DashboardModel.class);
        if (dashboardModel != null && dashboardModel.getMembersToInvite() != null) {
            membersToInviteList = dashboardModel.getMembersToInvite();
            // The count is taken now; it does not follow later size changes in the model's list.
            count = membersToInviteList.size();

            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.icon_profile_pic)
                    .showImageForEmptyUri(R.drawable.icon_profile_pic)
                    .showImageOnFail(R.drawable.icon_profile_pic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            AppController.getInstance().setupUniversalImageLoader(mContext);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Rows are looked up by position in getView and showInvitePopUp, not through this method.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View rowView, final ViewGroup parent) {
        // A recycled row is reused as is, so every text, image and click listener below is set
        // again on each call.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.home_invite_member_list_item, parent, false);
        }

        final DashboardModel.MembersToInvite membersToInvite = membersToInviteList.get(position);

        TextView tvUserName = (TextView) rowView.findViewById(R.id.tvUserName);
        tvUserName.setText(membersToInvite.getSharedCustomerName());

        TextView tvOverlapValue = (TextView) rowView.findViewById(R.id.tvOverlapValue);
        // The overlap integer plus a percentage suffix, e.g. 75 shows as "75" followed by
        // overlap_percentage. The progress bar gets the same 75.
        tvOverlapValue.setText(membersToInvite.getOverlap() + mContext.getResources().getString(R.string.overlap_percentage));

        ProgressBar progressBarOverlap = (ProgressBar) rowView.findViewById(R.id.progressBarOverlap);
        progressBarOverlap.setProgress(membersToInvite.getOverlap());

        ImageView ivProfilePic = (ImageView) rowView.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(membersToInvite.getProfileImageURL(), ivProfilePic, options, null);

        // Tapping a row opens the invite popup for that member
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position and parent captured at bind time; the popup layout is inflated
                // against this parent.
                showInvitePopUp(parent, position);
            }
        });
        return rowView;
    }

    /**
     * Fills a full-screen, centred popup with one member's name, occupation and organisation,
     * overlap, picture, extra drive, leaving and returning times and rating.
     */
    private void showInvitePopUp(final ViewGroup parent, int position) {
        final DashboardModel.MembersToInvite membersToInvite =
                membersToInviteList.get(position);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.invite_popup, parent, false);
        // The cast requires a HomeScreenActivity context. The popup is kept in the field for
        // dismissPopupWindow.
        popupWindow = ((HomeScreenActivity) mContext).getPopupWindow(layout,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

        ImageButton btnCancel = (ImageButton) layout.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        Button btnInvite = (Button) layout.findViewById(R.id.btnInvite);
        btnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is closed before the invite request starts.
                dismissPopupWindow();
                inviteMember(membersToInvite);
            }
        });

        TextView tvUserName = (TextView) layout.findViewById(R.id.tvUserName);
        tvUserName.setText(membersToInvite.getSharedCustomerName());

        TextView tvOrgAndOccupation = (TextView) layout.findViewById(R.id.tvOrgAndOccupation);
        String occupation = membersToInvite.getOccupation();
        String organization = membersToInvite.getOrganization();
        // "Nurse" and "General Hospital" give "Nurse @ General Hospital". An occupation alone
        // keeps the trailing " @ ", and an organisation alone appears by itself.
        StringBuilder orgAndOccupation = new StringBuilder();
        if (!TextUtils.isEmpty(occupation)) {
            orgAndOccupation.append(occupation);
            orgAndOccupation.append(" @ ");
        }
        // Only null is checked here; an empty organisation appends nothing anyway.
        if (organization != null) {
            orgAndOccupation.append(organization);
        }

        tvOrgAndOccupation.setText(orgAndOccupation.toString());
        // When both parts are missing the text is empty and the view is GONE, so it takes no
        // space.
        tvOrgAndOccupation.setVisibility(TextUtils.isEmpty(orgAndOccupation.toString()) ? View.GONE : View.VISIBLE);

        TextView tvOverlapValue = (TextView) layout.findViewById(R.id.tvOverlapValue);
        tvOverlapValue.setText(membersToInvite.getOverlap() + mContext.getResources().getString(R.string.overlap_percentage));

        ImageView ivProfilePic = (ImageView) layout.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(membersToInvite.getProfileImageURL(), ivProfilePic, options, null);

        TextView tvExtraDrive = (TextView) layout.findViewById(R.id.tvExtraDrive);
        // The member's extra drive value fills the extra_drive format string.
        String extraDriveStr = String.format(mContext.getString(R.string.extra_drive), membersToInvite.getExtraDrive());
        tvExtraDrive.setText(extraDriveStr);

        TextView tvLeavingTime = (TextView) layout.findViewById(R.id.tvLeavingTime);
        String leavingTimeStr = String.format(mContext.getString(R.string.leaving_time_value), membersToInvite.getStartTime());
        tvLeavingTime.setText(leavingTimeStr);

        TextView tvReturningTime = (TextView) layout.findViewById(R.id.tvReturningTime);
        String returningTimeStr = String.format(mContext.getString(R.string.returning_time_value), membersToInvite.getReturnTime());
        tvReturningTime.setText(returningTimeStr);

        RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.rbUserRating);
        // The rating is converted to a float for the RatingBar.
        ratingBar.setRating(Float.valueOf(membersToInvite.getRating()));
    }

    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Sends the invite with a "sending invite" progress dialog and error messages enabled; on
     * success it switches HomeScreenActivity to tab 1.
     */
    private void inviteMember(DashboardModel.MembersToInvite membersToInvite) {
        WebService webService = new WebService(mContext);
        webService.setShowErrMsg(true);
        webService.setProgressDialog(R.string.sending_invite);
        webService.setUrl("https://api.carpool.example/M2SCirclesInfoService.svc/InviteMemberToCircle");
        webService.setHeader(getHeader());

        ApiResponseInterface apiResponseInterface = new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                ((HomeScreenActivity) mContext).changeTab(1);
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        webService.JSONRequest(apiResponseInterface, getBody(membersToInvite), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * Body with the logged-in customer id from preferences and the member's shared customer id and
     * address id, logged before returning.
     */
    private JSONObject getBody(DashboardModel.MembersToInvite membersToInvite) {
        JSONObject body = null;
        try {
            body = new JSONObject();
            body.put("CustomerId", new SharedPreferenceManager(mContext).getCustomerId());
            body.put("SharedCustomerId", membersToInvite.getSharedCustomerId());
            body.put("AddressId", membersToInvite.getAddressId());
            LogUtils.LOGD(TAG, body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * JSON Accept and UTF-8 Content-Type headers sent with the invite request.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

}
