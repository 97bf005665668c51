/*
 * Shows a logistics query result page in a WebView. onCreate sets the layout, initView finds the
 * views, and initData wires the back button, sets the title, enables JavaScript and loads the
 * address from the starting intent's "url" extra. initView must run before initData, which uses
 * the views it finds.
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
 * 物流查询结果：打开 LogisticsActivity 传来的查询网址（extra url）
 */
public class QueryLogisticsResult extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_logistics_result);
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
		mTitleContent.setText("物流信息");

		WebSettings settings = webView.getSettings();
		// JavaScript is enabled before the page loads so that scripts on the result page can run.
		settings.setJavaScriptEnabled(true);
		// 页面内的链接在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The launching intent must carry the "url" extra, and its value is loaded exactly as
		// given.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
