/*
 * Shows one of three web pages in a WebView, picked by the index passed in POSITION_NAME, with the
 * matching title. Taps on links inside the page are caught. If the last path segment of the link
 * is an integer, it is taken as a goods id and GoodsDetailActivity is opened. Links that do not
 * end in a number are not loaded, so the WebView stays on its first page.
 */
package com.dorrorio.swd.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;

public class LightActivity extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private WebView webView;

	/**
	 * titles and urls are parallel arrays; current must be 0, 1 or 2, or initData throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] titles = new String[] { "向日葵", "指引灯", "守护神" };
	private String[] urls = new String[] { "http://203.0.113.1/homeapp/sunflower.html", "http://203.0.113.1/homeapp/light.html",
			"http://203.0.113.1/homeapp/PatronSaint.html" };
	public static final String POSITION_NAME = "name_position";
	private int current;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		current = getIntent().getIntExtra(POSITION_NAME, 0);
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
		mTitleContent.setText(titles[current]);

		WebSettings settings = webView.getSettings();
		//设置是否支持缩放    
		settings.setSupportZoom(false);
		//设置是否出现缩放工具  
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		// JavaScript is turned on so the pages' scripts can run.
		settings.setJavaScriptEnabled(true);
		// 页面内链接的最后一段作为商品ID打开商品详情
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("11111", url);
				// String.split drops trailing empty strings, so "a/b/42" and "a/b/42/" both end in
				// "42", giving goods id 42.
				String[] split = url.split("/");
				// An empty array only comes from a url made of slashes alone; that link is
				// swallowed.
				if (split.length == 0) {
					return true;
				}
				final Integer goodsId;
				try {
					goodsId = Integer.valueOf(split[split.length - 1]);
				} catch (NumberFormatException e) {
					return true;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(LightActivity.this, GoodsDetailActivity.class);
						intent.putExtra("goods_id", goodsId);
						intent.putExtra("path", 1534);
						startActivity(intent);
					}
				});
				return true;
			}
		});
		webView.loadUrl(urls[current]);
	}

	class JSInterface {
		@JavascriptInterface
		public void fun(String str) {
			final Integer gId;
			try {
				gId = Integer.valueOf(str);
			} catch (NumberFormatException e) {
				return;
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(LightActivity.this, GoodsDetailActivity.class);
					intent.putExtra("goods_id", gId);
					intent.putExtra("path", 1534);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on back press but still hands the event to the superclass and returns its
		// result.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
