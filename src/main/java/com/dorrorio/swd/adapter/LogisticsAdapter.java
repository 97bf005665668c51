/*
 * Shows a timeline of logistics records. Each row turns a record's numeric state into a status
 * sentence and shows the record's creation time. The row's position in the list decides how it is
 * drawn: the first entry is orange and the others are gray and black. Connector lines above and
 * below each dot are hidden at the ends, so the dots form one continuous line. Views are recycled
 * through a tag-stored holder.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Logistics;

import java.util.List;

/**
 * 物流适配器
 */
public class LogisticsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Logistics> logisticses;

    public LogisticsAdapter(Context context, List<Logistics> logisticses) {
        this.inflater = LayoutInflater.from(context);
        this.logisticses = logisticses;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list can be shown before any data arrives.
        return logisticses == null ? 0 : logisticses.size();
    }

    @Override
    public Object getItem(int position) {
        return logisticses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // On first inflation the child views are found once and stored as the view's tag. Recycled
        // views get them back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_logistics, null);
            holder.create = (TextView) convertView.findViewById(R.id.create_time);
            holder.status = (TextView) convertView.findViewById(R.id.logistics_status);
            holder.empName = (TextView) convertView.findViewById(R.id.employee);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.img = (ImageView) convertView.findViewById(R.id.dot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Logistics logistics = logisticses.get(position);
        // For a null element, the recycled view is returned without any change.
        if (logistics != null) {
            // States 1 to 8 map to fixed sentences, and most of them add the operator's name.
            // States 5 to 7 also name the store, and state 7 adds the store manager's phone
            // number. No other state value sets any text.
            switch (logistics.getState()) {
                case 1:
                    holder.status.setText("您的订单开始处理【系统】");
                    break;
                case 2:
                    holder.status.setText("您的订单已经完成拣货！【操作员：" + logistics.getEmpname() + "】");
                    break;
                case 3:
                    holder.status.setText("您的订单已经完成打包！【操作员：" + logistics.getEmpname() + "】");
                    break;
                case 4:
                    holder.status.setText("分拣完成，准备出货！【操作员：" + logistics.getEmpname() + "】");
                    break;
                case 5:
                    holder.status.setText("出货完成，准备送往“" + logistics.getStoreName() + "”【操作员：" + logistics.getEmpname() + "】");
                    break;
                case 6:
                    holder.status.setText("您的订单已送达“" + logistics.getStoreName() + "”，正在验收！【操作员：" + logistics.getEmpname() + "】");
                    break;
                case 7:
                    holder.status.setText("验收完成，请尽快前往“" + logistics.getStoreName() + "”领取包裹，店长联系电话：" + logistics.getPhone() + "！【操作员：" + logistics.getEmpname() + "】");
                    break;
                case 8:
                    holder.status.setText("您的订单已经领取！");
                    break;
            }
            holder.create.setText(logistics.getCreatetime());
            // The row's look depends on list size and position. Example with 3 records: position 0
            // is orange with only the bottom line; position 1 is gray with both lines; position 2
            // is gray with only the top line. A single record is orange with neither line.
            if (logisticses.size() == 1) {
                holder.status.setTextColor(Color.rgb(240, 152, 61));
                holder.create.setTextColor(Color.rgb(240, 152, 61));
                holder.lineTop.setVisibility(View.INVISIBLE);
                holder.lineBottom.setVisibility(View.INVISIBLE);
                holder.img.setImageResource(R.drawable.bg_round_orger);
            } else if (logisticses.size() > 1 && position == 0) {
                holder.status.setTextColor(Color.rgb(240, 152, 61));
                holder.create.setTextColor(Color.rgb(240, 152, 61));
                holder.lineTop.setVisibility(View.INVISIBLE);
                holder.lineBottom.setVisibility(View.VISIBLE);
                holder.img.setImageResource(R.drawable.bg_round_orger);
            } else if (logisticses.size() - 1 == position) {
                holder.lineTop.setVisibility(View.VISIBLE);
                holder.lineBottom.setVisibility(View.INVISIBLE);
                holder.img.setImageResource(R.drawable.bg_round_gray);
                holder.status.setTextColor(Color.BLACK);
                holder.create.setTextColor(Color.BLACK);
            } else {
                holder.lineTop.setVisibility(View.VISIBLE);
                holder.lineBottom.setVisibility(View.VISIBLE);
                holder.img.setImageResource(R.drawable.bg_round_gray);
                holder.status.setTextColor(Color.BLACK);
                holder.create.setTextColor(Color.BLACK);
            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views. empName is looked up here but not written to in getView.
     */
    private class ViewHolder {
        TextView create;
        TextView status;
        TextView empName;
        View lineTop;
        View lineBottom;
        ImageView img;
    }
}
