/*
 * Shows a two-level category browser: a left list of first-level categories and a right list of
 * their second-level entries with images. On start a GET fetches the first level, and its success
 * handler loads the children of the first entry. Tapping another first-level entry highlights it
 * and requests that entry's children, replacing the right list. Both lists share adapters built
 * once in initData and are refreshed with notifyDataSetChanged.
 */
package com.dorrorio.swd.activity.home;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.ContentClassifyAdapter;
import com.dorrorio.swd.adapter.FirstClassifyAdapter;
import com.dorrorio.swd.bean.FirstClassify;
import com.dorrorio.swd.bean.SecondClassify;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassifyActivity extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private HttpUtils utils;
	private ListView mNav;
	private ListView mContent;
	private FirstClassifyAdapter firstClassifyAdapter;
	private List<FirstClassify> firstClassifies;
	private List<SecondClassify> secondClassifies;
	private BitmapUtils bitmapUtils;
	/**
	 * Index of the first-level entry whose children are shown; it starts at 0 to match the entry
	 * loaded automatically after the first fetch.
	 */
	private int defaultPositon=0;
	private ContentClassifyAdapter contentClassifyAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify);
		utils=new HttpUtils(AppConfig.TIME_OUT);
		// 1000*60 sets a 60,000 ms HTTP cache expiry on this HttpUtils instance.
		utils=utils.configCurrentHttpCacheExpiry(1000*60);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack=(ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent=(TextView) findViewById(R.id.common_title_content);
		mNav=(ListView) findViewById(R.id.classify_nav);
		mContent=(ListView) findViewById(R.id.classify_content);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mTitleContent.setText("乐购驿站");
		firstClassifies=new ArrayList<FirstClassify>();
		firstClassifyAdapter=new FirstClassifyAdapter(this,firstClassifies);
		mNav.setAdapter(firstClassifyAdapter);
		mNav.setOnItemClickListener(new FirstClassifyItemListener());
		// The request is asynchronous, so its reply arrives after initData returns and the content
		// adapter already exists.
		getFirstClassify();//获取一级分类
		// Must run before the content adapter is built, because that adapter receives bitmapUtils.
		initBitmapUtils();
		secondClassifies=new ArrayList<SecondClassify>();
		contentClassifyAdapter=new ContentClassifyAdapter(this,secondClassifies, bitmapUtils);
		mContent.setAdapter(contentClassifyAdapter);
		// Image loading pauses while the list is flung but not during a normal scroll.
		mContent.setOnScrollListener(new PauseOnScrollListener(bitmapUtils, false, true));
	}
	/**
	 * 获取一级分类
	 */
	private void getFirstClassify() {
		utils.send(HttpRequest.HttpMethod.GET, AppConfig.SERVICE_HOST + "Dorrorio/category/getCategory.do?type=1", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					if(json.getInt("code")==0&&json.has("data")){
						firstClassifies.clear();
						firstClassifies.addAll(GsonTools.getClasses(json.getString("data"), FirstClassify.class));
						firstClassifyAdapter.notifyDataSetChanged();
						// The children of entry 0 load automatically. An empty data array makes
						// get(0) throw, and the catch leaves the right list empty.
						getSecondClassify(firstClassifies.get(0).getId());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
			}
		});
	}
	/**
	 * 获取二级分类
	 * @param id
	 */
	private void getSecondClassify(int id) {
		RequestParams params=new RequestParams();
		params=MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("parentId", String.valueOf(id));
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/category/getSecondCategory.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					// The right list is replaced only when code is 0 and data is present;
					// otherwise the children of the previous entry stay shown.
					if(json.getInt("code")==0&&json.has("data")){
						secondClassifies.clear();
						secondClassifies.addAll(GsonTools.getClasses(json.getString("data"), SecondClassify.class));
						contentClassifyAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
			}
		});
	}
	/**
	 * Back on key-down finishes the activity and consumes the event; other keys go to the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			flag = true;

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	private class FirstClassifyItemListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Tapping the entry already shown does nothing. Example: tapping 2 highlights it,
			// loads its children and stores 2, and a second tap on 2 is ignored.
			if(defaultPositon!=position){
				firstClassifyAdapter.setSelectPositon(position);
				firstClassifyAdapter.notifyDataSetChanged();
				getSecondClassify(firstClassifies.get(position).getId());
				defaultPositon=position;
			}
		}
		
	}
	/** 初始化BitmapUtil */
	private void initBitmapUtils() {
		bitmapUtils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "goods"),getMemoryCacheSize());
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
	}

	public int getMemoryCacheSize() {
		// One eighth of the maximum heap, for example 256 MB gives a 32 MB memory cache.
		int max = (int) Runtime.getRuntime().maxMemory();
		return max / 8;
	}
}
