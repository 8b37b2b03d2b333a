/*
 * Binds schedule models to RecyclerView rows that show the date, leaving time, trip direction,
 * driving mode and status. Tapping the cancel area posts a delete request through WebService. When
 * that request succeeds, the model is removed from the list and every row is redrawn. Tapping an
 * open schedule whose ride has not started opens CreateScheduleActivity with the model in its
 * extras. The list is kept by reference, so removals change the caller's list as well.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garmevel.android.R;
import com.garmevel.android.activities.CreateScheduleActivity;
import com.garmevel.android.interfaces.ApiResponseInterface;
import com.garmevel.android.models.MyScheduleModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.LogUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.MyScheduleViewHolder;
import com.garmevel.android.webservice.WebService;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = MyScheduleAdapter.class.getName();
    private Context context;
    /**
     * The same list object the caller passed in; deleteSchedule removes entries from it directly.
     */
    private List<MyScheduleModel> myScheduleModelList;

    public MyScheduleAdapter(Context context, List<MyScheduleModel> myScheduleModelList) {
        this.context = context;
        this.myScheduleModelList = myScheduleModelList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_schedule_item, parent, false);
        return new MyScheduleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyScheduleViewHolder scheduleHolder = (MyScheduleViewHolder) holder;
        final MyScheduleModel myScheduleModel = myScheduleModelList.get(position);

        scheduleHolder.getTvDate().setText(DateUtil.getFormattedDate(myScheduleModel.getScheduleDate()));
        scheduleHolder.getTvTime().setText(myScheduleModel.getLeavingTime());
        // Schedule type 1 shows returning with a red dot; every other type shows onwards with a
        // green dot. The same test picks the bundle key when the row is opened for editing.
        if (myScheduleModel.getScheduleType() == 1) {
            scheduleHolder.getTvTripType().setText(context.getString(R.string.returning));
            scheduleHolder.getViewTripType().setBackgroundResource(R.drawable.circle_red);
        } else {
            scheduleHolder.getTvTripType().setText(context.getString(R.string.onwards));
            scheduleHolder.getViewTripType().setBackgroundResource(R.drawable.circle_green);
        }
        // Driving mode 1 shows driving; any other value shows riding.
        scheduleHolder.getTvDrivingMode().setText(
                context.getString(myScheduleModel.getDrivingMode() == 1 ? R.string.driving : R.string.riding));
        final TextView tvStatus = scheduleHolder.getTvStatus();
        final TextView tvCancel = scheduleHolder.getTvCancel();
        final LinearLayout llCancel = scheduleHolder.getLlCancel();
        // The listener keeps the position from this bind, and deleteSchedule removes the entry at
        // that index once the server answers.
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSchedule(myScheduleModel, position);
            }
        });
        RelativeLayout rlHolder = scheduleHolder.getRlHolder();
        // Only schedules with status 1 whose ride has not started can be opened for editing; all
        // others get the listener cleared in the else branch.
        if (myScheduleModel.getScheduleStatus() == 1 && !myScheduleModel.isStartingRideStarted()) {
            rlHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent createSchedule = new Intent(context, CreateScheduleActivity.class);
                    Bundle bundle = new Bundle();
                    // The extras carry this adapter's class name under fromScreen next to the
                    // serialized model.
                    bundle.putString("fromScreen", TAG);
                    if(myScheduleModel.getScheduleType() == 1){
                        bundle.putSerializable("myScheduleDataOutInBound", myScheduleModel);
                    }else{
                        bundle.putSerializable("myScheduleDataOutBound", myScheduleModel);
                    }
                    createSchedule.putExtras(bundle);
                    context.startActivity(createSchedule);
                }
            });
        } else {
            // A recycled row must not keep the edit listener of the schedule it showed before.
            rlHolder.setOnClickListener(null);
        }
        // Precedence matters here. A started ride shows completed whatever its status, and its
        // cancel control is disabled. Otherwise status 2 shows sharing with a Cancel label, and
        // any other status shows open for sharing with a Delete label; both enable the control
        // again, as a recycled row may come from a started ride.
        if (myScheduleModel.isStartingRideStarted()) {
            tvStatus.setText(context.getString(R.string.completed));
            tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_red));
            llCancel.setEnabled(false);
        } else if (myScheduleModel.getScheduleStatus() == 2) {
            tvStatus.setText(context.getString(R.string.sharing));
            tvStatus.setTextColor(context.getResources().getColor(R.color.green));
            tvCancel.setText(R.string.cancel);
            llCancel.setEnabled(true);
        } else {
            tvStatus.setText(context.getString(R.string.open_for_sharing));
            tvStatus.setTextColor(context.getResources().getColor(R.color.dark_grey));
            tvCancel.setText(R.string.delete);
            llCancel.setEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return myScheduleModelList == null ? 0 : myScheduleModelList.size();
    }

    private void deleteSchedule(MyScheduleModel myScheduleModel, final int position) {
        // Each delete builds its own WebService, which shows error messages and a progress dialog
        // with the cancelling text while the request runs.
        WebService webservice = new WebService(context);
        webservice.setShowErrMsg(true);
        webservice.setProgressDialog(R.string.cancelling_schedule);
        webservice.setUrl("https://prod.carpool.example/ScheduleService.svc/DeleteSchedule");
        webservice.setHeader(getHeader());
        // The body built by getCancelRequestBody is posted with the JSON headers, using
        // WebService.JSON_ARRAY_REQUEST as the request kind.
        webservice.JSONRequest(new ApiResponseInterface() {
            @Override
            public void onResponse(String response) {
                LogUtils.LOGD(TAG, response);
                // This removes by the index captured at bind time. notifyDataSetChanged then
                // rebinds every visible row, so each listener picks up its current position.
                myScheduleModelList.remove(position);
                notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {

            }
        }, getCancelRequestBody(myScheduleModel), WebService.JSON_ARRAY_REQUEST);
    }

    /**
     * Builds a body shaped like {"CustomerId":…, "AddressId":…, "Schedule":[{"ScheduleId":…}]}.
     * The customer id and the selected address id come from shared preferences. If a JSONException
     * is thrown, the stack trace is printed and whatever was filled in so far is returned.
     */
    private JSONObject getCancelRequestBody(MyScheduleModel myScheduleModel) {
        JSONObject jsonObject = new JSONObject();
        try {
            SharedPreferenceManager sp = new SharedPreferenceManager(context);
            jsonObject.put("CustomerId", sp.getCustomerId());
            jsonObject.put("AddressId", sp.getLongValue("selectedAddressId"));

            JSONArray jsonArray = new JSONArray();
            JSONObject innerJson = new JSONObject();
            innerJson.put("ScheduleId", myScheduleModel.getScheduleId());
            jsonArray.put(innerJson);
            jsonObject.put("Schedule", jsonArray);
            LogUtils.LOGD(TAG, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Both requests and responses are declared as UTF-8 JSON.
     */
    private HashMap<String, String> getHeader() {
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
