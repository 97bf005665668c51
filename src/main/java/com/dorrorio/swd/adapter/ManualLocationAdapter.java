/*
 * Supplies city names from a list of ManualLocation objects to a Spinner or other AdapterView. It
 * implements SpinnerAdapter, but it does not override the drop-down view, so BaseAdapter's default
 * is used there. Rows are recycled through a holder stored in each view's tag.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.ManualLocation;

import java.util.List;

/**
 * 人工定位适配器
 */
public class ManualLocationAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater mInflater;

    private List<ManualLocation> manualLocations;

    public ManualLocationAdapter(Context context, List<ManualLocation> manualLocations) {
        mInflater = LayoutInflater.from(context);
        this.manualLocations = manualLocations;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives a spinner with no entries.
        return manualLocations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the ManualLocation element itself, so a selection listener can read its fields.
        return manualLocations.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every entry reports id 0, so callers must identify a selection by its position or
        // element.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The holder is created together with the view, so every recycled view carries one in
            // its tag.
            convertView = mInflater.inflate(R.layout.item_cities, null);
            holder.textName = (TextView) convertView.findViewById(R.id.cities_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ManualLocation location = manualLocations.get(position);
        // A null element leaves the recycled view's earlier text in place.
        if (location != null) {
            holder.textName.setText(location.getCity());
        }
        return convertView;
    }

    private class ViewHolder {
        TextView textName;
    }
}
