/*
 * Lists exchange records. Each row shows a QR code for its pay code, the pay code as text, the
 * amount in yuan, and an expiry time five minutes after the exchange time. The QR image is built
 * on every bind from the pay code, with the app icon passed in as a second bitmap. The expiry
 * string comes from createValidityPeriod, which uses one shared date format.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Exchange;
import com.dorrorio.swd.utils.QRImageUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExchangeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<Exchange> exchanges;

    /**
     * Used both to parse the exchange time and to format the expiry, so both use the pattern
     * yyyy-MM-dd HH:mm:ss.
     */
    private SimpleDateFormat df;
    private Context context;

    public ExchangeAdapter(Context context, List<Exchange> exchanges) {
        this.inflater=LayoutInflater.from(context);
        this.context=context;
        this.exchanges=exchanges;
        df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public int getCount() {
        return exchanges.size();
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
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_card_replacement_record,null);
            holder.validateCode=(TextView)convertView.findViewById(R.id.validate_code);
            holder.money=(TextView)convertView.findViewById(R.id.money);
            holder.validityPeriod=(TextView)convertView.findViewById(R.id.validity_period);
            holder.qrImage=(ImageView)convertView.findViewById(R.id.qr_image);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Exchange exchange=exchanges.get(position);
        if(exchange!=null){

            // Decodes the app icon and builds a new QR bitmap each time a row is bound, recycled
            // rows included.
            Bitmap bitmap=BitmapFactory.decodeResource(context.getResources(),R.mipmap.app_icon);
            QRImageUtils utils=new QRImageUtils(exchange.getPayCode(),bitmap);
            holder.qrImage.setImageBitmap(utils.createQRImage());
            holder.money.setText(exchange.getMoney()+"元");
            holder.validateCode.setText(exchange.getPayCode());
            holder.validityPeriod.setText(createValidityPeriod(exchange.getExchangeTime()));
        }
        return convertView;
    }

    /**
     * Adds 5*60*1000 = 300000 ms to the parsed time and formats it back, so a time ending 10:58:30
     * becomes 11:03:30, carrying into the hour and day as needed. If parsing fails, the input
     * string is returned and shown unchanged.
     */
    private String createValidityPeriod(String date){
        try{
            Date exchangeTime=df.parse(date);
            Date expiryTime=new Date(exchangeTime.getTime()+5*60*1000);
            date=df.format(expiryTime);
        }catch (ParseException e){
            e.printStackTrace();
        }
        return date;
    }

    private class ViewHolder{
        ImageView qrImage;
        TextView validityPeriod;
        TextView validateCode;
        TextView money;
    }
}
