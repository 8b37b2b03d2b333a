package com.garmevel.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.interfaces.OnLoadMoreListener;
import com.garmevel.android.models.CustomerMessageModel;
import com.garmevel.android.utilities.DateUtil;
import com.garmevel.android.viewHolders.MessageViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a conversation. Each message uses the sent or the received layout, chosen in
 * getItemViewType.
 */
public class MessagesAdapter extends RecyclerView.Adapter{
    private final String TAG = getClass().getName();

    private final int VIEW_PROGRESS = 0;
    private final int VIEW_ITEM_SENT = 1;
    private final int VIEW_ITEM_RECEIVED = 2;

    // Messages shown in the list
    private List<CustomerMessageModel.Messages> customerMessageList = new ArrayList<>();
    private Context context;

    private CustomerMessageModel customerMessageModel;
    private boolean isLoading = false, isMoreDataAvailable = true;
    private OnLoadMoreListener loadMoreListener;
    private DateUtil dateUtil;

    // Takes the message list from the given model, if any
    public MessagesAdapter(Context context, CustomerMessageModel customerMessageModel) {
        this.context = context;
        this.customerMessageModel = customerMessageModel;
        if (customerMessageModel != null) {
            // The model's own list is used without copying. A null list is handled by
            // getItemCount.
            customerMessageList = customerMessageModel.getMessageList();
        }
        dateUtil = new DateUtil();
    }

    // Inflates the sent or the received message layout depending on the view type
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Every other type, including VIEW_PROGRESS, gets the received layout.
        if (viewType == VIEW_ITEM_SENT) { // Message sent by the customer
            final View sentView = inflater.inflate(R.layout.sent_message_view, parent, false);
            return new MessageViewHolder(sentView);
        } else { // Message received by the customer

            final View receivedView = inflater.inflate(R.layout.received_message_view, parent, false);
            return new MessageViewHolder(receivedView);

        }
    }

    // Binds the message text and date to the holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Binding the last (oldest, topmost) row asks for the next page, once per load.
        if ((position >= getItemCount() - 1) && (isMoreDataAvailable && !isLoading) && loadMoreListener != null) {
            isLoading = true;
            loadMoreListener.onLoadMore();
        }

        CustomerMessageModel.Messages messages = customerMessageList.get(position);

        // A null entry still takes up a position, but its holder keeps whatever it showed before.
        if (messages != null) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;

            messageViewHolder.getTvMessage().setText(messages.getMessage().trim());

            TextView tvDate = messageViewHolder.getTvDate();
            // Parses month/day/year with seconds and AM/PM. Shows abbreviated month, day, year,
            // "at", then hours:minutes with AM/PM.
            String dateStr = dateUtil.getFormattedDateFromTimeStamp(
                    messages.getMessageDate(), "MM/dd/yyyy hh:mm:ss a", "MMM dd, yyyy 'at' hh:mm a");
            tvDate.setText(dateStr);
        }
    }

    // Here we are returning size of the list
    @Override
    public int getItemCount() {
        return customerMessageList == null ? 0 : customerMessageList.size();
    }

    // Messages sent by the customer use the sent layout, all others the received layout
    @Override
    public int getItemViewType(int position) {
        // Reads the model's list directly. This is the same list the constructor stored in
        // customerMessageList. A missing list or a null entry falls back to the received layout.
        return customerMessageModel != null && customerMessageModel.getMessageList() != null
                && customerMessageModel.getMessageList().get(position) != null ?
                (customerMessageModel.getMessageList().get(position).isSentByCustomer() ?
                        VIEW_ITEM_SENT : VIEW_ITEM_RECEIVED) : VIEW_ITEM_RECEIVED;
    }

    public void setMoreDataAvailable(boolean isMoreDataAvailable) {
        this.isMoreDataAvailable = isMoreDataAvailable;
    }

    // notifyDataSetChanged is final method so we can't override it
    // Notifies the change and resets the loading state
    public final void notifyDataChanged() {
        notifyDataSetChanged();
        // isLoading is cleared only after notifying, so the next load-more starts after the list
        // is refreshed.
        isLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener){
        this.loadMoreListener = loadMoreListener;
    }
}
