/*
 * Fills an AdapterView from parallel arrays of display names and icon drawable ids, reusing the
 * function item layout. The row count is the length of the icon array, so the name array must be
 * at least that long. getItem returns the position rather than any element.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class GenerationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private String[] nameStr;

    private int[] iconRes;

    public GenerationAdapter(Context context, String[] name, int[] icon) {
        this.mInflater = LayoutInflater.from(context);
        this.nameStr = name;
        this.iconRes = icon;
    }

    @Override
    public int getCount() {
        return iconRes.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is; all of its child views are looked up again on every
        // call.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_function, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.function_icon);
        TextView name = (TextView) convertView.findViewById(R.id.function_name);
        ImageView hot = (ImageView) convertView.findViewById(R.id.hot);
        // The shared layout includes a hot badge, which is hidden for every row here.
        hot.setVisibility(View.GONE);
        icon.setImageResource(iconRes[position]);
        name.setText(nameStr[position]);
        return convertView;
    }
}
