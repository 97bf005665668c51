/*
 * Shows the user's goods browsing history in a pull-to-refresh list that loads from a server
 * endpoint ten records at a time. getBrowseHistory reloads page one and replaces the list, and
 * nextBrowseHistory appends the next page. Both write to browseHistoryList, which the adapter also
 * holds, so each change is followed by notifyDataSetChanged. The refreshing flag stops a pull from
 * starting a second request while one is pending, and both request methods clear it and close the
 * refresh indicator when they finish or fail. Tapping a row opens the goods detail screen for that
 * record.
 */
package com.dorrorio.swd.activity.mine;

import com.dorrorio.swd.AppConfig;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.adapter.BrowseHistoryAdapter;
import com.dorrorio.swd.bean.BrowseHistory;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 商品浏览历史
public class BrowsingHistory extends BaseActivity {

	private TextView mContextTitle;
	private ImageView mContentBack;
	private PullToRefreshListView listView;
    private BrowseHistoryAdapter adapter;
    private HttpUtils utils;
    /**
     * Set from the response's "total" on each reload, or 0 when the field is absent. It is
     * compared with the loaded row count to decide whether another page exists.
     */
    private int amount; // 数据总量
    /**
     * Last page appended so far. A reload resets it to 1, and only a successful next-page response
     * advances it.
     */
    private int currentPage = 1; // 当前的页码
	/**
	 * True while a request started by a pull is in flight.
	 */
	private boolean refreshing = false;
    
    /**
     * The adapter holds this same list, so it is changed in place rather than replaced, which
     * keeps the adapter seeing the data.
     */
    private List<BrowseHistory> browseHistoryList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_browse_history);
		
		initView();
		
		initData();
	}

	private void initView(){
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContextTitle = (TextView) findViewById(R.id.common_title_content);
		listView = (PullToRefreshListView) findViewById(R.id.browse_history);
	}
	
	private void initData(){
		utils = new HttpUtils(AppConfig.TIME_OUT);
		mContentBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContextTitle.setText("商品浏览记录");
		browseHistoryList = new ArrayList<BrowseHistory>();
		adapter = new BrowseHistoryAdapter(this, browseHistoryList);
		listView.setAdapter(adapter);
		// BOTH enables pull-down, which reloads, and pull-up, which loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(BrowsingHistory.this,GoodsDetailActivity.class);
				try {
					BrowseHistory browseHistory = browseHistoryList.get(position-1);	// 减一的原因，是因为POP有个headerView
					// An out-of-range position or any other exception here is caught below, so the
					// tap then does nothing.
					intent.putExtra("goods_id", Integer.valueOf(browseHistory.getGenusId()));
					intent.putExtra("path", 1534);
					intent.putExtra("storeNo", browseHistory.getStoreNo());
					intent.putExtra("storeName", browseHistory.getStorename());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A reload starts only if no request is pending. Otherwise the indicator is closed
				// after 1000 ms and the flag is cleared without sending anything.
				if (!refreshing) {
					refreshing = true;
					getBrowseHistory();
				}else{
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					refreshing = false;
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!refreshing) {
					refreshing = true;
					// Another page exists only while the server total exceeds the loaded rows. For
					// example, a total of 25 with 20 loaded requests page 3, while 25 loaded just
					// closes the indicator after one second.
					if (amount > adapter.getCount()) {
						nextBrowseHistory();
					} else {
						listView.postDelayed(new Runnable() {
							@Override
							public void run() {
								listView.onRefreshComplete();
							}
						}, 1000);
						refreshing = false;
					}
				} else {
					listView.postDelayed(new Runnable() {
						@Override
						public void run() {
							listView.onRefreshComplete();
						}
					}, 1000);
					refreshing = false;
				}
			}
		});
		
		// The first load runs here at startup, without a pull gesture.
		getBrowseHistory();
	}
	
	/*
	 * 获取商品浏览记录（从第一页重新加载）
	 */
	private void getBrowseHistory(){
		RequestParams params = new RequestParams();
		// The body carries the common signed parameters from MHttpUtils plus the page number and a
		// fixed page size of 10.
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("pageNo", "1");
		params.addBodyParameter("pageSize", "10");
		
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/browse/findBrowse.do", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// total is read before the code check, so amount is updated even when the
					// response reports an error.
					if (json.has("total")) {
						amount = json.getInt("total");
					} else {
						amount = 0;
					}
					if (json.getInt("code") == 0) {
						// The list is cleared and currentPage reset only on code 0, so a failed
						// reload keeps the rows already shown.
						browseHistoryList.clear();
						browseHistoryList.addAll(GsonTools.getClasses(json.getString("data"),BrowseHistory.class));
						currentPage = 1;
						adapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					// finally also runs on parse errors, so the indicator always closes and
					// refreshing is released.
					listView.onRefreshComplete();
					refreshing = false;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				listView.onRefreshComplete();
				refreshing = false;
			}
		});
	}
	
	/*
	 * 获取下一页数据
	 */
	private void nextBrowseHistory(){
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		// Asks for the page after the last appended one; for example, currentPage 2 requests
		// pageNo 3.
		params.addBodyParameter("pageNo", String.valueOf(currentPage + 1));
		params.addBodyParameter("pageSize", "10");
		
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/browse/findBrowse.do", params, new RequestCallBack<String>() {		
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					if(json.getInt("code") == 0){
						browseHistoryList.addAll(GsonTools.getClasses(json.getString("data"),BrowseHistory.class));
						adapter.notifyDataSetChanged();
						// currentPage is advanced only after the rows are appended, so a failed or
						// non-zero-code response leaves the same page to be requested again.
						currentPage++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					listView.onRefreshComplete();
					refreshing = false;
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				listView.onRefreshComplete();
				refreshing = false;
			}
		});
	}
}
