/*
 * Shows a grid of fixed money amounts, each printed as a whole number followed by the yuan sign.
 * The amounts come either from the caller's array or from a built-in default set. The row count is
 * the array length, and getItem returns the position, so a click handler must look the amount up
 * itself.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class MoneyGridViewAdatper extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    private int[] moneyType;

    public MoneyGridViewAdatper(Context context, int[] object) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // The caller's array is used directly as the list of amounts.
        this.moneyType = object;
    }

    public MoneyGridViewAdatper(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Default set of five amounts.
        this.moneyType = new int[]{100, 200, 300, 1000, 3000};
    }

    @Override
    public int getCount() {
        return moneyType.length;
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

        // A recycled view is reused and only its label is rewritten.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_money_type, null);
        }

        TextView money = (TextView) convertView.findViewById(R.id.money_type);

        // For example, 300 becomes "300元".
        money.setText(moneyType[position] + "元");

        return convertView;
    }
}
