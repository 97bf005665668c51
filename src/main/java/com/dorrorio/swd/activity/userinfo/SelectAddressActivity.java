/*
 * Lets the user drill down through three levels of regions (province, then city, then area),
 * fetching one level at a time from findArea.do, and returns the chosen area to the caller.
 * getDatas starts a request for a level, onResult fills the single shared list behind the adapter,
 * and onItemClick picks an entry and requests its children. mCurrentStatus tracks which level is
 * on screen. back and the hardware back key step up one level using cached lists, and they leave
 * the activity only from the province level.
 */
package com.dorrorio.swd.activity.userinfo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.ReCityAdapter;
import com.dorrorio.swd.bean.City;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MyAsyncTask;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements
		MyAsyncTask.OnResultListener, AdapterView.OnItemClickListener {
	private SignSharedPreferences preferences;
	private ImageView mTitleBack;
	private ListView mListView;
	private TextView mTitleContent;
	private ProgressDialog dialog;
	private List<NameValuePair> request;
	private MyAsyncTask async;
	/**
	 * Backing list of the adapter. Its contents are replaced in place for each level, so every
	 * change must be followed by notifyDataSetChanged.
	 */
	private List<City> commonCities;
	/**
	 * Province and city lists are cached so back() can restore the previous level without another
	 * request.
	 */
	private List<City> provinces, cities;
	private ReCityAdapter adapter;
	/**
	 * Distinct values that identify the three levels; onResult switches its code on these same
	 * constants.
	 */
	private final int STATUS_PROVINCE = 291, STATUS_CITIES = 292,
			STATUS_AREA = 293;
	/**
	 * Level currently shown. It moves down only in onResult, after the next level's data has
	 * arrived, and moves up in back().
	 */
	private int mCurrentStatus;
	/**
	 * Names picked at the first two levels, joined with the area name when the final choice is
	 * made.
	 */
	private String province = null, city = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address);
		mCurrentStatus = STATUS_PROVINCE;
		preferences = new SignSharedPreferences(SelectAddressActivity.this);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		mListView = (ListView) findViewById(R.id.lv_cities);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});

		mTitleContent.setText("选择地址");

		commonCities = new ArrayList<City>();
		adapter = new ReCityAdapter(SelectAddressActivity.this, commonCities);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);

		getDatas(mCurrentStatus, null);
	}

	/**
	 * Steps one level up: from areas it restores the cached cities, from cities the cached
	 * provinces, and from provinces it closes the activity without setting a result.
	 */
	private void back(){
		switch (mCurrentStatus) {
		case STATUS_PROVINCE:
			finish();
			break;
		case STATUS_CITIES:
			commonCities.clear();
			commonCities.addAll(provinces);
			adapter.notifyDataSetChanged();
			mCurrentStatus = STATUS_PROVINCE;
			break;
		case STATUS_AREA:
			commonCities.clear();
			commonCities.addAll(cities);
			adapter.notifyDataSetChanged();
			mCurrentStatus = STATUS_CITIES;
			break;
		}
	}
	/**
	 * 
	 * @param status 数据对应的等级
	 * @param parentid 数据对应的父id
	 */
	private void getDatas(int status, String parentid) {
		// The dialog shown here is dismissed only in onResult.
		dialog = ProgressDialog.show(this, "", getString(R.string.loading),
				true);

		// The request list is reused across calls and cleared, so parameters from the previous
		// level do not carry over.
		if (request == null) {
			request = new ArrayList<NameValuePair>();
		} else {
			request.clear();
		}

		if (status == STATUS_PROVINCE) {
			request.add(new BasicNameValuePair("clazz", "1"));
		}

		if (status == STATUS_CITIES) {
			request.add(new BasicNameValuePair("clazz", "2"));
		}

		if (status == STATUS_AREA) {
			request.add(new BasicNameValuePair("clazz", "3"));
		}
		// The province level is requested with a null parent, so no parentId is sent; lower levels
		// pass the id of the tapped entry.
		if(parentid != null){
			request.add(new BasicNameValuePair("parentId", parentid));
		}

		async = new MyAsyncTask();
		// The level is handed to the task together with the path and the stored IMEI; onResult
		// receives it back as its code.
		async.setdDatas("Dorrorio/area/findArea.do", status, preferences.getImei());
		async.setOnResultListener(this);
		async.execute(request);
	}

	@Override
	public void onResult(int code, String result) {
		dialog.dismiss();

		// A null or empty response leaves the list and the level unchanged, so the user stays
		// where they were.
		if (result == null || result.equals("")) {
			showToastShort(R.string.network_exception);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				switch (code) {
				case STATUS_PROVINCE:
					commonCities.clear();
					provinces = GsonTools.getClasses(json.getString("data"),
							City.class);
					commonCities.addAll(provinces);
					break;
				case STATUS_CITIES:
					commonCities.clear();
					cities = GsonTools.getClasses(json.getString("data"),
							City.class);
					commonCities.addAll(cities);
					mCurrentStatus = STATUS_CITIES;
					break;
				case STATUS_AREA:
					commonCities.clear();
					commonCities.addAll(GsonTools.getClasses(
							json.getString("data"), City.class));
					mCurrentStatus = STATUS_AREA;
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps are ignored while a request is still running, so a second request cannot start
		// before the current level's data arrives.
		if(async.getStatus() == AsyncTask.Status.FINISHED){
			switch (mCurrentStatus) {
			case STATUS_PROVINCE:
				province = commonCities.get(position).getCity();
				getDatas(STATUS_CITIES, commonCities.get(position).getId());
				break;
			case STATUS_CITIES:
				city = commonCities.get(position).getCity();
				getDatas(STATUS_AREA, commonCities.get(position).getId());
				break;
			case STATUS_AREA:
				// Joins the three names with no separator, e.g. "P", "C" and "A" give "PCA". The
				// result array holds that string, the area id and its postcode, in that order.
				province = province + city+commonCities.get(position).getCity();
				setResult(RESULT_OK,new Intent().putExtra("result", new String[]{province,commonCities.get(position).getId(),commonCities.get(position).getPostcode()}));
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key presses go through back() and are consumed, so the key climbs one level instead
		// of closing the activity.
		if(KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
		
	}

	@Override
	protected void onDestroy() {
		// Drops the references to the lists before requesting a garbage collection.
		if (provinces != null)
			provinces = null;

		if (cities != null)
			cities = null;

		if (commonCities != null)
			commonCities = null;

		System.gc();
		super.onDestroy();
	}
}
