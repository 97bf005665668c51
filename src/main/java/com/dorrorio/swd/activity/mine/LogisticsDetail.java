/*
 * Displays the tracking steps of one order, identified by the "orderno" intent extra, together
 * with the store name passed in. Each time the screen resumes, getLogisticsInfo posts the order
 * number through MHttpUtils. On code 0 it replaces the list contents, sorts them by state with
 * mySort and refreshes the adapter; on any other code it shows the server's message. The request
 * object is kept so onDestroy can recycle it.
 */
package com.dorrorio.swd.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.LogisticsAdapter;
import com.dorrorio.swd.bean.Logistics;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogisticsDetail extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private TextView orderNumber;
	private TextView storeNameTV;
	private ListView logisticsListview;
	private LogisticsAdapter adapter;
	
	private MHttpUtils logisticsInfoHttpUtils; // 物流详情HTTP请求
	/**
	 * Relative path passed to MHttpUtils.obtain.
	 */
	private static final String URL = "DorrorioDelivery/sendOrder/getLogisticsinfo.do";// 获取物流信息
	
	/**
	 * Read from the intent in onCreate before initData displays them; each is null when its extra
	 * is missing.
	 */
	private String orderNo, storeName;
	private List<Logistics> logis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_detail);
		
		orderNo = getIntent().getStringExtra("orderno");
		storeName = getIntent().getStringExtra("storeName");
		
		initView();
		
		initData();
	}

	private void initView(){
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		orderNumber = (TextView) findViewById(R.id.order_number);
		storeNameTV = (TextView) findViewById(R.id.store_name);
		logisticsListview = (ListView) findViewById(R.id.logistics_listview);
	}
	
	private void initData(){
		mTitleContent.setText("物流追踪");
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		orderNumber.setText(orderNo);
		storeNameTV.setText(storeName);
		
		logis = new ArrayList<>();
		adapter = new LogisticsAdapter(this, logis);
		logisticsListview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		// Runs on every resume, so returning to this screen fetches and rebuilds the list again.
		getLogisticsInfo();
		super.onResume();
	}

	/*
	 * 获取物流详情
	 */
	private void getLogisticsInfo() {
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("orderNo", orderNo);

		// Each call replaces the stored reference, so onDestroy recycles the most recent request
		// object.
		logisticsInfoHttpUtils = MHttpUtils.obtain(this, URL, params, new MHttpUtils.MHttpCallBack() {
			@Override
			public void onStart() {

			}
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						logis.clear();
						logis.addAll(GsonTools.getClasses(json.getString("data"),Logistics.class));
						// Sorting runs after the new data is added and before the notify, so the
						// adapter never draws the unsorted order.
						mySort();
						adapter.notifyDataSetChanged();
					} else {
						showToastShort(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
			}
		}).send();
	}
	
	// 按状态从大到小冒泡排序
	private void mySort(){
		Logistics temp;
		// Bubble sort in place, descending by getState. It swaps only when a state is strictly
		// smaller, so equal states keep the server order; for example, states 1, 3, 2 become 3, 2,
		// 1. Lists of size 0 or 1 skip the loop.
		for (int i = 0; i < logis.size()-1; i++) {
			for (int j = 0; j < logis.size()-i-1; j++) {
				if (logis.get(j).getState()<logis.get(j+1).getState()) {
					temp = logis.get(j);
					logis.set(j, logis.get(j+1));
					logis.set(j+1, temp);
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (logisticsInfoHttpUtils != null) {
			logisticsInfoHttpUtils.recycle();
			logisticsInfoHttpUtils = null;
		}
	}
}
