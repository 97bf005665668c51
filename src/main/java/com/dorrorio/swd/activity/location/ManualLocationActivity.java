/*
 * Lets the user pick a store by hand through four chained spinners for province, city, area and
 * store. getData posts the current level (mCurSelectType) and, below province, the parent id; the
 * reply fills that level's spinner and its entries in cities and citiesString. Each selection
 * listener moves mCurSelectType one level down and requests the children of the chosen item, and
 * the flag array makes a spinner's selections count only once its own data has arrived.
 * saveLocation then either returns the chosen store number and name to the caller when type is 11,
 * or writes the choice to the "location" preferences.
 */
package com.dorrorio.swd.activity.location;

import com.dorrorio.swd.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.bean.ManualLocation;
import com.dorrorio.swd.bean.SchoolAdvertisement;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 手动定位activity
 */
public class ManualLocationActivity extends BaseActivity {

	private Spinner provinceSpi, citySpi, areaSpi, storeSpi;// 省、市、区、点
	private ArrayAdapter adapter;
	/**
	 * Keyed by "pr", "city", "area" and "store"; cities holds the parsed items and citiesString
	 * the shown labels in the same order, so a spinner position indexes straight into cities.
	 */
	private Map<String, List<String>> citiesString;// 省市区点字符串
	private List<String> pleaseSelect;// 请选择集合
	private Map<String, List<ManualLocation>> cities;// 省市区点
	private HttpUtils utils;
	/**
	 * Shared with the callbacks: getData reads it to build the request, and the selection
	 * listeners set it just before calling getData.
	 */
	private int mCurSelectType = 0;// 0省份，1城市，2区，3店
	private ImageView mTitleBack;
	private TextView mTitleContent;
	/**
	 * flag[n] is true only while spinner n shows server data; listeners check it before indexing
	 * into cities, and a new request at level n+1 resets flag[n+1] so stale rows at that level are
	 * ignored.
	 */
	private boolean flag[] = { false, false, false, false };// 请求是否结束
	private String selectCity;
	private String selectSchool;
	private int selectSchoolId;
	private String selectStoreName;
	private String selectStoreNo;
	private SharedPreferences sp;
	private String temp;
	private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_location);
		// Falls back to -1 when the launching intent has no "type" extra; only the value 11
		// changes what saveCity does.
		type = getIntent().getIntExtra("type", -1);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		provinceSpi = (Spinner) findViewById(R.id.province_spi);
		citySpi = (Spinner) findViewById(R.id.city_spi);
		areaSpi = (Spinner) findViewById(R.id.area_spi);
		storeSpi = (Spinner) findViewById(R.id.store_spi);
	}

	private void initData() {
		// 返回按钮
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleContent.setText("手动定位");
		utils = new HttpUtils(AppConfig.TIME_OUT);
		citiesString = new HashMap<String, List<String>>();
		cities = new HashMap<String, List<ManualLocation>>();
		pleaseSelect = new ArrayList<String>();
		pleaseSelect.add("请选择");
		// All four spinners start on one empty adapter; each gets its own adapter once its level
		// loads.
		adapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item);
		provinceSpi.setAdapter(adapter);
		provinceSpi.setOnItemSelectedListener(new PSelect());
		citySpi.setAdapter(adapter);
		citySpi.setOnItemSelectedListener(new CSelect());
		areaSpi.setAdapter(adapter);
		areaSpi.setOnItemSelectedListener(new ASelect());
		storeSpi.setAdapter(adapter);
		storeSpi.setOnItemSelectedListener(new SSelect());
		// The argument is not sent here because mCurSelectType is still 0, so the province list is
		// requested without an id.
		getData(1);

	}

	private void getData(int id) {
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params,
				new SignSharedPreferences(this));
		if (mCurSelectType != 0) {
			params.addQueryStringParameter("id", String.valueOf(id));
		}

		// The service level is mCurSelectType + 1, so province is 1 and store is 4; for example,
		// choosing a city sets mCurSelectType to 2 and sends type 3 with the city's id to get its
		// areas.
		params.addQueryStringParameter("type",
				String.valueOf(mCurSelectType + 1));
		// 回来的数据按发请求时的级别放，晚到的不会落到别的级别
		final int level = mCurSelectType;
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/store/getLocation.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							if (json.getInt("code") == 0) {

								List<ManualLocation> handLocations = GsonTools
										.getClasses(json.getString("data"),
												ManualLocation.class);
								if (handLocations != null
										&& handLocations.size() > 0) {
									List<String> strs = new ArrayList<String>();
									// Levels 0 to 2 label rows with getCity and the store level
									// with getStoreName; each level's flag is set before its
									// adapter is attached, so the listener accepts the first
									// selection the new list reports.
									switch (level) {
									case 0:
										cities.put("pr", handLocations);
										for (int i = 0; i < handLocations
												.size(); i++) {
											strs.add(handLocations.get(i)
													.getCity());
										}
										citiesString.put("pr", strs);
										adapter = new ArrayAdapter(
												ManualLocationActivity.this,
												android.R.layout.simple_spinner_dropdown_item,
												strs);
										flag[0] = true;
										provinceSpi.setAdapter(adapter);
										break;
									case 1:
										cities.put("city", handLocations);
										for (int i = 0; i < handLocations
												.size(); i++) {
											strs.add(handLocations.get(i)
													.getCity());
										}
										citiesString.put("city", strs);
										adapter = new ArrayAdapter(
												ManualLocationActivity.this,
												android.R.layout.simple_spinner_dropdown_item,
												strs);
										flag[1] = true;
										citySpi.setAdapter(adapter);
										break;
									case 2:
										cities.put("area", handLocations);
										for (int i = 0; i < handLocations
												.size(); i++) {
											strs.add(handLocations.get(i)
													.getCity());
										}
										citiesString.put("area", strs);
										adapter = new ArrayAdapter(
												ManualLocationActivity.this,
												android.R.layout.simple_spinner_dropdown_item,
												strs);
										flag[2] = true;
										areaSpi.setAdapter(adapter);
										break;
									case 3:
										cities.put("store", handLocations);
										for (int i = 0; i < handLocations
												.size(); i++) {
											strs.add(handLocations.get(i)
													.getStoreName());
										}
										citiesString.put("store", strs);
										adapter = new ArrayAdapter(
												ManualLocationActivity.this,
												android.R.layout.simple_spinner_dropdown_item,
												strs);
										flag[3] = true;
										storeSpi.setAdapter(adapter);
										break;
									}
								} else {
									// 没有下级：清空本级及以下和之前选的店
									Spinner[] spis = { provinceSpi, citySpi, areaSpi, storeSpi };
									for (int i = level; i < spis.length; i++) {
										spis[i].setAdapter(new ArrayAdapter(ManualLocationActivity.this,
												android.R.layout.simple_spinner_dropdown_item));
										flag[i] = false;
									}
									selectStoreName = null;
									selectStoreNo = null;
									selectSchoolId = 0;
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	private class PSelect implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (flag[0]) {
				// A province choice fetches its city list by id; resetting flag[1] makes city
				// selections ignored until that list arrives.
				mCurSelectType = 1;
				getData(cities.get("pr").get(position).getId());
				flag[1] = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	private class CSelect implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (flag[1]) {
				mCurSelectType = 2;
				// Only the city name is remembered for saving; province and area names are not
				// kept.
				selectCity = cities.get("city").get(position).getCity();
				getData(cities.get("city").get(position).getId());
				flag[2] = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class ASelect implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			if (flag[2]) {
				mCurSelectType = 3;
				getData(cities.get("area").get(position).getId());
				flag[3] = false;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private class SSelect implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			if (flag[3]) {
				// Records the store whose fields saveCity writes or returns; nothing is persisted
				// until saveLocation runs.
				selectSchoolId = cities.get("store").get(position).getSchoolId();
				selectStoreName = cities.get("store").get(position).getStoreName();
				selectStoreNo = cities.get("store").get(position).getStoreNo();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	private void saveCity() {
		// With type 11 the caller receives a two-item String array, store number then store name,
		// under "resultStoreInfo", and no preferences are written.
		if (type == 11) {
			Intent intent = new Intent();
			String[] result = new String[] { selectStoreNo,selectStoreName };
			intent.putExtra("resultStoreInfo", result);
			setResult(RESULT_OK, intent);

		} else {
			sp = getSharedPreferences("location", Context.MODE_PRIVATE);
			// The previous city is read before overwriting: empty means no location was saved
			// before, so MainActivity is started; otherwise only this screen closes.
			temp = sp.getString("city", "");
			sp.edit().putString("city", selectCity)
					.putInt("schoolId", selectSchoolId)
					.putString("storeName",selectStoreName)
					.putString("storeNo",selectStoreNo)
					.commit();

			if (temp.equals("")) {
				startActivity(new Intent(ManualLocationActivity.this,MainActivity.class));
			}
		}
		finish();
	}

	public void saveLocation(View view) {
		// Takes the clicked View only to match a click-handler signature and delegates straight to
		// saveCity.
		saveCity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes without writing preferences or setting a result.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void getSchoolAdUrl() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("level", "1");
		params.addQueryStringParameter("schoolId", String.valueOf(selectSchoolId));
		final HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/advertisement/findAdvertisement.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							if (json.getInt("code") == 0) {
								List<SchoolAdvertisement> scads = GsonTools
										.getClasses(json.getString("data"),
												SchoolAdvertisement.class);
								String url = "";
								for (int i = 0; i < scads.size(); i++) {
									if (i != scads.size() - 1) {
										url += scads.get(i).getGenre() + "^";
									} else {
										url += scads.get(i).getGenre();
									}
								}
								if (temp.equals("")) {
									Intent intent = new Intent(
											ManualLocationActivity.this,
											MainActivity.class);
									startActivity(intent);
								}
								finish();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}
}
