/*
 * Shows one row per store from a map of store key to cart items, each row holding a store checkbox
 * and a nested list whose adapter is a CartStoreAdapterNewS built fresh on every getView. Store
 * selection lives in isSelected, keyed by row position. Goods selection lives in each inner
 * adapter's isSelected, and both are mirrored into the static SecondCartActivity.mapMap, which
 * getView reads back so goods ticks survive a rebuild. A goods click works out the store checkbox
 * and SecondCartActivity.checkAll again from these maps, while a store click pushes its state down
 * to every goods entry and then calls the registered CartStoreCheckListener.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.activity.goods.SecondCartActivity;
import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.views.MyListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartAdapterNewS extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Map<String, List<Cart>> cartMaps; // 商店map
	private BitmapUtils bitmapUtils;
	/**
	 * Snapshot of the map's keys in iteration order; row position i shows the store under
	 * mapKeys[i], so it has to be rebuilt whenever the map changes, which initSelected does.
	 */
	private Object[] mapKeys;
	private String imei;
	public Map<Integer, Boolean> isSelected; // 用来记录商店是否被选中

	public CartAdapterNewS(Context context, Map<String, List<Cart>> cartMaps, String imei, BitmapUtils bitmapUtils) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.bitmapUtils = bitmapUtils;
		this.imei = imei;
		this.cartMaps = cartMaps;
		initSelected();
	}

	/**
	 * Rebuilds mapKeys and marks every store unselected, e.g. three stores give
	 * {0:false,1:false,2:false}; on an empty map mapKeys keeps its old value, and getCount returns
	 * 0, so getView does not read it.
	 */
	private void initSelected() {
		isSelected = new HashMap<Integer, Boolean>();
		if (!cartMaps.isEmpty())
			mapKeys = cartMaps.keySet().toArray();
		for (int i = 0; i < cartMaps.size(); i++) {
			isSelected.put(i, false);
		}
	}

	/**
	 * Leaves bitmapUtils null; nothing in this class reads it.
	 */
	public CartAdapterNewS(Context context, Map<String, List<Cart>> cartMaps, String imei) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imei = imei;
		this.cartMaps = cartMaps;
		initSelected();
	}

	/**
	 * 自定义adapter刷新方法提供给外部使用，reset表示是否重新初始化选中项
	 */
	public void myNotifyDataSetChanged(boolean reset) {
		// With reset, the store flags and the saved goods states in SecondCartActivity.mapMap are
		// both cleared, so getView's restore step finds nothing to reapply.
		if (reset) {
			initSelected();
			SecondCartActivity.mapMap.clear();
		}
		notifyDataSetChanged();
	}

	@Override
	/**
	 * 不要直接 调用notifyDataSetChanged()刷新
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cartMaps.isEmpty() ? 0 : cartMaps.size();
	}

	@Override
	public Object getItem(int position) {

		// Rows are found through mapKeys rather than getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_cart_new, null);
			holder.listView = (MyListView) convertView.findViewById(R.id.cart_store_listview);
			holder.storeName = (TextView) convertView.findViewById(R.id.store_name);
			holder.storeCheck = (CheckBox) convertView.findViewById(R.id.store_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 根据key到集合中得到 具体一个商店中所有的商品
		final List<Cart> carts = cartMaps.get(mapKeys[position]);

		// 设置商店名称
		holder.storeName.setText(carts.get(0).getStoreName());

		final int mPonsiton = position;
		final CheckBox check = holder.storeCheck;
		final MyListView myListView = holder.listView;
		// A new inner adapter is built on each getView call, and its goods flags are then set
		// below from the store flag or from SecondCartActivity.mapMap.
		final CartStoreAdapterNewS cartStoreAdapterNew = new CartStoreAdapterNewS(context, carts, imei, mPonsiton);
		// 商品选中监听
		cartStoreAdapterNew.setCartClickHelper(new CartStoreAdapterNewS.CartGoodsCheckListener() {

			@Override
			public void onClick(View view, int goodsPosition, int pposition) {
				// 获取到商店被点击后所有的项目（商品） 显示状态

				CheckBox c = (CheckBox) view;
				// 将点击的商品点击后的状态缓存起来
				cartStoreAdapterNew.isSelected.put(goodsPosition, c.isChecked());
				/*
				 * 判断商店点击后所有商品的状态，所有商品被点击就把商店标记为选中，否则标为未选中
				 */
				Iterator<Integer> iterator = cartStoreAdapterNew.isSelected.keySet().iterator();
				
				// The store counts as selected only if every goods flag is true: each true entry
				// sets it true, and the first false one sets it false and stops, so flags
				// {0:true,1:false} end with the store unchecked.
				while (iterator.hasNext()) {
					int key = iterator.next();
					if (!cartStoreAdapterNew.isSelected.get(key)) {
						// 如果商店点击后，商品没有完全选中，那就自动把商店按钮取消选中,否则，商店整个选中
						check.setChecked(false);
						isSelected.put(pposition, false);
						break;
					}
					check.setChecked(true);
					isSelected.put(pposition, true);
					
				}

				// Same rule one level up: checkAll ends checked only when every store flag is
				// true.
				iterator = isSelected.keySet().iterator();
				// 所有商店被选中就将全选按钮选中
				while (iterator.hasNext()) {
					int key = iterator.next();
					if (!isSelected.get(key)) {
						SecondCartActivity.checkAll.setChecked(false);
						break;
					}
					SecondCartActivity.checkAll.setChecked(true);
					
				}
				// 将变更后的状态存起来
				SecondCartActivity.mapMap.put(pposition, cartStoreAdapterNew.isSelected);
				// With the goods state saved in mapMap, the next rebuild of this row keeps these
				// ticks.
				SecondCartActivity.showTop();
			}

		});
		holder.listView.setAdapter(cartStoreAdapterNew);
		// Tapping a goods row opens GoodsDetailActivity with the item's genus id as goods_id; any
		// exception from the lookup chain or the number parsing is caught and only printed.
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					intent.putExtra("goods_id", Integer.valueOf(((Cart) cartStoreAdapterNew.getItem(position))
							.getBackCommodityVo().getCommodityInfoPo().getGenusId()));
					intent.putExtra("path", 1534);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// A selected store forces all its goods true; otherwise goods start false and then take
		// any state saved in mapMap for this position, so ticks on single goods survive a redraw.
		if (isSelected.get(position)) {
			// 如果商店被选中
			holder.storeCheck.setChecked(true);
			// 把商品也选中
			for (int i = 0; i < cartStoreAdapterNew.getCount(); i++) {
				cartStoreAdapterNew.isSelected.put(i, true);
			}
			// 保存商店，商品状态
			SecondCartActivity.mapMap.put(position, cartStoreAdapterNew.isSelected);
			// Setting the adapter again makes the nested list redraw with the new flags.
			myListView.setAdapter(cartStoreAdapterNew);

			SecondCartActivity.showTop();
		} else {
			// 商店取消选中，商品保留各自已选中的状态
			holder.storeCheck.setChecked(false);
			for (int i = 0; i < cartStoreAdapterNew.getCount(); i++) {
				cartStoreAdapterNew.isSelected.put(i, false);
			}
			if (SecondCartActivity.mapMap.containsKey(position)) {
				cartStoreAdapterNew.isSelected.putAll(SecondCartActivity.mapMap.get(position));
			}
			SecondCartActivity.mapMap.put(position, cartStoreAdapterNew.isSelected);
			myListView.setAdapter(cartStoreAdapterNew);

			SecondCartActivity.showTop();
		}
		// A store click copies the checkbox's new state to every goods entry, saves it, redraws
		// the nested list and then notifies cartStoreCheckListener, which must be set before the
		// first click.
		holder.storeCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击后商店状态变更后，要更改商品状态确保同步
				for (int i = 0; i < cartStoreAdapterNew.getCount(); i++) {
					cartStoreAdapterNew.isSelected.put(i, check.isChecked());
				}
				SecondCartActivity.mapMap.put(mPonsiton, cartStoreAdapterNew.isSelected);
				myListView.setAdapter(cartStoreAdapterNew);
				cartStoreCheckListener.onClick(v, mPonsiton);
				SecondCartActivity.showTop();
			}
		});

		return convertView;
	}

	private CartStoreCheckListener cartStoreCheckListener;

	public interface CartStoreCheckListener {
		public void onClick(View view, int position);
	}

	public void setCartStoreCheckListener(CartStoreCheckListener checkListener) {
		// Only the first listener passed in is kept; later calls are ignored.
		if (cartStoreCheckListener == null) {
			this.cartStoreCheckListener = checkListener;
		}
	}

	/**
	 * Cached views of a store row, stored as the row view's tag.
	 */
	private class ViewHolder {
		CheckBox storeCheck;
		TextView storeName;
		MyListView listView;
	}

}
