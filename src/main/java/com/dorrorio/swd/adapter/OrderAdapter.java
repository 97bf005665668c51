/*
 * Shows a user's orders, one row per ResultOrder. Each row has the first product picture, the
 * name, unit price, quantity and a summary line. Row buttons depend on the order state: unpaid
 * orders open the payment screen, orders awaiting receipt can open the order detail screen or ask
 * to confirm receipt through a dialog, and completed orders hide the buttons. The Handler passed
 * in here goes to that dialog together with the row position. Views are recycled through a
 * tag-stored holder.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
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
import com.dorrorio.swd.activity.goods.Pay;
import com.dorrorio.swd.activity.mine.OrderDetail;
import com.dorrorio.swd.bean.ResultOrder;
import com.dorrorio.swd.dialog.MyAlertDialog;

import java.util.List;

/**
 * 订单适配器
 */
public class OrderAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private List<ResultOrder> orderInfos;

    private Context content;

    private Handler handler;

    private BitmapUtils utils;

    /**
     * Picture loading uses BitmapUtils with a disk cache in the "goods" subdirectory returned by
     * AppConfig.getDiskCacheDir.
     */
    public OrderAdapter(Context content, List<ResultOrder> orderInfos, Handler handler) {
        this.content = content;
        this.inflater = LayoutInflater.from(content);
        this.orderInfos = orderInfos;
        this.handler = handler;

        // 用于异步加载图片
        utils = new BitmapUtils(content, AppConfig.getDiskCacheDir(content, "goods"));
    }

    @Override
    public int getCount() {
        // The order list must not be null.
        return orderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the ResultOrder element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // All child views are looked up once, when the row is inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_orders, null);
            holder.buttonOne = (TextView) convertView.findViewById(R.id.order_id1);
            holder.buttonTwo = (TextView) convertView.findViewById(R.id.order_id2);
            holder.goodImg = (ImageView) convertView.findViewById(R.id.goods_img);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.orderName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            holder.orderMoney = (TextView) convertView.findViewById(R.id.order_money);
            holder.orderAmount = (TextView) convertView.findViewById(R.id.order_amount);
            holder.ly_item_order_button = (LinearLayout) convertView.findViewById(R.id.ly_item_order_button);
            holder.orderTip = (TextView) convertView.findViewById(R.id.order_tip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ResultOrder info = orderInfos.get(position);
        // The row is filled only when the order has a commodity, with or without pictures.
        // Otherwise the recycled view is returned unchanged.
        if (info != null && info.getBackCommodityVo() != null) {
            List<String> pictures = info.getBackCommodityVo().getPictures();
            // Shows only the first picture (null without pictures). BitmapUtils loads it asynchronously
            // into the ImageView.
            utils.display(holder.goodImg, pictures != null && pictures.size() != 0 ? pictures.get(0) : null);
            // For example, an amount of 2 shows as "x2".
            holder.orderAmount.setText("x" + info.getAmont());
            // Reads the name through nested objects; getCommodityInfoPo() must not be null when a
            // commodity is present.
            holder.orderName.setText(info.getBackCommodityVo().getCommodityInfoPo().getCommodityName());
            holder.orderMoney.setText(info.getBackCommodityVo().getPrice() + " 元");
            // For an amount of 2 and a total of 59.8, this shows "共2件商品    合计：59.8 元".
            holder.orderTip.setText("共" + info.getAmont() + "件商品    合计：" + info.getTotalPrice() + " 元");

            //订单状态(1,待付款，2待收货，3已完成，当订单为已完成时，不显示按钮)
            switch (info.getStates()) {
                // Unpaid: only the second button is shown, labelled for payment. The first button
                // is hidden because a recycled row may have shown it.
                case 1:
                    holder.orderStatus.setText("待付款");
                    holder.buttonOne.setVisibility(View.GONE);
                    holder.buttonTwo.setText("付款");
                    holder.buttonTwo.setVisibility(View.VISIBLE);

                    holder.ly_item_order_button.setVisibility(View.VISIBLE);

                    holder.buttonTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderAdapter.this.content, Pay.class);
                            // Pay receives a two-element String array under "order": first the
                            // total price as text, then the order number.
                            String[] objects = new String[]{String.valueOf(info.getTotalPrice()), info.getOrderno()};
                            intent.putExtra("order", objects);
                            OrderAdapter.this.content.startActivity(intent);
                        }
                    });

                    break;
                // Awaiting receipt: both buttons are shown. The first opens the order detail
                // screen and the second asks the user to confirm receipt.
                case 2:
                    holder.orderStatus.setText("待收货");
                    holder.buttonOne.setText("查看物流");
                    holder.buttonOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderAdapter.this.content, OrderDetail.class);
                            // OrderDetail receives the order number under "order_id".
                            intent.putExtra("order_id", info.getOrderno());
                            OrderAdapter.this.content.startActivity(intent);
                        }
                    });

                    holder.buttonTwo.setText("确认收货");
                    holder.buttonTwo.setVisibility(View.VISIBLE);
                    holder.buttonOne.setVisibility(View.VISIBLE);

                    holder.ly_item_order_button.setVisibility(View.VISIBLE);


                    holder.buttonTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Gives the dialog this adapter's Handler and the row position, so
                            // this row's order is the one being confirmed.
                            MyAlertDialog dialog = new MyAlertDialog(OrderAdapter.this.content, OrderAdapter.this.handler, position);
                            dialog.setMessage("确认收货？");
                            dialog.show();
                        }
                    });

                    break;
                // Completed orders show their state label but hide the whole button bar, so no
                // buttons are shown.
                case 3:
                    holder.orderStatus.setText("已完成");
                    holder.ly_item_order_button.setVisibility(View.GONE);
                    break;
                // For any other state, the bar is hidden and the status text is left as the
                // recycled row had it.
                default:
                    holder.ly_item_order_button.setVisibility(View.GONE);
                    break;
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that recycling avoids repeated lookups with findViewById.
     */
    private class ViewHolder {
        TextView orderStatus;
        TextView orderName;
        TextView orderMoney;
        TextView orderAmount;
        TextView buttonOne;
        TextView buttonTwo;
        TextView orderTip;
        ImageView goodImg;
        LinearLayout ly_item_order_button;
    }

}
