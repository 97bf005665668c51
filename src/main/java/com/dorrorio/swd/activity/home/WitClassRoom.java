/*
 * Shows a web page inside the app. The starting intent passes a string array "params": its first
 * element becomes the title and its second is the address loaded into the WebView, with zoom off
 * and JavaScript on. params is read in onCreate before initData, which depends on it.
 */
package com.dorrorio.swd.activity.home;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;

/**
 * 首页的网页（妙答课堂、精彩推荐、最新活动）：extra params 为 {标题, 网址}
 */
public class WitClassRoom extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private WebView webView;

	private String[] params;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wit_classroom);
		// The array must have at least two elements, because initData reads index 0 for the title
		// and index 1 for the address.
		params = getIntent().getStringArrayExtra("params");
		initView();
		initData();
	}

	private void initView() {
		webView = (WebView) findViewById(R.id.web_view);
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText(params[0]);

		WebSettings settings = webView.getSettings();
		//设置是否支持缩放
		settings.setSupportZoom(false);
		//设置是否出现缩放工具
		settings.setBuiltInZoomControls(false);
		// Also hides the on-screen zoom buttons.
		settings.setDisplayZoomControls(false);
		settings.setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(params[1]);
	}
}
