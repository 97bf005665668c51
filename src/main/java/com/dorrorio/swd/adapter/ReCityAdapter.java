/*
 * Lists province, city or district names for picking an address, one TextView per row from
 * item_re_city. Rows are recycled through a ViewHolder kept in the view's tag. Each bind sets only
 * the City's name.
 */
package com.dorrorio.swd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.bean.City;

import java.util.List;

/**
 * 选择地址（省、市、区）适配器
 */
public class ReCityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<City> cities;

	public ReCityAdapter(Context context, List<City> cities) {
		mInflater = LayoutInflater.from(context);
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the whole City, including the id and postcode that the row itself does not
		// display.
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// No recycled row yet: inflate one and cache its name view in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_re_city, null);
			holder.cityName = (TextView) convertView.findViewById(R.id.re_city_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = cities.get(position);
		// A null City skips binding, so a recycled row keeps its old name.
		if (city != null) {
			holder.cityName.setText(city.getCity());
		}
		return convertView;
	}

	private class ViewHolder {
		TextView cityName;
	}
}
