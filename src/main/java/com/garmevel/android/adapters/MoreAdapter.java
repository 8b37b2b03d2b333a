/*
 * Supplies a list view with one row per string in the more_items array resource, which is read
 * once in the constructor. Each row reuses the recycled view when one is given and otherwise
 * inflates the white-background text layout, then puts the string at that position into tvItem.
 */
package com.garmevel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmevel.android.R;

public class MoreAdapter extends BaseAdapter {

    private Context mContext;
    private String[] moreOptions;

    public MoreAdapter(Context context) {
        mContext = context;
        moreOptions = mContext.getResources().getStringArray(R.array.more_items);
    }

    public int getCount() {
        // A null array counts as an empty list, so no row is ever asked for.
        return moreOptions != null ? moreOptions.length : 0;
    }

    public Object getItem(int position) {
        return moreOptions[position];
    }

    public long getItemId(int position) {
        // The position doubles as the id, because the rows are fixed strings with no id of their
        // own.
        return position;
    }

    // create a new View for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing false keeps the inflated row unattached, since the list view adds it to the
            // parent itself.
            convertView = inflater.inflate(R.layout.text_view_white_background, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tvItem);
        textView.setText(moreOptions[position]);
        return convertView;
    }
}
