/*
 * Parses a JSON array string into CirclesModel entries with Gson and shows each in a ListView row.
 * Each row has the member's name, an overlap percentage label, an overlap progress bar and a
 * profile picture. Rows are reused through convertView, and getView sets every field on each call
 * so a reused row never shows an earlier member's data.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garmevel.android.AppController;
import com.garmevel.android.R;
import com.garmevel.android.models.CirclesModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class AvailableMatchesListAdapter extends BaseAdapter {

    private CirclesModel[] circlesModels;
    private Context context;
    private DisplayImageOptions options;

    public AvailableMatchesListAdapter(Context context, String availableMatchResult) {

        this.context = context;
        Gson gson = new Gson();
        // Gson returns null for null input, and getCount then reports zero rows.
        circlesModels = gson.fromJson(availableMatchResult, CirclesModel[].class);

        // The profile placeholder covers loading, an empty URL and a failed load. Images are
        // cached in memory and on disk.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_profile_pic)
                .showImageForEmptyUri(R.drawable.icon_profile_pic)
                .showImageOnFail(R.drawable.icon_profile_pic)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).displayer(new SimpleBitmapDisplayer())
                .build();

        AppController.setupUniversalImageLoader(context);

    }

    @Override
    public int getCount() {
        return circlesModels != null ? circlesModels.length : 0;
    }

    /**
     * Every position returns a null item and a zero id, so callers cannot fetch models through the
     * adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.available_matches_list_item, parent, false);
        }
        TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
        tvUserName.setText(circlesModels[position].getSharedCustomerName());

        TextView tvOverlapValue = (TextView) convertView.findViewById(R.id.tvOverlapValue);
        // An overlap of 40 renders as "40" followed by the overlap_percentage string.
        tvOverlapValue.setText(circlesModels[position].getOverlap() + context.getResources().getString(R.string.overlap_percentage));

        ProgressBar progressBarOverlap = (ProgressBar) convertView.findViewById(R.id.progressBarOverlap);
        // The bar's progress is the raw overlap value, read against the maximum the layout sets.
        progressBarOverlap.setProgress(circlesModels[position].getOverlap());

        ImageView ivProfilePic = (ImageView) convertView.findViewById(R.id.ivProfilePic);
        ImageLoader.getInstance().displayImage(circlesModels[position].getProfileImageURL(), ivProfilePic,
                options, null);

        return convertView;
    }
}
