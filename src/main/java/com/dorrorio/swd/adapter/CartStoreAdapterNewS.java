/*
 * Binds each Cart in a shopping list to a row showing its picture, price, name, attribute pairs,
 * quantity and a check box. The user can change the quantity with plus and minus buttons or by
 * typing it into a dialog. Every quantity change goes through updateCartNumber, which posts the
 * new count to the server. Only when the server returns code 0 does it write the count into the
 * Cart and the row text, and refresh the cart screen. Selection state lives in isSelected, keyed
 * by row index and rebuilt as all false whenever the data set is reloaded. Check box clicks go to
 * a listener with the row index and the parent position given at construction.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.goods.SecondCartActivity;
import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.bean.Constant;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CartStoreAdapterNewS extends BaseAdapter {

    /**
     * Maps row index to checked state and is read by getView to set each check box. It holds one
     * false entry per cart after construction and after every notifyDataSetChanged, and nothing in
     * this adapter sets an entry to true.
     */
    public Map<Integer,Boolean> isSelected;

    private Context context;

    private BitmapUtils bitmapUtils;

    private List<Cart> carts;

    private LayoutInflater inflater;

    /**
     * Position of this list within its parent, passed unchanged as the second index to the check
     * listener.
     */
    private int currentPosition;

    /**
     * Receives check box clicks and is set once through setCartClickHelper. It must be set before
     * any check box is clicked, because the click handler calls it directly.
     */
    private CartGoodsCheckListener mListener;
    private String imei;

    /**
     * Operation codes understood by changeCardNumber.
     */
    private static final int ADD=1;
    private static final int SUB=2;

    /**
     * One dialog builder shared by all rows; each tap on a quantity replaces its content view,
     * title and buttons before showing it.
     */
    private MyDialog.Builder builder;

    class ViewHolder{
        ImageView goodsImg;
        TextView goodsName;
        TextView goodsStyle;
        TextView goodsMoney;
        TextView cartNumber;
        TextView xnumber;
        Button sub;
        Button add;
        CheckBox checkGoods;
    }

    /**
     * Creates its own BitmapUtils with a disk cache directory named goods, while the other
     * constructor takes one from the caller.
     */
    public CartStoreAdapterNewS(Context context, List<Cart> carts, String imei,int mPosition) {
        inflater = LayoutInflater.from(context);
        this.context=context;
        this.carts=carts;
        this.imei=imei;
        initBitmapUtils();
        builder=new MyDialog.Builder(context);
        this.currentPosition=mPosition;
        initSelected();
    }
    private BitmapUtils initBitmapUtils(){
        this.bitmapUtils=new BitmapUtils(context, AppConfig.getDiskCacheDir(context,"goods"));
        return bitmapUtils;
    }

    public CartStoreAdapterNewS(Context context, List<Cart> carts, BitmapUtils bitmapUtils, String imei,int mPosition) {
        this.context=context;
        inflater = LayoutInflater.from(context);
        this.carts=carts;
        this.imei=imei;
        this.bitmapUtils=bitmapUtils;
        builder=new MyDialog.Builder(context);
        this.currentPosition=mPosition;
        initSelected();
    }

    /**
     * Puts false for indices 0 to size-1; an empty list leaves the map empty.
     */
    private void initSelected(){
        isSelected = new HashMap<>();
        for (int i = 0; i < carts.size(); i++) {
            isSelected.put(i, false);
        }
    }

    /**
     * Any checks shown before a reload are cleared, because every index is reset to false before
     * the rows are rebound.
     */
    @Override
    public void notifyDataSetChanged(){
        //改变数据源后，重新装载选中状态
        initSelected();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return carts.size();
    }

    @Override
    public Object getItem(int position) {
        return carts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a fresh row is inflated and its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.item_cart_store_new,null);
            holder.goodsImg=(ImageView)convertView.findViewById(R.id.cart_goods_img);
            holder.goodsName=(TextView)convertView.findViewById(R.id.goods_name);
            holder.goodsStyle=(TextView)convertView.findViewById(R.id.goods_style);
            holder.goodsMoney=(TextView)convertView.findViewById(R.id.goods_money);
            holder.cartNumber=(TextView)convertView.findViewById(R.id.goods_number);
            holder.checkGoods=(CheckBox)convertView.findViewById(R.id.check_goods);
            holder.sub=(Button)convertView.findViewById(R.id.btn_sub);
            holder.add=(Button)convertView.findViewById(R.id.btn_add);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        final Cart cart=carts.get(position);
        if(cart!=null){
            // All binding and listener setup sits in one try. A failure such as an empty picture
            // list stops binding at that point and prints the exception instead of ending the
            // list.
            try{
                final int mPosition=position;
                // Shows only the first picture of the commodity.
                bitmapUtils.display(holder.goodsImg,
                        cart.getBackCommodityVo().getPictures().get(0));
                holder.goodsMoney.setText(cart.getBackCommodityVo().getPrice().toString()+" 元");
                holder.goodsName.setText(cart.getBackCommodityVo().getCommodityInfoPo().getCommodityName());
                // Builds name:value pairs separated by spaces, e.g. constants Color=red and Size=M
                // give "Color:red Size:M " with a trailing space.
                StringBuffer sb=new StringBuffer();
                for(Constant constant:cart.getBackCommodityVo().getCommodityConstant()){
                    sb.append(constant.getConstantName()).append(":").append(constant.getConstantValue())
                            .append(" ");
                }
                holder.goodsStyle.setText(sb.toString());
                // Unboxes this row's map entry, so the map needs an entry for every position,
                // which initSelected provides.
                holder.checkGoods.setChecked(isSelected.get(position));
                holder.cartNumber.setText(""+cart.getAmont());
                final TextView numberView=holder.cartNumber;

                // Listeners are reattached on every bind so a recycled row acts on its current
                // position and cart, not the one it first showed.
                holder.cartNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view=inflater.inflate(R.layout.select_age,null);
                        builder.setMContentView(view);
                        final EditText editText=(EditText)view.findViewById(R.id.edit_age);
                        editText.setText(String.valueOf(cart.getAmont()));
                        editText.setSelection(editText.getText().length());
                        builder.setNegativeButton("取消",null);
                        builder.setTitle("修改数量");
                        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String numStr=editText.getText().toString();
                                int num;
                                // An empty entry falls back to the number currently displayed. The
                                // result is then clamped to 1..50, so 0 becomes 1 and 75 becomes
                                // 50.
                                if(StringUtils.idEmpty(numStr)) num= Integer.valueOf(numberView.getText().toString());
                                else num=Integer.valueOf(numStr);
                                if(num<=0) num=1;
                                if(num>=50) num=50;
                                // No request is sent when the clamped value equals the stored
                                // amount.
                                if(num!=cart.getAmont())
                                    updateCartNumber(num,mPosition,numberView);
                            }
                        });

                        builder.show();
                    }
                });

                holder.checkGoods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onClick(v,mPosition,currentPosition);
                    }
                });
                final TextView view=holder.cartNumber;
                holder.sub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCardNumber(SUB,mPosition,view);
                    }
                });
                holder.add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeCardNumber(ADD,mPosition,view);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return convertView;
    }

    private void changeCardNumber(int type,int position,TextView view){
        // Reads the count from the row text, not the Cart; the two match after each successful
        // update.
        int currentNumber=Integer.valueOf(view.getText().toString());
        switch (type){
            case ADD:
                // Steps only inside 1..50: 50 with ADD and 1 with SUB do nothing, while 3 with SUB
                // sends 2.
                if(currentNumber<50) {
                    currentNumber++;
                    updateCartNumber(currentNumber,position,view);
                }
                break;
            case SUB:
                if(currentNumber>1) {
                    currentNumber--;
                    updateCartNumber(currentNumber,position,view);
                }
                break;
        }
    }

    /**
     * Nothing local changes until the server answers; the Cart and the text are updated only in
     * onSuccess.
     */
    private void updateCartNumber(final int number,final int positon,final TextView view){
        RequestParams params=new RequestParams();
        params=MHttpUtils.getDefaultParams(params,new SignSharedPreferences(context));
        // Identifies the cart line by its trolley id and sends the new absolute count, not a
        // delta.
        params.addQueryStringParameter("trolleyId",""+carts.get(positon).getTrolleyId());
        params.addQueryStringParameter("shoppingCount",""+number);
        HttpUtils utils=new HttpUtils(AppConfig.TIME_OUT);
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "shop/commodity/updateCount.do", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    JSONObject json=new JSONObject(responseInfo.result);
                    int code=json.getInt("code");
                    // Only code 0 counts as success; any other code or an unparsable body leaves
                    // the Cart and the row unchanged.
                    if(code==0){
                        carts.get(positon).setAmont(number);
                        // The response data field becomes the line's new total price, stored as a
                        // BigDecimal.
                        double data=json.getDouble("data");
                        carts.get(positon).setTotalPrice(BigDecimal.valueOf(data));
                        view.setText(""+number);
                        // Lets the cart screen refresh its summary after the line changed.
                        SecondCartActivity.showTop();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // A network failure changes nothing, so the row keeps showing the old count.
            @Override
            public void onFailure(HttpException e, String s) {

            }
        });
    }

    public void setCartClickHelper (CartGoodsCheckListener helper) {
        // Keeps only the first listener given; later calls are ignored.
        if (mListener == null) {
            this.mListener = helper;
        }
    }

    public interface CartGoodsCheckListener{
        /**
         * goodsPosition is the row in this list; parentPosition is the value passed to the
         * constructor.
         */
        public void onClick(View view,int goodsPosition,int parentPosition);
    }
}
