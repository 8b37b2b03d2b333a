/*
 * Flattens a list of conflict responses into one list of conflicting schedules and shows one row
 * per schedule, with date, route nickname, leaving time, trip direction and a status line. Each
 * flattened schedule takes the date of the response it came from. If no response holds any
 * conflicting schedule, the adapter falls back to one row per response instead. Every row getter
 * and getCount test the same emptiness condition, so the row count and the data read for a
 * position always come from the same list. Binding a row whose ride has started also disables the
 * override button passed in by the caller.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.models.ConflictedScheduleResponseModel;
import com.garmevel.android.models.MyScheduleSaveResponse;
import com.garmevel.android.utilities.SharedPreferenceManager;

import java.util.ArrayList;

public class ConflictScheduleListAdapter extends BaseAdapter
{
    /**
     * Filled once by the constructor and never changed afterwards. Whether it is empty decides
     * which of the two lists drives every row.
     */
    private ArrayList<MyScheduleSaveResponse.ConflictingSchedules> conflictingScheduleList = new ArrayList<>();
    private Context context;

    private Button btnOverride;

    /**
     * The caller's list, kept as it is given. It is only read for rows when the flattened list
     * stays empty.
     */
    private ArrayList<ConflictedScheduleResponseModel> myScheduleSaveResponses;

    public ConflictScheduleListAdapter(Context context, ArrayList<ConflictedScheduleResponseModel> myScheduleSaveResponses, Button btnOverride)
    {
        this.context = context;
        this.myScheduleSaveResponses = myScheduleSaveResponses;
        this.btnOverride = btnOverride;

        if (myScheduleSaveResponses != null)
        {
            // A response whose conflict list is null adds no rows. A null outer list leaves both
            // lists unused, and getCount then returns 0.
            for (ConflictedScheduleResponseModel conflictedScheduleResponseModel : myScheduleSaveResponses)
            {
                if (conflictedScheduleResponseModel.getConflictingSchedules() != null)
                {
                    for (MyScheduleSaveResponse.ConflictingSchedules conflictingSchedules : conflictedScheduleResponseModel.getConflictingSchedules())
                    {
                        // The child schedule is changed in place so that getScheduleDate can read
                        // the date from the row item itself. For example, a response dated D with
                        // two conflicts gives two rows that both show D.
                        conflictingSchedules.setScheduleDate(conflictedScheduleResponseModel.getScheduleDate());
                        conflictingScheduleList.add(conflictingSchedules);
                    }
                }
            }
        }
    }

    @Override
    public int getCount()
    {
        // Example: responses holding 3 and 0 conflicts give 3 rows. Two responses whose conflict
        // lists are both null flatten to nothing, so the count falls back to 2 rows, one per
        // response.
        if (conflictingScheduleList != null && !conflictingScheduleList.isEmpty())
        {
            return conflictingScheduleList.size();
        }
        else
        {
            return myScheduleSaveResponses != null ? myScheduleSaveResponses.size() : 0;
        }
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // A recycled row view is reused. Every text field is set again below, so nothing from the
        // view's earlier position remains.
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.schedule_conflict_item_layout, parent, false);
        }

        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvDate.setText(getScheduleDate(position));

        TextView tvRouteName = (TextView) view.findViewById(R.id.tvRouteName);
        tvRouteName.setText(getCommuteNickName(position));

        TextView tvSchedule = (TextView) view.findViewById(R.id.tvSchedule);
        tvSchedule.setText(getLeavingTime(position));

        TextView tvSchedulType = (TextView) view.findViewById(R.id.tvScheduleType);
        tvSchedulType.setText(getScheduleType(position));

        TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        // Unlike the other fields, the status step may also change the shared override button, not
        // just this row.
        setScheduleStatus(position, tvStatus);

        return view;
    }

    private String getScheduleType(int position)
    {
        int scheduledType = conflictingScheduleList != null && !conflictingScheduleList.isEmpty() ? conflictingScheduleList.get(position).getScheduledType() : myScheduleSaveResponses.get(position).getScheduleType();
        // Type 0 shows the outbound label. Any other value shows the inbound label.
        return context.getString(scheduledType == 0 ? R.string.outbound_trip : R.string.inbound_trip);
    }

    private String getLeavingTime(int position)
    {
        return conflictingScheduleList != null && !conflictingScheduleList.isEmpty() ? conflictingScheduleList.get(position).getLeavingTime() : myScheduleSaveResponses.get(position).getLeavingTime();
    }

    private String getCommuteNickName(int position)
    {
        return conflictingScheduleList != null && !conflictingScheduleList.isEmpty() ? conflictingScheduleList.get(position).getCommuteNickName() : myScheduleSaveResponses.get(position).getCommuteNickName();
    }

    private String getScheduleDate(int position)
    {
        return conflictingScheduleList != null && !conflictingScheduleList.isEmpty() ? conflictingScheduleList.get(position).getScheduleDate() : myScheduleSaveResponses.get(position).getScheduleDate();
    }

    private void setScheduleStatus(int position, TextView tvStatus)
    {
        int scheduleStatus;
        boolean isStartingRideStarted;
        if (conflictingScheduleList != null && !conflictingScheduleList.isEmpty())
        {
            scheduleStatus = conflictingScheduleList.get(position).getScheduleStatus();
            isStartingRideStarted = conflictingScheduleList.get(position).isStartingRideStarted();
        }
        else
        {
            scheduleStatus = myScheduleSaveResponses.get(position).getScheduleStatus();
            isStartingRideStarted = myScheduleSaveResponses.get(position).isStartingRideStarted();
        }

        // A started ride takes priority over the schedule status, whatever that status is.
        if (isStartingRideStarted)
        {
            tvStatus.setText(context.getString(R.string.completed_cant_override));
            tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_red));

            if (btnOverride != null)
            {
                // Once any bound row has a started ride, the button stays disabled. Nothing in
                // this class enables it again, even if that row is later scrolled away.
                btnOverride.setEnabled(false);
            }
        }
        else
        {
            // Only status 2 counts as already sharing and is shown in red. Every other value reads
            // as open for sharing.
            if (2 == scheduleStatus)
            {
                tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_red));

                SharedPreferenceManager sharedPref = new SharedPreferenceManager(context);
                // The stored long is narrowed to int so it can be compared with the schedule's
                // address id.
                int selectedAddressId = (int) sharedPref.getLongValue("selectedAddressId");

                // The address comparison is made only in flattened mode. In fallback mode a
                // status-2 row always shows the "other route" message.
                if (conflictingScheduleList != null && !conflictingScheduleList.isEmpty() && conflictingScheduleList.get(position).getAddressId() == selectedAddressId)
                {
                    tvStatus.setText(context.getString(R.string.already_sharing));
                }
                else
                {
                    tvStatus.setText(context.getString(R.string.already_sharing_other_route));
                }
            }
            else
            {
                tvStatus.setText(context.getString(R.string.open_for_sharing));
                tvStatus.setTextColor(context.getResources().getColor(R.color.text_color_primary));
            }
        }
    }
}
