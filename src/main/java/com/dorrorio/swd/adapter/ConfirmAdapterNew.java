/*
 * Read-only list of order lines for a confirmation screen. Each row shows picture, name, unit
 * price with the yuan suffix, quantity as xN, and the item's attribute pairs. Unlike
 * ConfirmAdapter it has no click handling, and getItem returns the OrderInfo itself. Images come
 * from a BitmapUtils caching under a goods directory, with a default image for loading and for
 * failure.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.Constant;
import com.dorrorio.swd.bean.OrderInfo;

import java.util.List;

public class ConfirmAdapterNew extends BaseAdapter {

    private LayoutInflater inflater;
    private List<OrderInfo> orderInfos;

    private BitmapUtils utils;

    public ConfirmAdapterNew(Context context, List<OrderInfo> orderInfos) {
        inflater=LayoutInflater.from(context);
        this.orderInfos=orderInfos;
        utils=new BitmapUtils(context, AppConfig.getDiskCacheDir(context,"goods"));
        utils.configDefaultLoadFailedImage(R.mipmap.default_img);
        utils.configDefaultLoadingImage(R.mipmap.default_img);
    }

    @Override
    public int getCount() {
        return orderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return orderInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder{
        ImageView goodsImage;
        TextView goodsName;
        TextView style;
        TextView money;
        TextView amount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // New rows are inflated and looked up once; recycled rows reuse the holder from their tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_confirm_new,null);
            holder.goodsImage=(ImageView)convertView.findViewById(R.id.cart_goods_img);
            holder.goodsName=(TextView)convertView.findViewById(R.id.tv_goods_name);
            holder.style=(TextView)convertView.findViewById(R.id.goods_style);
            holder.money=(TextView)convertView.findViewById(R.id.goods_money);
            holder.amount=(TextView)convertView.findViewById(R.id.goods_amount);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        OrderInfo orderInfo=orderInfos.get(position);
        if(orderInfo!=null){
            utils.display(holder.goodsImage,orderInfo.getPicture());
            holder.goodsName.setText(orderInfo.getMonicker());
            // Price is concatenated directly, so it appears in whatever form its toString gives,
            // followed by the yuan suffix.
            holder.money.setText(orderInfo.getPrice()+" 元");
            holder.amount.setText("x"+orderInfo.getAmont());
            // Joins attributes as name:value followed by a space, e.g. Size=L gives "Size:L ". An
            // empty attribute list leaves the style text empty.
            StringBuffer sb=new StringBuffer();
            for(Constant constant:orderInfo.getCommodityConstant()){
                sb.append(constant.getConstantName()).append(":").append(constant.getConstantValue())
                        .append(" ");
            }
            holder.style.setText(sb.toString());
        }
        return convertView;
    }
}
