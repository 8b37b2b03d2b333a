/*
 * Shows past rides in a RecyclerView that loads more pages as it scrolls. A null entry in the list
 * becomes a progress row, and any other entry becomes a ride row. Binding the last row calls the
 * load-more listener and sets isLoading, which blocks further calls until the caller runs
 * notifyDataChanged. setMoreDataAvailable(false) stops the calls altogether.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.interfaces.OnLoadMoreListener;
import com.garmevel.android.models.PastRidesModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.utilities.DisplayUtil;
import com.garmevel.android.viewHolders.PastRidesViewHolder;
import com.garmevel.android.viewHolders.ProgressViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class PastRidesAdapter extends RecyclerView.Adapter {

    private final String TAG = getClass().getName();
    private Context context;
    private OnLoadMoreListener loadMoreListener;
    private List<PastRidesModel> pastRidesList;
    /**
     * View type codes returned by getItemViewType and read by onCreateViewHolder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROGRESS = 0;
    /**
     * Set when a load is requested and cleared only by notifyDataChanged, so each page end fires
     * onLoadMore a single time.
     */
    private boolean isLoading = false;
    private boolean isMoreDataAvailable = true;
    private DateUtil dateUtil;

    public PastRidesAdapter(Context context, List<PastRidesModel> pastRidesList) {
        this.context = context;
        this.pastRidesList = pastRidesList;
        dateUtil = new DateUtil();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == VIEW_ITEM) {
            View v = inflater.inflate(R.layout.items_past_rides, parent, false);
            vh = new PastRidesViewHolder(v);
        } else {
            View v = LayoutInflater.from(context).inflate(R.layout.progressbar, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With 20 entries, binding position 19 fires onLoadMore. Binding 19 again while isLoading
        // is still true fires nothing. A missing listener or isMoreDataAvailable being false also
        // stop the call.
        if ((position >= getItemCount() - 1) && (isMoreDataAvailable && !isLoading) && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        if (getItemViewType(position) == VIEW_ITEM) {
            final PastRidesModel pastRidesModel = pastRidesList.get(position);
            PastRidesViewHolder pastRidesViewHolder = (PastRidesViewHolder) holder;
            pastRidesViewHolder.getTvDateTime().setText(
                    String.format(context.getString(R.string.date_time),
                            dateUtil.getFormattedDateFromTimeStamp(pastRidesModel.getDate(), "MM/dd/yyyy"),
                            pastRidesModel.getTime()));
            // Schedule type 0 reads as an outbound trip with a green dot; any other type reads as
            // inbound with a red dot, matching the drawable chosen below.
            pastRidesViewHolder.getTvScheduleTypeAndRoute().setText(
                    String.format(context.getString(R.string.schedule_type_route_name),
                            context.getString(pastRidesModel.getScheduleType() == 0 ?
                                    R.string.outbound_trip : R.string.inbound_trip),
                            pastRidesModel.getRouteName()));
            // Converts 3 dp to pixels for the current screen density before using it as the gap
            // next to the dot.
            int drawablePadding = new DisplayUtil(context).dpToPx(3);
            pastRidesViewHolder.getTvScheduleTypeAndRoute().setCompoundDrawablePadding(drawablePadding);
            pastRidesViewHolder.getTvScheduleTypeAndRoute().setCompoundDrawablesWithIntrinsicBounds(
                    context.getResources().getDrawable(pastRidesModel.getScheduleType() == 0 ?
                            R.drawable.circle_green : R.drawable.circle_red),
                    null, null, null);

            // SharedCustomerDrivingMode
            int drivingMode = pastRidesModel.getSharedCustomerDrivingMode();
            pastRidesViewHolder.getTvSharedWithAndDistance().setText(
                    String.format(context.getString(R.string.shared_with_distance),
                            pastRidesModel.getSharedCustomerName(),
                            getDecimalFormatted(pastRidesModel.getSharedDistance()))
            );
            // Shared driving mode 2 shows the earned amount in green; any other mode shows the
            // spent amount in red.
            setTvEarnedOrSpent(pastRidesViewHolder.getTvEarnedOrSpent(), drivingMode == 2 ? true : false, pastRidesModel);
        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    private void setTvEarnedOrSpent(TextView tvEarnedOrSpent, boolean isEarned, PastRidesModel pastRidesModel) {
        tvEarnedOrSpent.setText(
                String.format(context.getString(R.string.earned_spent_value),
                        context.getString(isEarned ? R.string.earned : R.string.spent),
                        getDecimalFormatted(isEarned ? pastRidesModel.getEarned() : pastRidesModel.getSpent())
                )
        );
        tvEarnedOrSpent.setTextColor(context.getResources().getColor(
                isEarned ? R.color.green : R.color.text_color_red));
    }

    /**
     * Always gives two decimals: 3.456 becomes "3.46" and 2 becomes "2.00". The decimal separator
     * follows the default locale.
     */
    private String getDecimalFormatted(double value) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(value);
    }

    @Override
    public int getItemCount() {
        return pastRidesList == null ? 0 : pastRidesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading footer, so callers add null to show a spinner row.
        return pastRidesList.get(position) != null ? VIEW_ITEM : VIEW_PROGRESS;
    }

    public void setMoreDataAvailable(boolean moreDataAvailable) {
        isMoreDataAvailable = moreDataAvailable;
    }

    /* notify data changes to recycler view */
    public final void notifyDataChanged() {
        notifyDataSetChanged();
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.loadMoreListener = onLoadMoreListener;
    }
}
