/*
 * Binds a list of NavigationDrawerItem to the rows of a ListView. Recycled rows keep a holder in
 * their tag, so findViewById runs only when a row is first inflated. Each bind sets the title,
 * sets the icon when its id is non-negative, and picks a background colour that marks the row at
 * the list's checked position.
 */
package com.tibco.spotfire.metrics.presentation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tibco.spotfire.metrics.R;

import java.util.ArrayList;

/**
 * Adapter responsible for the navigation drawer items.
 *
 */
public class NavigationDrawerItemAdapter extends ArrayAdapter<NavigationDrawerItem> {
    Context mContext;
    int mLayoutResourceId;
    /**
     * The list passed to the superclass constructor; getView reads items from this field by
     * position, and getData hands out the same reference.
     */
    ArrayList<NavigationDrawerItem> mData = null;

    public NavigationDrawerItemAdapter(Context context, int layoutResourceId, ArrayList<NavigationDrawerItem> data) {
        super(context, layoutResourceId, data);
        mLayoutResourceId = layoutResourceId;
        mContext = context;
        mData = data;
    }

    public ArrayList<NavigationDrawerItem> getData() {
        return mData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        NavigationDrawerItemHolder holder;
        if(row == null) {
            // Assumes the context is an Activity; any other Context fails this cast when the first
            // row is inflated.
            LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);
            holder = new NavigationDrawerItemHolder();
            holder.imgIcon = (ImageView)row.findViewById(R.id.imgIcon);
            holder.txtTitle = (TextView)row.findViewById(R.id.txtTitle);
            row.setTag(holder);
        } else {
            holder = (NavigationDrawerItemHolder)row.getTag();
        }
        NavigationDrawerItem item = mData.get(position);
        holder.txtTitle.setText(item.getTitle());
        int iconId = item.getIconId();
        // A negative icon id skips setImageResource, so a recycled row keeps whatever icon it
        // showed before.
        if(iconId >= 0) {
            holder.imgIcon.setImageResource(iconId);
        }
        // Assumes the parent is a ListView. For example, with position 2 checked, only row 2 gets
        // the header background and every other row gets the list background.
        ListView listView = (ListView) parent;
        int selectedPosition = listView.getCheckedItemPosition();
        if(selectedPosition == position) {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.kpi_list_header_background));
        } else {
            row.setBackgroundColor(getContext().getResources().getColor(R.color.kpi_listview_background));
        }
        return row;
    }

    static class NavigationDrawerItemHolder {
        ImageView imgIcon;
        TextView txtTitle;
    }
}
