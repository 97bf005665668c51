/*
 * Launch screen that shows one of three splash images at random, tries a silent login with stored
 * credentials, and after two seconds moves to the guide screen when no store number is saved, or
 * to MainActivity otherwise. defaultUserLogin either clears the saved login state or calls login.
 * login posts the credentials and, on an accepted code with a swdKey cookie, stores the key, the
 * logged-in flag and the returned user, then starts the GetUserInfo service. Login runs
 * asynchronously, so the navigation delay does not wait for its result. The "userInfo", "config"
 * and "location" preference files plus static fields on AppConfig and MyApplication carry the
 * shared login state.
 */
package com.dorrorio.swd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.MyApplication;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.guide.GuideMain;
import com.dorrorio.swd.bean.User;
import com.dorrorio.swd.server.GetUserInfo;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.List;
import java.util.Random;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Splash extends BaseActivity {

	private static final int GO_MAIN = 1;
	private static final int GO_LOCATION = 2;

	/**
	 * Asset paths indexed by mDefaultPosition.
	 */
	private String[] imgPaths = { "assets/splash_o.png",
			"assets/splash_t.png", "assets/splash_s.png" };

	private int mDefaultPosition = 0;
	private LinearLayout splashImg;
	private SharedPreferences sp;
	private GetUserInfo getUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome);

		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);

		initView();
		initData();
	}

	private void initView() {
		splashImg = (LinearLayout) findViewById(R.id.ccc);
		Random random = new Random();
		// nextInt(3) returns 0, 1 or 2, matching the three entries of imgPaths.
		mDefaultPosition = random.nextInt(3);
	}

	private void initData() {
		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.display(splashImg, imgPaths[mDefaultPosition]);
		String city = getSharedPreferences("location", Context.MODE_PRIVATE)
				.getString("storeNo", "");
		SharedPreferences config = getSharedPreferences("config",
				Context.MODE_PRIVATE);

		// Called before the logined flag is read, so when credentials are missing the false it
		// writes is what gets read. When login runs, its reply arrives later and sets
		// AppConfig.logined again.
		defaultUserLogin();
		AppConfig.logined = config.getBoolean("logined", false);
		// An empty storeNo sends the user to the guide after 2000 ms and saves the device IMEI;
		// otherwise MainActivity opens after the same delay.
		if (city.equals("")) {
			mHandler.sendEmptyMessageDelayed(GO_LOCATION, 2000);
			String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
					.getDeviceId();
			SignSharedPreferences mSignSharedPreferences = new SignSharedPreferences(
					this);
			mSignSharedPreferences.saveImei(imei);
		} else {
			mHandler.sendEmptyMessageDelayed(GO_MAIN, 2000);
		}
	}

	// 默认登录
	private void defaultUserLogin() {
		// user或者password不存在
		String user = sp.getString("user", "");
		String password = sp.getString("password", "");

		// If either value is missing, the whole saved session is cleared: password, logined flag,
		// user data, stored user key and the in-memory swdKey.
		if ("".equals(user) || "".equals(password)) {
			sp.edit().putString("password", "").commit();
			SharedPreferences config = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			config.edit().putBoolean("logined", false).commit();
			new UserUtils(this).clean();
			new SignSharedPreferences(this).saveUserKey("");
			MyApplication.swdKey = "";
			AppConfig.logined = false;
			return;
		} 
		// 存在用户名和密码，发送自动登录请求
		login(user, password);
	}

	private void login(String user, String password) {
		// Default signed params come from MHttpUtils; phone and the AES-encrypted password are
		// added as query-string parameters on a POST.
		RequestParams params = MHttpUtils.getDefaultParams(new RequestParams(),
				new SignSharedPreferences(this));
		params.addQueryStringParameter("phone", user);
		String aesPassword = AES.encryptECB(password, null);
		params.addQueryStringParameter("passwd", aesPassword);

		String path = AppConfig.SERVICE_HOST + "Dorrorio/user/remLogin.do";
		// Kept final so the callback can reach this same client and read the cookies this request
		// received.
		final HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.POST, path, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);
					int code = jsonObject.getInt("code");
					// Codes 0 and 2 are both handled as accepted; any other code clears the stored
					// password and the logged-in state.
					if (code == 0 || code == 2) {
						DefaultHttpClient dhc = (DefaultHttpClient) utils
								.getHttpClient();
						CookieStore cookieStore = dhc.getCookieStore();
						List<Cookie> cookies = cookieStore.getCookies();
						// Only the first cookie named swdKey is used; if none is present, nothing
						// is stored or cleared and the previous state stays.
						for (int i = 0; i < cookies.size(); i++) {
							Cookie curCookie = cookies.get(i);
							if ("swdKey".equals(curCookie.getName())) {
								MyApplication.swdKey = curCookie.getValue();
								AppConfig.logined = true;
								SharedPreferences config = getSharedPreferences(
										"config", Context.MODE_PRIVATE);
								config.edit().putBoolean("logined", true)
										.commit();
								new SignSharedPreferences(Splash.this)
										.saveUserKey(MyApplication.swdKey);

								// The user JSON under data is parsed into User and saved only
								// inside the cookie branch, so a reply without the cookie keeps
								// the old user info.
								String userInfo = jsonObject.getString("data");
								User infos = GsonTools.getClass(userInfo,
										User.class);
								new UserUtils(Splash.this).saveUserInfo(infos);

								// 登录成功启动后台服务
								if (!AppConfig.isServiceWork(Splash.this,
										"com.dorrorio.swd.server.GetUserInfo")) {
									Intent intent = new Intent(Splash.this,
											GetUserInfo.class);
									startService(intent);
								}
								break;
							}

						}
					} else {
						sp.edit().putString("password", "").commit();
						SharedPreferences config = getSharedPreferences(
								"config", Context.MODE_PRIVATE);
						config.edit().putBoolean("logined", false).commit();
						new SignSharedPreferences(Splash.this).saveUserKey("");
						AppConfig.logined = false;
					}
				} catch (Exception e) {
					// A parse failure or a missing key is handled the same way as a rejected
					// login.
					e.printStackTrace();
					sp.edit().putString("password", "").commit();
					SharedPreferences config = getSharedPreferences("config",
							Context.MODE_PRIVATE);
					config.edit().putBoolean("logined", false).commit();
					new SignSharedPreferences(Splash.this).saveUserKey("");
					AppConfig.logined = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure also clears the stored password, so the next launch goes
				// through the missing-credentials path instead of retrying the silent login.
				sp.edit().putString("password", "").commit();
				SharedPreferences config = getSharedPreferences("config",
						Context.MODE_PRIVATE);
				config.edit().putBoolean("logined", false).commit();
				new SignSharedPreferences(Splash.this).saveUserKey("");
				AppConfig.logined = false;
			}
		});
	}

	/**
	 * Both messages start the target activity and finish the splash, so pressing back does not
	 * return here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent;
			switch (msg.what) {
			case GO_MAIN:
				intent = new Intent(Splash.this, MainActivity.class);
				startActivity(intent);
				finish();
				break;
			case GO_LOCATION:
				intent = new Intent(Splash.this, GuideMain.class);
				startActivity(intent);
				finish();
				break;
			}
		};
	};

	/**
	 * Opens the login screen and finishes the splash; goRegister does the same for registration.
	 */
	public void goLogin(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	public void goRegister(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		finish();
	}
}
