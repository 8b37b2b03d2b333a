/*
 * Builds a mixed circles list in a RecyclerView from one list of objects. Strings become section
 * titles, lists of CirclesModel become a horizontal strip of members, and single CirclesModel
 * entries become invitation status rows. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands each row to the configure method for
 * its kind. Tapping a status row opens a full-screen popup with the other member's route and
 * profile details. Its accept and reject buttons post a JSON request through WebService; on
 * success the row is removed from the shared list and the fragment is asked to reload the circle
 * details.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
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
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garmevel.android.R;
import com.garmevel.android.activities.CustomerMessageActivity;
import com.garmevel.android.activities.HomeScreenActivity;
import com.garmevel.android.fragments.CirclesFragment;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.CirclesModel;
import com.garmevel.android.models.RatingModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.ImageUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.CircleConfirmedStatusViewHolder;
import com.garmevel.android.viewHolders.CirclesAddMembersRecyclerViewHolder;
import com.garmevel.android.viewHolders.CirclesConfirmedMembersViewHolder;
import com.garmevel.android.viewHolders.TextViewHolder;
import com.garmevel.android.webservice.WebService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CirclesRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag under which getBody logs each request body.
     */
    private final String TAG = getClass().getName();
    /**
     * ACCEPT, REJECT and INVITE are action codes passed to callAPI and getBody; they pick the
     * endpoint and decide whether the body carries the shared customer address id.
     */
    private final int ACCEPT = 0;
    private final int REJECT = 1;
    private final int INVITE = 2;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder, so the five values must stay distinct from one another.
     */
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_CONFIRMED_MEMBERS = 1;
    public static final int TYPE_ADD_MEMBERS = 2;
    public static final int TYPE_CONFIRMATION_STATUS = 3;
    public static final int TYPE_TITLE_MEET_AND_CONFIRM = 4;
    /**
     * Holds the most recently shown popup so that any of its buttons can close it through
     * dismissPopupWindow; each call to showInvitePopUp replaces it.
     */
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Holds mixed rows: String titles, List<CirclesModel> groups and single CirclesModel entries.
     * The caller's list is kept by reference and is not copied, and callAPI removes rows from it
     * after a successful request.
     */
    private List<Object> items;
    /**
     * Passed to AddMembersAdapter, and asked to reload circle details after a successful accept or
     * reject.
     */
    private CirclesFragment circlesFragment;
    /**
     * Image options from ImageUtil, reused for every profile picture in the rows and in the popup.
     */
    private DisplayImageOptions options;

    public CirclesRecyclerViewAdapter(Context context, List<Object> items,
            CirclesFragment circlesFragment) {
        this.context = context;
        this.items = items;
        this.circlesFragment = circlesFragment;
        options = ImageUtil.getImageOptions();
    }

    /**
     * Inflates one layout per view type. Both title kinds use TextViewHolder with different
     * layouts, and the confirmed-members and add-members rows share one layout but get different
     * holder classes. A type not listed here leaves viewHolder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_TITLE:
                View itemView = inflater.inflate(R.layout.text_view_light_gray_background, parent,
                        false);
                viewHolder = new TextViewHolder(itemView);
                break;

            case TYPE_TITLE_MEET_AND_CONFIRM:
                View confirmationView = inflater.inflate(R.layout.text_text_view_light_gray_background, parent, false);
                viewHolder = new TextViewHolder(confirmationView);
                break;

            case TYPE_CONFIRMED_MEMBERS:
                View confirmedMembersView = inflater
                        .inflate(R.layout.circles_confirmed_members, parent, false);
                viewHolder = new CirclesConfirmedMembersViewHolder(confirmedMembersView);
                break;

            case TYPE_ADD_MEMBERS:
                View membersView = inflater.inflate(R.layout.circles_confirmed_members, parent, false);
                viewHolder = new CirclesAddMembersRecyclerViewHolder(membersView);
                break;

            case TYPE_CONFIRMATION_STATUS:
                View confirmedStatusView = inflater
                        .inflate(R.layout.circles_confirmation_status, parent, false);
                viewHolder = new CircleConfirmedStatusViewHolder(confirmedStatusView);
                break;
        }
        return viewHolder;
    }

    /**
     * Dispatches on the holder's type. TYPE_TITLE_MEET_AND_CONFIRM has no case here, so nothing is
     * bound to that row beyond what its layout inflates with.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_TITLE:
                configureTitleViewHolder((TextViewHolder) holder, position);
                break;

            case TYPE_CONFIRMED_MEMBERS:
                configureConfirmedMembersViewHolder((CirclesConfirmedMembersViewHolder) holder);
                break;

            case TYPE_ADD_MEMBERS:
                configureAddMembersViewHolder((CirclesAddMembersRecyclerViewHolder) holder);
                break;

            case TYPE_CONFIRMATION_STATUS:
                configureConfirmationStatusViewHolder((CircleConfirmedStatusViewHolder) holder,
                        position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows whenever CommonUtils.isEmpty treats the list as empty.
        return CommonUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A String is compared, ignoring case, with the localized meet_confirm text to choose
        // between the two title layouts. A List is typed by the status of its first element, and
        // any other object becomes a status row. A list whose first status is neither 102 nor 101
        // falls through to -1.
        Object object = items.get(position);
        if (object instanceof String) {
            if(((String) object).equalsIgnoreCase(context.getString(R.string.meet_confirm)))
                return TYPE_TITLE_MEET_AND_CONFIRM;
            return TYPE_TITLE;
        } else if (object instanceof List<?>) {
            // This unchecked cast assumes the inner list holds CirclesModel objects, and get(0)
            // requires the list to be non-empty.
            List<CirclesModel> circlesModel = (List<CirclesModel>) object;
            // status 102 marks confirmed members, 101 members that can be added
            if (circlesModel.get(0).getStatus() == 102)
                return TYPE_CONFIRMED_MEMBERS;
            if (circlesModel.get(0).getStatus() == 101)
                return TYPE_ADD_MEMBERS;
        } else
            return TYPE_CONFIRMATION_STATUS;
        return -1;
    }

    /**
     * The stored String is shown in upper case through setAllCaps; the case of the text itself is
     * not changed.
     */
    private void configureTitleViewHolder(TextViewHolder holder, int pos) {
        TextView tvTitle = holder.getTvDate();
        tvTitle.setAllCaps(true);
        tvTitle.setText(items.get(pos).toString());
    }

    /**
     * A new horizontal AddMembersAdapter is built on every bind. It receives the fragment rather
     * than this row's list, so the strip's content comes from that adapter and not from items.
     */
    private void configureAddMembersViewHolder(CirclesAddMembersRecyclerViewHolder holder) {
        RecyclerView recyclerView = holder.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false));
        AddMembersAdapter adapter = new AddMembersAdapter(context, circlesFragment);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * A new ConfirmedMembersAdapter is built on every bind. It gets only the context and loads its
     * members from shared preferences, so the list in items decides only that this row appears.
     */
    private void configureConfirmedMembersViewHolder(CirclesConfirmedMembersViewHolder holder) {
        RecyclerView recyclerView = holder.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false));
        ConfirmedMembersAdapter adapter = new ConfirmedMembersAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Only CirclesModel entries are bound here. Models with status 101 or 102 return before any
     * view is touched.
     */
    private void configureConfirmationStatusViewHolder(CircleConfirmedStatusViewHolder holder,
            final int position) {
        Object object = items.get(position);
        if(object instanceof  CirclesModel) {
            final CirclesModel circlesModel = (CirclesModel) object;
            if (circlesModel.getStatus() == 101 || circlesModel.getStatus() == 102)
                return;

            holder.getTvUserName().setText(circlesModel.getSharedCustomerName());
            TextView textView = holder.getTvConfirmationStatus();
            String confirmationStatus = "";
            // Maps a status code to its display label; for example, 107 gives "Waiting for
            // response", and any unlisted code leaves the label empty. showInvitePopUp compares
            // these exact strings to choose its message and to hide buttons, so editing a label
            // here changes how the popup behaves.
            switch (circlesModel.getStatus()) {
                case 103:
                    confirmationStatus = "Invite sent";
                    break;
                case 104:
                    confirmationStatus = "Received Invitation";
                    break;
                case 105:
                    confirmationStatus = "Denied";
                    break;
                case 106:
                    confirmationStatus = "Denied by other member";
                    break;
                case 107:
                    confirmationStatus = "Waiting for response";
                    break;
                case 108:
                    confirmationStatus = "Confirm to Share Ride";
                    break;
                default:
                    confirmationStatus = "";
            }
            textView.setText(confirmationStatus);
            ImageView ivProfilePic = holder.getProfilePic();
            ImageLoader.getInstance()
                    .displayImage(circlesModel.getProfileImageURL(), ivProfilePic, options,
                            null);

            // A final copy of the label is captured for the click.
            final String status = confirmationStatus;
            // Tapping the row opens the popup for this model, passing the label computed above.
            holder.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msg = status.equals("Waiting for response") ?
                            context.getString(R.string.waiting_for_response_message) :
                            context.getString(R.string.sent_invite_message);
                    showInvitePopUp(circlesModel, status);
                }
            });
        }
    }

    /**
     * Configures one WebService call: the endpoint chosen by the action, error messages shown to
     * the user, a please-wait progress dialog, JSON headers, and the body from getBody. The model
     * is captured so the success handler can find and remove its row.
     */
    private void callAPI(final CirclesModel circlesModel, int action) {
        WebService service = new WebService(context);
        switch (action) {
            case ACCEPT:
                service.setUrl("https://prod.example/CirclesInfoService.svc/ConfirmMemberToCircle");
                break;
            case REJECT:
                service.setUrl("https://prod.example/CirclesInfoService.svc/DeclineMemberInCircle");
                break;
            case INVITE:
                service.setUrl("https://prod.example/CirclesInfoService.svc/InviteMemberToCircle");
                break;
        }
        service.setShowErrMsg(true);
        service.setProgressDialog(R.string.please_wait);
        service.setHeader(getHeader());
        service.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                // On success the row is dropped from items and from the view, at the index the
                // model has now, since an earlier removal may have moved it. Then the fragment
                // reloads the circle details; any exception from that reload is only printed.
                int position = items.indexOf(circlesModel);
                items.remove(circlesModel);
                notifyItemRemoved(position);
                try {
                    circlesFragment.getCirclesDetails();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getBody(circlesModel, action), WebService.JSON_OBJECT_REQUEST);
    }

    /**
     * The body always has CustomerId from stored preferences, SharedCustomerId and AddressId.
     * ACCEPT and REJECT also add SharedCustomerAddressId, while INVITE leaves it out. If a put
     * throws, the stack trace is printed and the object filled so far is returned.
     */
    private JSONObject getBody(CirclesModel circlesModel, int action) {
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject();
            jsonBody.put("CustomerId", new SharedPreferenceManager(context).getCustomerId());
            jsonBody.put("SharedCustomerId", circlesModel.getSharedCustomerId());
            jsonBody.put("AddressId", circlesModel.getAddressId());
            if (action != INVITE)
                jsonBody.put("SharedCustomerAddressId", circlesModel.getSharedCustomerAddressId());
            LogUtils.LOGD(TAG, jsonBody.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

    /**
     * Header map sent with every request, declaring JSON for both the response and the UTF-8
     * request body.
     */
    private HashMap<String, String> getHeader() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Accept", "application/json");
        map.put("Content-Type", "application/json; charset=utf-8");
        return map;
    }

    /**
     * Inflates the popup and shows it centred and full screen through
     * HomeScreenActivity.getPopupWindow, so the context must be that activity. It then wires the
     * buttons and fills the profile fields from the model. Every button dismisses the popup first.
     * Reject and accept then call callAPI, and mail opens CustomerMessageActivity with the
     * sharedCustomerId extra.
     */
    private void showInvitePopUp(final CirclesModel circlesModel, String confirmationStatus) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflatedView = inflater.inflate(R.layout.meet_n_confirm_popup, null, false);
        popupWindow = ((HomeScreenActivity) context)
                .getPopupWindow(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(inflatedView, Gravity.CENTER, 0, 0);

        ImageButton imageButton = (ImageButton) inflatedView.findViewById(R.id.btnCancel);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        Button btnReject = (Button) inflatedView.findViewById(R.id.btnReject);
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                callAPI(circlesModel, REJECT);
            }
        });

        Button btnAccept = (Button) inflatedView.findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                callAPI(circlesModel, ACCEPT);
            }
        });

        Button btnMail = (Button) inflatedView.findViewById(R.id.btnMail);
        btnMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
                Bundle bundle = new Bundle();
                bundle.putInt("sharedCustomerId", circlesModel.getSharedCustomerId());
                Intent intent = new Intent(context, CustomerMessageActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The message follows the row's label. "Confirm to Share Ride" shows the accepted message.
        // "Waiting for response" formats the waiting text with the member's name and hides accept
        // and reject. Any other label, including the empty one, shows the sent-invite message, and
        // a null label hides the message view.
        TextView tvMessage = (TextView) inflatedView.findViewById(R.id.tvMessage);
        String msg = "";
        if (confirmationStatus != null) {
            if (confirmationStatus.equalsIgnoreCase("Confirm to Share Ride")) {
                msg = context.getString(R.string.accepted_by_other_member_message);
            } else if (confirmationStatus.equalsIgnoreCase("Waiting for response")) {
                msg = String.format(context.getString(R.string.waiting_for_response_message),
                        circlesModel.getSharedCustomerName());
                btnAccept.setVisibility(View.GONE);
                btnReject.setVisibility(View.GONE);
            } else
                msg = context.getString(R.string.sent_invite_message);

            tvMessage.setText(msg);
            tvMessage.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            tvMessage.setTextColor(context.getResources().getColor(R.color.text_color));
        } else
            tvMessage.setVisibility(View.GONE);

        TextView tvUserName = (TextView) inflatedView.findViewById(R.id.tvUserName);
        tvUserName.setText(circlesModel.getSharedCustomerName());

        TextView tvOrgAndOccupation = (TextView) inflatedView.findViewById(R.id.tvOrgAndOccupation);
        String occupation = circlesModel.getOccupation();
        String organization = circlesModel.getOrganization();

        // Joins occupation and organisation with " @ ". For example, "Nurse" and "City Hospital"
        // give "Nurse @ City Hospital", organisation alone gives "City Hospital", and if both are
        // empty the view is hidden.
        StringBuilder sb = new StringBuilder();
        boolean isOccupation = false;
        if (!TextUtils.isEmpty(occupation)) {
            isOccupation = true;
            sb.append(occupation);
        }

        if (!TextUtils.isEmpty(organization)) {
            if (isOccupation)
                sb.append(" @ ");
            sb.append(organization);
        }
        tvOrgAndOccupation.setText(sb.toString());
        tvOrgAndOccupation.setVisibility(TextUtils.isEmpty(sb.toString()) ? View.GONE : View.VISIBLE);

        // Formats the overlap miles to two decimals and passes the overlap value unchanged into
        // the percentage_overlap template.
        TextView tvOverlapValue = (TextView) inflatedView.findViewById(R.id.tvOverlapValue);
        tvOverlapValue
                .setText(String.format(context.getResources().getString(R.string.percentage_overlap),
                        getDecimalFormatted(circlesModel.getOverlapMiles()), String.valueOf(circlesModel.getOverlap())));

        ImageView ivProfilePic = (ImageView) inflatedView.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance()
                .displayImage(circlesModel.getProfileImageURL(), ivProfilePic, options, null);

        TextView tvDrive = (TextView) inflatedView.findViewById(R.id.tvExtraDrive);
        tvDrive.setText(String.format(context.getString(R.string.extra_drive),
                String.valueOf(circlesModel.getExtraDrive())));

        TextView tvLeavingTime = (TextView) inflatedView.findViewById(R.id.tvLeavingTime);
        tvLeavingTime
                .setText(String.format(context.getString(R.string.leaving_time_value), circlesModel.getStartTime()));

        TextView tvReturningTime = (TextView) inflatedView.findViewById(R.id.tvReturningTime);
        tvReturningTime
                .setText(String.format(context.getString(R.string.returning_time_value),
                        circlesModel.getReturnTime()));

        // With no overall rating, the bar keeps the rating set in its layout.
        RatingBar ratingBar = (RatingBar) inflatedView.findViewById(R.id.rbUserRating);
        RatingModel ratingModel = circlesModel.getOverallRating();
        if (ratingModel != null)
            ratingBar.setRating(ratingModel.getAverageRating());

        TextView tvVehicleInfo = (TextView) inflatedView.findViewById(R.id.tvVehicleInfo);
        ImageView ivVehicleType = (ImageView) inflatedView.findViewById(R.id.ivVehicleType);

        // With no vehicle details, the icon is hidden and the not-available text is shown. Details
        // without a make also show that text but leave the icon as laid out. With a make, the text
        // shows make and model, and a car or motorbike icon is shown, tinted with
        // vehicle_tint_color.
        CirclesModel.VehicleDetails vehicleDetails = circlesModel.getVehicleDetails();
        if (vehicleDetails == null) {
            ivVehicleType.setVisibility(View.GONE);
            tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
        } else {
            if (TextUtils.isEmpty(vehicleDetails.getVehicleMake()))
                tvVehicleInfo.setText(context.getString(R.string.vehicle_info_na));
            else {
                tvVehicleInfo
                        .setText(String.format(context.getString(R.string.vehicle_info_value),
                                vehicleDetails.getVehicleMake(),
                                vehicleDetails.getVehicleModel()));
                ivVehicleType.setVisibility(View.VISIBLE);
                ivVehicleType.setImageResource(
                        vehicleDetails.isFourWheeler() ? R.drawable.car : R.drawable.motorbike);
                ivVehicleType
                        .setColorFilter(ContextCompat.getColor(context, R.color.vehicle_tint_color),
                                PorterDuff.Mode.SRC_ATOP);
            }
        }

    }

    /**
     * Does nothing when no popup has been shown yet or the last one is already closed.
     */
    private void dismissPopupWindow() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
    }

    /**
     * Always formats to two decimal places: 3.14159 gives "3.14" and 7 gives "7.00". A new
     * formatter is created on each call.
     */
    private String getDecimalFormatted(double overlapMiles) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(overlapMiles);
    }
}
