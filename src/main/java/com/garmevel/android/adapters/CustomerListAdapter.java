/*
 * Binds an array of customer models to RecyclerView cards, each showing a profile image, name,
 * route, overlap and distance, and an unread-message badge. Tapping a card opens
 * CustomerMessageActivity with that customer's shared id. The constructor builds the image display
 * options and sets up the shared image loader before any row is bound. The array is held as given,
 * and the item count is its length.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.CustomerMessageActivity;
import com.garmevel.android.models.CustomerListResponseModel;
import com.garmevel.android.viewHolders.CustomerListViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class CustomerListAdapter extends RecyclerView.Adapter
{
    final Context context;
    /**
     * Positions index straight into this array. It must not be null, because getItemCount reads
     * its length.
     */
    private CustomerListResponseModel[] customerListResponseModels;
    private DisplayImageOptions options;

    public CustomerListAdapter(@NonNull final Context context, @NonNull CustomerListResponseModel[] customerListResponseModels)
    {
        this.context = context;
        this.customerListResponseModels = customerListResponseModels;

        // The profile placeholder icon is shown while loading, for an empty URL and on failure.
        // Loaded images are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        // Runs before any displayImage call in onBindViewHolder, which uses the loader's singleton
        // instance.
        AppController.getInstance().setupUniversalImageLoader(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
    {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_customer_list, parent, false);
        return new CustomerListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
    {
        // Only the holder type made in onCreateViewHolder is bound. Any other holder is left
        // untouched.
        if (holder instanceof CustomerListViewHolder)
        {
            final CustomerListViewHolder viewHolder = (CustomerListViewHolder) holder;
            final CustomerListResponseModel customerListResponseModel = customerListResponseModels[position];

            // Passing null means no loading listener; the placeholders from options cover every
            // loading state.
            ImageLoader.getInstance().displayImage(customerListResponseModel.getProfileImageURL(), viewHolder.getIvProfilePic(), options, null);

            viewHolder.getTvUserName().setText(customerListResponseModel.getName());

            viewHolder.getTvRoute().setText(String.format(context.getString(R.string.message_list_route_format), customerListResponseModel.getRouteName()));

            // The format string receives overlap first and distance second, so its placeholders
            // must follow that order.
            viewHolder.getTvOverlap().setText(String.format(context.getString(R.string.message_list_overlap_format), customerListResponseModel.getOverlap(), customerListResponseModel.getDistance()));

            if (customerListResponseModel.getTotalUnreadMessageCount() > 0)
            {
                viewHolder.getTvUnreadMessageCount().setVisibility(View.VISIBLE);
                viewHolder.getTvUnreadMessageCount().setText(String.valueOf(customerListResponseModel.getTotalUnreadMessageCount()));
            }
            else
            {
                // INVISIBLE keeps the badge's space in the layout, so row alignment stays the same
                // whether or not a count is shown.
                viewHolder.getTvUnreadMessageCount().setVisibility(View.INVISIBLE);
            }

            // The listener is replaced on every bind and captures this position's model. A
            // recycled card therefore opens the customer it currently shows.
            viewHolder.getCardView().setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    Intent intent = new Intent(context, CustomerMessageActivity.class);
                    // The receiving activity reads the customer id under this extra key.
                    intent.putExtra("sharedCustomerId", customerListResponseModel.getSharedCustomerId());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return customerListResponseModels.length;
    }
}
