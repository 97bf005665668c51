/*
 * Background service that fetches the user's info from the server once when created and then every
 * 20 minutes while it runs. onCreate builds the default signed request params and takes a pooled
 * MHttpUtils bound to the user-info path, and its callback reads the JSON code in each reply.
 * onStartCommand creates the Timer and one repeating TimerTask only if they do not exist yet, and
 * that task re-sends the same request. A reply with code 3 handled here clears the stored login
 * state and user data, cancels the timer and stops the service. onDestroy returns the MHttpUtils
 * to its pool and tears down the timer.
 */
package com.dorrorio.swd.server;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class GetUserInfo extends Service {
	private static final String TAG = "GetUserInfo--service";
	private boolean isLogin = false;
	private MHttpUtils mHttpUtils;
	private RequestParams params;
	private TimerTask task;
	private Timer timer;
	/**
	 * Timer delay and interval in milliseconds: 1,200,000 ms is 20 minutes.
	 */
	private final int period = 1200000;

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isLogin = AppConfig.logined;
		params = new RequestParams();
		// Adds the forwarded-IP and key cookie headers plus the device id, os and platform body
		// fields. This one params object is reused by every timed send.
		params = MHttpUtils.getDefaultParams(params,
				new SignSharedPreferences(getApplicationContext()));
		mHttpUtils = MHttpUtils
				.obtain(getApplicationContext(),
						"Dorrorio/user/getUserInfo.do", params,
						new MHttpUtils.MHttpCallBack() {

							@Override
							public void onSuccess(String result) {
								try {
									JSONObject jsonObject = new JSONObject(result);
									if(jsonObject.has("code") && jsonObject.has("data")){
										// Both keys must be present before the code is read; code
										// 0 leaves all state unchanged.
										if(jsonObject.getInt("code") == 0){
										}else if(jsonObject.getInt("code") == 3){
											// Logout clears the in-memory flag, the persisted
											// 'logined' preference and the stored user data. It
											// then cancels the timer so no further sends are
											// queued before the service stops itself.
											AppConfig.logined = false;
											SharedPreferences sps = getSharedPreferences("config",
													MODE_PRIVATE);
											sps.edit().putBoolean("logined", false).commit();
											new UserUtils(getApplicationContext()).clean();
											if (task != null) {
												task.cancel();
												task = null;
											}
											if (timer != null) {
												timer.cancel();
												timer.purge();
												timer = null;
											}
											stopSelf();
										}
									}
								}catch (Exception e){
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								// 网络暂时不通时保留已存的用户信息，仍为登录状态，下次定时再取
								isLogin = false;
							}

							@Override
							public void onStart() {
							}
						});
		mHttpUtils.send();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand can run many times for one service instance, and these null checks keep a
		// single Timer and a single scheduled task.
		if (timer == null) {
			timer = new Timer();
		}
		if(task == null){
			task = new TimerTask() {

				@Override
				public void run() {
					mHttpUtils.send();
				}
			};
			// a TimerTask can only be scheduled once
			timer.schedule(task, period, period);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "-->onDestroy");
		// Returns the request helper to the static pool, which clears its params, context and
		// callback. Nulling the field stops this service from using it after recycle.
		if (mHttpUtils != null) {
			mHttpUtils.recycle();
			mHttpUtils = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
}
