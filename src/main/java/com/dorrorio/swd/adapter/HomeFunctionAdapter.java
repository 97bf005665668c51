/*
 * Fills a home-screen AdapterView from two parallel int arrays: string resource ids for the labels
 * and drawable ids for the icons. The row count is the length of the icon array, and getItem
 * simply returns the position.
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

public class HomeFunctionAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private int[] nameId;

    private int[] iconId;

    public HomeFunctionAdapter(Context context, int[] name, int[] icon) {
        mInflater = LayoutInflater.from(context);
        nameId = name;
        iconId = icon;
    }

    @Override
    public int getCount() {
        return iconId.length;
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
        if (convertView == null) {
            // Uses its own item layout, whose ids differ from those in the function item layout.
            convertView = mInflater.inflate(R.layout.item_hone_function, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.home_function_icon);
        TextView name = (TextView) convertView.findViewById(R.id.home_function_name);
        icon.setImageResource(iconId[position]);
        // Because nameId holds resource ids, setText(int) resolves the label text from resources
        // rather than printing the number.
        name.setText(nameId[position]);
        return convertView;
    }
}
