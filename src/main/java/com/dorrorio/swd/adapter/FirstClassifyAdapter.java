/*
 * Supplies the rows of a list of first-level categories, one per element of the given list, and
 * marks exactly one row as selected. The selected index is kept in this adapter and read only
 * while a row is being bound. After calling setSelectPositon, the caller must make the list redraw
 * before the new highlight appears.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.FirstClassify;

import java.util.List;

/**
 * 一级分类适配器
 */
public class FirstClassifyAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<FirstClassify> classifies;

    /**
     * Index of the highlighted row. It starts at 0, so the first category is highlighted before
     * any selection is made.
     */
    private int selectPositon = 0;

    public FirstClassifyAdapter(Context context, List<FirstClassify> classifies) {
        this.classifies = classifies;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return classifies.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the FirstClassify element stored there.
        return position;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_classify_nav, null);
        }
        TextView classifyName = (TextView) convertView.findViewById(R.id.classify_name);
        View line = convertView.findViewById(R.id.left_line);
        classifyName.setText(classifies.get(position).getCategoryName());
        // Both branches set the background, the text colour and the marker line, so a recycled row
        // never keeps the look of its earlier position.
        if (position == selectPositon) {
            // An alpha of 0 makes this background fully transparent. The selection is shown only
            // by the orange text and the visible left line.
            classifyName.setBackgroundColor(Color.argb(0, 240, 152, 61));
            classifyName.setTextColor(Color.rgb(240, 152, 61));
            line.setVisibility(View.VISIBLE);
        } else {
            classifyName.setBackgroundColor(Color.WHITE);
            classifyName.setTextColor(Color.BLACK);
            line.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Only stores the index; nothing here refreshes rows that are already on screen.
     */
    public void setSelectPositon(int positon) {
        this.selectPositon = positon;
    }
}
