/*
 * Shows one cart entry per row in one of two modes, chosen by the static
 * ShoppingCarFragment.edited flag. Edit mode shows plus and minus count controls; the other mode
 * shows the price box and an "x" count. isSelected maps each row position to a checkbox state and
 * is rebuilt as all false on construction and on every notifyDataSetChanged, so selections do not
 * survive a refresh. Checkbox clicks are passed to the host through CartClickHelper. The plus and
 * minus buttons post the new count to the update endpoint, and a reply with code 0 writes that
 * count into the Cart and the row's text.
 */
package com.dorrorio.swd.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.fragment.ShoppingCarFragment;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CartAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Cart> carts;
	private String imei;
	private CartClickHelper mCartClickHelper;
	private BitmapUtils bitmapUtils;
	private static final int ADD = 1;
	private static final int SUB = 2;
	private ProgressDialog dialog;
	/**
	 * This field is public so the host can read the checkbox states; its keys run from 0 to
	 * carts.size() - 1.
	 */
	public Map<Integer, Boolean> isSelected;

	@Override
	public void notifyDataSetChanged() {
		// The map is rebuilt before super is called so that the getView calls that follow read a
		// map sized for the current list.
		initSelected();
		super.notifyDataSetChanged();
	}

	/**
	 * Uses a BitmapUtils supplied by the caller; unlike the other constructor, this one sets no
	 * placeholder images.
	 */
	public CartAdapter(Context context, List<Cart> carts,
			BitmapUtils bitmapUtils, String imei) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.carts = carts;
		this.imei = imei;
		this.bitmapUtils = bitmapUtils;

		initSelected();
	}

	public CartAdapter(Context context, List<Cart> carts, String imei) {
		inflater = LayoutInflater.from(context);
		this.carts = carts;
		this.context = context;
		this.imei = imei;
		// Creates its own image loader on the "goods" cache and uses default_img both while
		// loading and when loading fails.
		bitmapUtils = new BitmapUtils(context, AppConfig.getDiskCacheDir(
				context, "goods"));
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
		bitmapUtils.configDefaultLoadingImage(R.mipmap.default_img);

		initSelected();
	}

	private void initSelected() {
		isSelected = new HashMap<Integer, Boolean>();
		// Every current index starts as unselected.
		for (int i = 0; i < carts.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return carts.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cart, null);
			holder.goodsImg = (ImageView) convertView
					.findViewById(R.id.cart_goods_img);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.cart_goods_name);
			holder.goodsMoney = (TextView) convertView
					.findViewById(R.id.cart_goods_money);
			holder.cartNumber = (TextView) convertView
					.findViewById(R.id.goods_number);
			holder.xnumber = (TextView) convertView.findViewById(R.id.xnumber);
			holder.changeNum = (LinearLayout) convertView
					.findViewById(R.id.change_num);
			holder.moneyBox = (LinearLayout) convertView
					.findViewById(R.id.money_box);
			holder.sub = (Button) convertView.findViewById(R.id.btn_sub);
			holder.add = (Button) convertView.findViewById(R.id.btn_add);
			holder.checkGoods = (CheckBox) convertView
					.findViewById(R.id.check_goods);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Cart cart = carts.get(position);
		if (cart != null) {
			final int mPosition = position;
			// The static mode flag is read at bind time, so switching modes only shows up after
			// the list is redrawn.
			if (ShoppingCarFragment.edited) {
				holder.changeNum.setVisibility(View.VISIBLE);
				holder.moneyBox.setVisibility(View.GONE);
				holder.cartNumber.setText("" + cart.getAmont());
			} else {
				holder.changeNum.setVisibility(View.GONE);
				holder.moneyBox.setVisibility(View.VISIBLE);
				holder.xnumber.setText("x" + cart.getAmont());
			}
			// Rows without a commodity or without pictures skip the name, price, checkbox and
			// listeners entirely.
			if (cart.getBackCommodityVo() != null
					&& cart.getBackCommodityVo().getPictures() != null
					&& cart.getBackCommodityVo().getPictures().size() != 0) {

				bitmapUtils.display(holder.goodsImg, cart.getBackCommodityVo()
						.getPictures().get(0));

				holder.goodsName.setText(cart.getBackCommodityVo()
						.getCommodityInfoPo().getCommodityName());
				holder.goodsMoney.setText(cart.getBackCommodityVo().getPrice()
						+ "");
				// The stored Boolean is unboxed here, which relies on initSelected having filled
				// every position.
				holder.checkGoods.setChecked(isSelected.get(position));
				// The count TextView is captured because its text is what changeCardNumber parses
				// as the current count.
				final TextView view = holder.cartNumber;
				holder.checkGoods.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The helper must be set through setCartClickHelper before the user can
						// tap a checkbox.
						mCartClickHelper.onClick(v, mPosition);
					}
				});
				holder.sub.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeCardNumber(SUB, mPosition, view);
					}
				});

				holder.add.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						changeCardNumber(ADD, mPosition, view);
					}
				});
			}
		}
		return convertView;
	}

	private void changeCardNumber(int type, final int position,
			final TextView view) {
		// Works from the displayed count. For example, a shown count of 3 sends 4 for ADD and 2
		// for SUB; at 1, SUB sends nothing, so the count never drops below 1.
		int curremtNumber = Integer.valueOf(view.getText().toString());
		switch (type) {
		case ADD:
			curremtNumber++;
			updateCartNumber(curremtNumber, position, view);
			break;
		case SUB:
			if (curremtNumber > 1) {
				curremtNumber--;
				updateCartNumber(curremtNumber, position, view);
			}
			break;
		}
	}

	/**
	 * Posts userId, trolleyId and shoppingCount. Only a reply with code 0 stores the new count in
	 * the Cart and the TextView; any other code, or a parse error, leaves both as they were. The
	 * adapter itself is not notified.
	 */
	private void updateCartNumber(final int number, final int positon,
			final TextView view) {
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(context));
		params.addQueryStringParameter("userId", new UserUtils(context).getUserId());
		params.addQueryStringParameter("trolleyId",
				carts.get(positon).getTrolleyId() + "");
		params.addQueryStringParameter("shoppingCount", number + "");
		HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.POST,
				AppConfig.SERVICE_HOST + "Dorrorio/commodity/updateCount.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							if (json.getInt("code") == 0) {
								carts.get(positon).setAmont(number);
								carts.get(positon).setTotalPrice(
										carts.get(positon).getTotalPrice());
								view.setText(number + "");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// the progress dialog is never shown for this request
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
	}

	/**
	 * Only the first helper is kept, and later calls are ignored.
	 */
	public void setCartClickHelper(CartClickHelper helper) {
		if (mCartClickHelper == null) {
			mCartClickHelper = helper;
		}
	}

	/**
	 * Receives the clicked checkbox view and the row position of its cart entry.
	 */
	public interface CartClickHelper {
		public void onClick(View view, int position);
	}

	public class ViewHolder {
		ImageView goodsImg;
		TextView goodsName;
		TextView goodsMoney;
		TextView cartNumber;
		LinearLayout changeNum;
		LinearLayout moneyBox;
		TextView xnumber;
		Button sub;
		Button add;
		CheckBox checkGoods;
	}

}
