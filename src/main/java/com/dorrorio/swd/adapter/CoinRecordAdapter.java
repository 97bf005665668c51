/*
 * Shows a list of coin records. Each row has the record's creation time and a signed amount, plus
 * a label chosen from the record's state.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.CoinRecord;

import java.util.List;

public class CoinRecordAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<CoinRecord> coinRecords;

    public CoinRecordAdapter(Context context, List<CoinRecord> coinRecords) {
        inflater=LayoutInflater.from(context);
        this.coinRecords=coinRecords;
    }

    @Override
    public int getCount() {
        return coinRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the record.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up views only for a new row; recycled rows reuse the holder in their
        // tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_coin,null);
            holder.money=(TextView)convertView.findViewById(R.id.coin_money);
            holder.time=(TextView)convertView.findViewById(R.id.coin_time);
            holder.type=(TextView)convertView.findViewById(R.id.coin_type);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        CoinRecord coinRecord=coinRecords.get(position);
        if(coinRecord!=null) {
            holder.time.setText(coinRecord.getCreatetime());
            // State 1 shows "+n" with the earned label and state 2 shows "-n" with the spent
            // label, so num 5 with state 2 shows -5. Any other state sets neither text, and those
            // views keep whatever they held.
            switch (coinRecord.getState()){
                case 1:
                    holder.money.setText("+"+coinRecord.getNum());
                    holder.type.setText("获得");
                    break;
                case 2:
                    holder.money.setText("-"+coinRecord.getNum());
                    holder.type.setText("支出");
                    break;
            }
        }
        return convertView;
    }

    private class ViewHolder{
        TextView money;
        TextView time;
        TextView type;
    }
}
