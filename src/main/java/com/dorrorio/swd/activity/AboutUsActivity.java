/*
 * Shows the about screen: the title, the installed version name, links to feedback and the app
 * explanation, and a manual update check. On creation it also fetches the latest version from the
 * server and writes into versionTip whether that number is higher than the installed one. initView
 * must run before initData and checkNewVersion, because both use the views it looks up.
 */
package com.dorrorio.swd.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.utils.UpdateApp;

import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity {

	private final static String URL = "Dorrorio/version/getNewVersion.do";
	private ImageView mContentBack;
	private TextView mContentTitle;
	private TextView mCurrentVersion,versionTip;
	private TextView mFeedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_sign_tow);
		initView();
		initData();
		checkNewVersion();
	}

	private void initView() {
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mCurrentVersion = (TextView) findViewById(R.id.current_version);
		mFeedback = (TextView) findViewById(R.id.feedback);
		versionTip = (TextView) findViewById(R.id.version_tip);
	}

	private void initData() {
		mContentTitle.setText("关于校园驿站");
		mContentBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCurrentVersion.setText("v " + getVersion());
		mFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AboutUsActivity.this, Feedback.class));
			}
		});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The down event of the back key closes the screen and is consumed; every other key falls
		// through to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			AboutUsActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Asks the package manager for this app's own versionName, and returns "1.0" only if the
	 * package lookup fails.
	 */
	private String getVersion() {
		PackageManager pm = getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "1.0";
	}
	
    /**
     * Public with a single View parameter, which is the signature a layout's android:onClick
     * attribute requires.
     */
    public void appExplain(View view){
    	startActivity(new Intent(this,AppExplain.class));
    }
	
    /**
     * Creates a fresh UpdateApp on each call and asks it for the server version; the automatic
     * check in checkNewVersion only updates a label.
     */
    public void showAppUpdateDialog(View view) {
		UpdateApp mUpdateApp = new UpdateApp(this);
		mUpdateApp.getServerVersion();
	}
    
    private void checkNewVersion(){
    	HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.GET, AppConfig.SERVICE_HOST + URL, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject json;
						try {
							json = new JSONObject(responseInfo.result);
							// 接口执行成功
							if (json.getString("code").equals("0")) {
								if (json.has("data")) {
									JSONObject data = json.getJSONObject("data");
									double scVersion=data.getDouble("versionNumber");
									// Compares the two values as numbers, so a server
									// versionNumber of 1.1 against an installed "1.0" shows the
									// new-version text. An installed name that is not a plain
									// number makes Double.valueOf throw, and the catch below then
									// leaves the label unchanged.
									if(scVersion>Double.valueOf(getVersion())){
										versionTip.setText("检测到新版本");
									}else{
										versionTip.setText("已是最新版本");
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						showToastShort(R.string.network_exception);
					}
				});
    }
}
