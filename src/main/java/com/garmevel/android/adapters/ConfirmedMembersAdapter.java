/*
 * Shows confirmed circle members as a horizontal list of first names and profile pictures; tapping
 * one opens that member's shared profile. The member list is not passed in. Instead the
 * constructor reads a CirclesModel array saved in shared preferences under "circlesModel" and
 * keeps only the entries with status 102. On a tap, the saved "routesModel" JSON is parsed to find
 * the route nickname whose address id matches the member's. That nickname, the ids and the name
 * are then passed as extras to SharedCustomerProfileActivity.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.activities.SharedCustomerProfileActivity;
import com.garmevel.android.models.CirclesModel;
import com.garmevel.android.models.RoutesDetailsModel;
import com.garmevel.android.utilities.CommonUtils;
import com.garmevel.android.utilities.SharedPreferenceManager;
import com.garmevel.android.viewHolders.ConfirmedMembersViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is responsible for binding the confirmed circle members with views of recyclerview
 * and displays them in UI
 */

public class ConfirmedMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final String TAG = getClass().getName();
    private Context mContext;
    private List<CirclesModel> items;
    /**
     * The full saved array, including members with other statuses; it is only read in the
     * constructor.
     */
    private CirclesModel[] circlesModelsArray;
    private DisplayImageOptions options;

    /**
     * The loop iterates the stored array directly, so the "circlesModel" preference must already
     * hold an array. Image options use the profile icon while loading, for an empty URL and on
     * failure, and cache in memory and on disk. The universal image loader is set up through
     * AppController before any bind calls ImageLoader.getInstance().
     */
    public ConfirmedMembersAdapter(Context context) {

        this.mContext = context;
        this.circlesModelsArray = new SharedPreferenceManager(mContext).getObject("circlesModel",
                CirclesModel[].class);

        this.items = new ArrayList<>();
        // status 102 marks members already confirmed in the circle
        for (CirclesModel circlesModel : circlesModelsArray) {
            if (circlesModel.getStatus() == 102)
                items.add(circlesModel);
        }

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
        AppController.setupUniversalImageLoader(mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.confirmed_members_view_item, parent, false);
        return new ConfirmedMembersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ConfirmedMembersViewHolder confirmedMembersViewHolder = (ConfirmedMembersViewHolder) holder;
        // Only the first word of the name is shown, found by splitting on a single space; an empty
        // or null name shows an empty string.
        String sharedCustomerName = items.get(position).getSharedCustomerName();
        confirmedMembersViewHolder.getTvUserName().setText(TextUtils.isEmpty(sharedCustomerName) ? ""
                : sharedCustomerName.split(" ")[0]);

        ImageView ivProfilePic = confirmedMembersViewHolder.getIvProfilePic();
        ImageLoader.getInstance()
                .displayImage(items.get(position).getProfileImageURL(), ivProfilePic, options, null);

        // The final position is captured for the click. This class never changes items after
        // construction, so the position still points at the same member when the row is tapped.
        confirmedMembersViewHolder.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String routeName = "";
                Gson gson = new Gson();
                // The route list is re-read and re-parsed from preferences on every tap. The first
                // route whose address id equals the member's supplies routeName. If nothing parses
                // to an array or no route matches, routeName stays empty.
                RoutesDetailsModel[] routesDetailsModels =
                        gson.fromJson(new SharedPreferenceManager(mContext).getStringValue("routesModel"),
                        RoutesDetailsModel[].class);

                if(routesDetailsModels != null) {
                    for (RoutesDetailsModel routesDetailsModel : routesDetailsModels) {
                        if (items.get(position).getAddressId() == routesDetailsModel.getAddressId()) {
                            routeName = routesDetailsModel.getCommuteNickName();
                            break;
                        }
                    }
                }

                // The extras carry both address ids, the route nickname, the member's id and full
                // name, and fromScreen set to "confirmedMember".
                Bundle bundle = new Bundle();
                bundle.putLong("customerAddressId", items.get(position).getAddressId());
                bundle.putString("routeName", routeName);
                bundle.putLong("sharedCustomerAddressId", items.get(position)
                        .getSharedCustomerAddressId());
                bundle.putLong("sharedCustomerId", items.get(position).getSharedCustomerId());
                bundle.putString("userName", items.get(position).getSharedCustomerName());
                bundle.putString("fromScreen", "confirmedMember");
                Intent profileIntent = new Intent(mContext, SharedCustomerProfileActivity.class);
                profileIntent.putExtras(bundle);
                mContext.startActivity(profileIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reports zero whenever CommonUtils.isEmpty treats the filtered list as empty, which
        // includes the case where no saved member has status 102.
        return CommonUtils.isEmpty(items) ? 0 : items.size();
    }

}
