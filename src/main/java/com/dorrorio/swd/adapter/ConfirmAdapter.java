/*
 * Binds each OrderInfo to an order detail row with a fixed store title, picture, name, unit price,
 * quantity, store name and total. Taps on the row's payment and delivery area go to a helper.
 * Images load through a BitmapUtils that caches under a goods directory and shows a default image
 * while loading or after a failed load. The helper is set once through setOnOrderClickHelper and
 * must be in place before that area is tapped, since the tap handler calls it directly.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.OrderInfo;

import java.util.List;

public class ConfirmAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrderInfo> orderInfos;

    /**
     * Only the first helper passed to setOnOrderClickHelper is kept.
     */
    private OnOrderClickHelper mOnOrderClickHelper;
    private BitmapUtils utils;
    private String  storeStr;

    public ConfirmAdapter(Context context, List<OrderInfo> orderInfos) {
        inflater=LayoutInflater.from(context);
        this.orderInfos=orderInfos;
        utils=new BitmapUtils(context, AppConfig.getDiskCacheDir(context,"goods"));
        // The same placeholder serves for loading and for failure, so a picture that fails looks
        // like one still loading.
        utils.configDefaultLoadFailedImage(R.mipmap.default_img);
        utils.configDefaultLoadingImage(R.mipmap.default_img);
    }



    @Override
    public int getCount() {
        return orderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index, not the OrderInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and looked up; recycled ones reuse the holder in their tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_order_detail,null);
            viewHolder=new ViewHolder();
            viewHolder.storeName=(TextView)convertView.findViewById(R.id.store_name);
            viewHolder.goodsImage=(ImageView)convertView.findViewById(R.id.cart_goods_img);
            viewHolder.goodsName=(TextView)convertView.findViewById(R.id.tv_goods_name);
            viewHolder.color=(TextView)convertView.findViewById(R.id.goods_color);
            viewHolder.money=(TextView)convertView.findViewById(R.id.goods_money);
            viewHolder.amount=(TextView)convertView.findViewById(R.id.goods_amount);
            viewHolder.payWay=(TextView)convertView.findViewById(R.id.pay_way);
            viewHolder.distributionWay=(TextView)convertView.findViewById(R.id.dis_way);
            viewHolder.store=(TextView)convertView.findViewById(R.id.store);
            viewHolder.payDisClick=(LinearLayout)convertView.findViewById(R.id.pay_dis_way);
            viewHolder.total=(TextView)convertView.findViewById(R.id.total);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }

        OrderInfo orderInfo=orderInfos.get(position);
        if(orderInfo!=null){
            final int mPosition=position;
            // Every row shows the same fixed store title, whatever the order.
            viewHolder.storeName.setText("校园驿站");
            utils.display(viewHolder.goodsImage,orderInfo.getPicture());
            viewHolder.goodsName.setText(orderInfo.getMonicker());
            viewHolder.money.setText(orderInfo.getPrice().toString()+" 元");
            viewHolder.store.setText(orderInfo.getStoreName());
            // Quantity shows as x followed by the amount, e.g. x3. The total is the stored total
            // price with the yuan suffix, not computed here from price and amount.
            viewHolder.amount.setText("x"+orderInfo.getAmont());
            viewHolder.total.setText(orderInfo.getTotalPrice()+"元");
            // Reattached on each bind so a recycled row reports its current position; this adapter
            // always passes type 1.
            viewHolder.payDisClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnOrderClickHelper.onClick(v,1,mPosition);
                }
            });
        }
        return convertView;
    }

    public void setOnOrderClickHelper(OnOrderClickHelper clickHelper){
        if(mOnOrderClickHelper==null) mOnOrderClickHelper=clickHelper;
    }

    public interface OnOrderClickHelper{
        /**
         * type is 1 for the payment and delivery area, the only caller in this adapter; position
         * is the row index.
         */
        void onClick(View view,int type,int position);
    }

    public class ViewHolder{
        TextView storeName;
        ImageView goodsImage;
        TextView goodsName;
        TextView color;
        TextView money;
        TextView amount;
        TextView payWay;
        TextView distributionWay;
        TextView store;
        TextView total;
        LinearLayout payDisClick;
    }
}
