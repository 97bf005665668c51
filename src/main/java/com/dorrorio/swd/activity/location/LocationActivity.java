/*
 * Finds the user's school automatically: a Baidu LocationClient is started in onCreate, and each
 * GPS or network fix it delivers to MyLocationListener is posted as longitude and latitude to the
 * store lookup service. A reply with code 0 and parsable data is kept in locationResult and shown
 * as city plus school name, and only then does the result text become clickable. Tapping it stores
 * the match in the "location" preferences via saveCity, while every other outcome shows the
 * failure text and hides the progress bar. The relocate button hands over to
 * ManualLocationActivity, and onStop stops the client that startLocation created.
 */
package com.dorrorio.swd.activity.location;

import com.dorrorio.swd.AppConfig;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.bean.Location;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import org.json.JSONObject;

/**
 * 定位activity
 */
public class LocationActivity extends BaseActivity {
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private ImageView mTitleBack;
	private LocationClient mLocationClient;
	private ImageButton reLocation;
	private MyLocationListener mMyLocationListener;
	private TextView location_result;
	private static final String TAG = "LocationActivity";
	/**
	 * Stays null until a lookup succeeds; saveCity reads it, which is why the result text stays
	 * unclickable until then.
	 */
	private Location locationResult = null;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		initView();
		initData();

	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		location_result = (TextView) findViewById(R.id.location_result);
		progressBar = (ProgressBar) findViewById(R.id.prg_location);
		reLocation = (ImageButton) findViewById(R.id.re_location);
	}

	private void initData() {
		// 返回按钮
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		location_result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveCity();
			}
		});
		// 定位
		startLocation();
		reLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LocationActivity.this,ManualLocationActivity.class));
				finish();
			}
		});
	}

	private void startLocation() {
		// Taps are disabled first so saveCity cannot run before locationResult is filled; the
		// client gets its options from InitLocation before start() is called.
		location_result.setText("正在查找学校");
		location_result.setClickable(false);
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		InitLocation();
		mLocationClient.start();
	}

	private void saveCity() {
		SharedPreferences sp = getSharedPreferences("location",
				Context.MODE_PRIVATE);
		// Read before the edit below, so it tells whether a store was saved on an earlier run;
		// only when it is empty (first setup) is MainActivity launched, otherwise this screen just
		// closes.
		String temp = sp.getString("storeNo", "");
		// A match with an empty store number is not written, which leaves the previously saved
		// choice in place.
		if (!locationResult.getStoreNo().equals("")) {
			sp.edit()
					.putString("city", locationResult.getCity())
					.putString("school", locationResult.getSchoolName())
					.putInt("schoolId", locationResult.getSchoolId())
					.putString("storeName", locationResult.getStoreName())
					.putString("storeNo", locationResult.getStoreNo()).commit();

		}
		if (temp.equals("")) {
			startActivity(new Intent(LocationActivity.this, MainActivity.class));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only finishes, so nothing is saved and MainActivity is not started.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 定位
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// Only GPS and network fixes are treated as usable coordinates; any other result type
			// ends the search as a failure without a server request.
			if (location.getLocType() == BDLocation.TypeGpsLocation
					|| location.getLocType() == BDLocation.TypeNetWorkLocation) {
				getStoreByTude(location.getLongitude(), location.getLatitude());
			}

			else {
				location_result.setText("查找学校失败");
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	private void InitLocation() {
		// Requests high-accuracy mode with GPS and addresses, in gcj02 coordinates, which are the
		// values later sent to the store lookup.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);// 设置定位模式
		option.setCoorType("gcj02");
		option.setIsNeedAddress(true);
		option.setPriority(1);// 打开高精度优先定位
		option.setOpenGps(true);
		option.setLocationNotify(true);// 定时定位

		option.setIgnoreKillProcess(false);
		option.setEnableSimulateGps(false); // 返回的定位结果不是模拟的结果
		mLocationClient.setLocOption(option);
	}

	@Override
	protected void onStop() {
		// Pairs with mLocationClient.start() in startLocation; the client exists because onCreate
		// always runs startLocation first.
		mLocationClient.stop();
		super.onStop();
	}

	private void getStoreByTude(final double longitude,final double latitude) {
		RequestParams params = new RequestParams();
		// The default signed parameters come first, then the coordinates are appended as query
		// strings.
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addQueryStringParameter("longitude", String.valueOf(longitude));
		params.addQueryStringParameter("latitude", String.valueOf(latitude));
		final HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/store/findStore.do", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							// Code 0 marks success; a non-zero code, a null parse result, or any
							// exception such as bad JSON or a missing key all fall back to the
							// same failure text.
							if (json.getInt("code") == 0) {
								locationResult = GsonTools.getClass(
										json.getString("data"),
										Location.class);
								if (locationResult != null) {
									progressBar.setVisibility(View.GONE);
									location_result.setText(locationResult
											.getCity()
											+ locationResult.getSchoolName());
									location_result.setClickable(true);
								} else {
									location_result.setText("查找学校失败");
									progressBar.setVisibility(View.GONE);
								}
							} else {
								location_result.setText("查找学校失败");
								progressBar.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							location_result.setText("查找学校失败");
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						location_result.setText("查找学校失败");
						progressBar.setVisibility(View.GONE);
					}
				});
	}
}
