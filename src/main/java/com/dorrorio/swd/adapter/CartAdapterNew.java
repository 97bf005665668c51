/*
 * Shows a two-level cart in which each row is a store, taken from one key of cartMaps, with a
 * nested MyListView of that store's goods driven by CartStoreAdapterNew. Selection is tracked in
 * three places: isSelected here for each store position, each child adapter's isSelected for each
 * goods item, and the static FragmentCartNew.mapMap, which keeps each store's goods map by store
 * position. Because the child adapter is rebuilt on every getView, mapMap is what lets partial
 * selections survive a rebind. A goods checkbox click recomputes the store checkbox and the global
 * checkAll, writes the store's map into mapMap, and then calls FragmentCartNew.showTop.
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
import com.dorrorio.swd.bean.Cart;
import com.dorrorio.swd.fragment.FragmentCartNew;
import com.dorrorio.swd.views.MyListView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CartAdapterNew extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private Map<String,List<Cart>> cartMaps;
	/**
	 * Holds a snapshot of the map's keys in iteration order, and row position indexes into it; the
	 * snapshot is refreshed only in initSelected.
	 */
	private Object[] mapKeys;
	private String imei;
	public Map<Integer, Boolean> isSelected;
	private BitmapUtils bitmapUtils;
	public CartAdapterNew(Context context,Map<String,List<Cart>> cartMaps, String imei,
						  BitmapUtils bitmapUtils) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.bitmapUtils = bitmapUtils;
		this.imei = imei;
		this.cartMaps = cartMaps;
		initSelected();
	}

	private void initSelected() {
		isSelected = new HashMap<Integer, Boolean>();
		// For an empty map mapKeys is left as it was, which is harmless because getCount is 0 and
		// the array is not read.
		if (!cartMaps.isEmpty()) {
			mapKeys = cartMaps.keySet().toArray();
		}
		for (int i = 0; i < cartMaps.size(); i++) {
			isSelected.put(i, false);
		}
	}
	public CartAdapterNew(Context context,Map<String,List<Cart>> cartMaps, String imei) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imei = imei;
		this.cartMaps = cartMaps;
		initSelected();
	}

	/**
	 * @param reset true to reset all store and goods selections before refreshing
	 */

	public void myNotifyDataSetChanged(boolean reset){
		if(reset){
			initSelected();
			FragmentCartNew.mapMap.clear();
		}
		notifyDataSetChanged();
	}
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return cartMaps.isEmpty() ? 0 : cartMaps.size();
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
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
		// The store name comes from the first cart entry, so each store's list is expected to be
		// non-empty.
		final List<Cart> carts = cartMaps.get(mapKeys[position]);
		holder.storeName.setText(carts.get(0).getStoreName());
		final int mPonsiton = position;
		final CheckBox check = holder.storeCheck;
		final MyListView myListView = holder.listView;
		// A new child adapter is created on every bind; its selections are restored further down
		// from this store's flag or from mapMap.
		final CartStoreAdapterNew cartStoreAdapterNew = new CartStoreAdapterNew(context,carts,imei,mPonsiton);
		cartStoreAdapterNew.setCartClickHelper(new CartStoreAdapterNew.CartGoodsCheckListener() {
			@Override
			public void onClick(View view,int position, int pposition) {
				CheckBox c = (CheckBox) view;
				// Records the clicked goods state and then scans the goods. Any unchecked item
				// clears the store checkbox and the store flag, while all checked items set them;
				// for example, {0:true, 1:false} leaves the store unchecked.
				cartStoreAdapterNew.isSelected.put(position, c.isChecked());
				Iterator<Integer> iterator = cartStoreAdapterNew.isSelected.keySet().iterator();
				while (iterator.hasNext()){
					int key = iterator.next();
					if(cartStoreAdapterNew.isSelected.get(key) == false){
						check.setChecked(false);
						isSelected.put(pposition,false);
						break;
					}else{
						check.setChecked(true);
						isSelected.put(pposition,true);
					}
				}
				// Applies the same scan across the stores to decide the global checkAll box.
				iterator = isSelected.keySet().iterator();
				while (iterator.hasNext()){
					int key = iterator.next();
					if(isSelected.get(key) == false){
						FragmentCartNew.checkAll.setChecked(false);
						break;
					}else{
						FragmentCartNew.checkAll.setChecked(true);
					}
				}
				// The child's map is stored by reference, so later changes made through the child
				// adapter show up in mapMap.
				FragmentCartNew.mapMap.put(pposition,cartStoreAdapterNew.isSelected);
				FragmentCartNew.showTop();
			}
		});
		holder.listView.setAdapter(cartStoreAdapterNew);
		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(context, GoodsDetailActivity.class);
					// The genus id is passed as goods_id, and any failure while building or
					// starting the intent is only logged.
					intent.putExtra("goods_id", Integer.valueOf(((Cart)cartStoreAdapterNew.getItem(position))
							.getBackCommodityVo().getCommodityInfoPo().getGenusId()));
					intent.putExtra("path",1534);
					context.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});

		// A selected store forces all of its goods to selected. Otherwise all goods are cleared,
		// and any partial choice saved in mapMap is then applied again.
		if(isSelected.get(position)==true){
			holder.storeCheck.setChecked(true);
			for(int i = 0;i<cartStoreAdapterNew.getCount();i++){
				cartStoreAdapterNew.isSelected.put(i,true);
			}
			FragmentCartNew.mapMap.put(position,cartStoreAdapterNew.isSelected);
			// Setting the adapter again makes the nested list redraw with the updated goods flags.
			myListView.setAdapter(cartStoreAdapterNew);
			FragmentCartNew.showTop();
		}else{
			holder.storeCheck.setChecked(false);
			for(int i = 0;i<cartStoreAdapterNew.getCount();i++){
				cartStoreAdapterNew.isSelected.put(i,false);
			}
			//门店未全选时保留已勾选的商品
			if(FragmentCartNew.mapMap.containsKey(position)){
				cartStoreAdapterNew.isSelected.putAll(FragmentCartNew.mapMap.get(position));
			}
			FragmentCartNew.mapMap.put(position,cartStoreAdapterNew.isSelected);
			myListView.setAdapter(cartStoreAdapterNew);
			FragmentCartNew.showTop();
		}

		holder.storeCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copies the store checkbox state to every goods item, saves the map and notifies
				// cartStoreCheckListener, which must have been set before the first tap.
				for(int i = 0;i<cartStoreAdapterNew.getCount();i++){
					cartStoreAdapterNew.isSelected.put(i,check.isChecked());
				}
				FragmentCartNew.mapMap.put(mPonsiton,cartStoreAdapterNew.isSelected);
				myListView.setAdapter(cartStoreAdapterNew);
				cartStoreCheckListener.onClick(v,mPonsiton);
				FragmentCartNew.showTop();
			}
		});

		return convertView;
	}

	/**
	 * Only the first listener is kept, and later calls are ignored.
	 */
	public void setCartStoreCheckListener(CartStoreCheckListener checkListener){
		if(cartStoreCheckListener == null){
			cartStoreCheckListener = checkListener;
		}
	}
	/**
	 * Receives store checkbox clicks along with the store's row position.
	 */
	private CartStoreCheckListener cartStoreCheckListener;
	public interface CartStoreCheckListener{
		void onClick(View view,int position);
	}
	private class ViewHolder {
		MyListView listView;
		TextView storeName;
		CheckBox storeCheck;
	}
}
