/*
 * Shows a list of coupons, one row each with the amount and its validity text.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Coupon;

import java.util.List;

public class CouponsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Coupon> coupons;

    public CouponsAdapter(Context context, List<Coupon> coupons) {
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.coupons=coupons;
    }

    @Override
    public int getCount() {
        return coupons.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index rather than the Coupon.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new rows are inflated; recycled rows reuse their tagged holder.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_coupons,null);
            holder.money=(TextView)convertView.findViewById(R.id.coup_money);
            holder.time=(TextView)convertView.findViewById(R.id.coup_time);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Coupon coupon=coupons.get(position);
        if(coupon!=null) {
            // The amount is set as given. The validity time gets a fixed validity-label prefix and
            // is otherwise shown exactly as stored.
            holder.money.setText(coupon.getMoney());
            holder.time.setText("有效期："+coupon.getValiditytime());
        }
        return convertView;
    }

    private class ViewHolder{
        TextView money;
        TextView time;
    }
}
