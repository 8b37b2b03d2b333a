/*
 * Sizes the item view from the device width at construction, then caches the row's name, type,
 * picture, date, amount, route and start views so an adapter can fill them on each bind.
 */
package com.garmevel.android.viewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevel.android.R;
import com.garmevel.android.utilities.DisplayUtil;

public class HomeUpcomingRidesItemHolder extends RecyclerView.ViewHolder {

    private View view;
    private TextView tvUserName;
    private TextView tvType;
    private ImageView ivProfilePic;
    private TextView tvDate;
    private TextView tvEarnedOrSpent;
    private TextView tvRoute;
    private TextView tvStart;

    public HomeUpcomingRidesItemHolder(View itemView) {
        super(itemView);

        view = itemView;

        // DisplayUtil is built from the row's own context and supplies both the device width and
        // the dpToPx conversion used below.
        DisplayUtil displayUtil = new DisplayUtil(itemView.getContext());
        // The width is getDeviceWidth less dpToPx(40). With a width of 1080 and dpToPx(40)
        // returning 120, the row is 960 wide. The height wraps its content, and these params
        // replace any size the layout file gave the root.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(displayUtil.getDeviceWidth() - displayUtil.dpToPx(40), ViewGroup.LayoutParams.WRAP_CONTENT);

        // Applied in the constructor, so the size is fixed once per holder and not recomputed on
        // bind.
        itemView.setLayoutParams(parms);

        tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
        tvType = (TextView) itemView.findViewById(R.id.tvType);
        ivProfilePic = (ImageView) itemView.findViewById(R.id.ivProfilePic);
        tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        tvEarnedOrSpent = (TextView) itemView.findViewById(R.id.tvEarnedOrSpent);
        tvRoute = (TextView) itemView.findViewById(R.id.tvRoute);
        tvStart = (TextView) itemView.findViewById(R.id.tvStart);
    }

    public View getView() {
        return view;
    }

    public TextView getTvUserName() {
        return tvUserName;
    }

    public TextView getTvType() {
        return tvType;
    }

    public ImageView getIvProfilePic() {
        return ivProfilePic;
    }

    public TextView getTvDate() {
        return tvDate;
    }

    public TextView getTvEarnedOrSpent() {
        return tvEarnedOrSpent;
    }

    public TextView getTvRoute() {
        return tvRoute;
    }

    public TextView getTvStart() {
        return tvStart;
    }
}
