/*
 * Shows the user's followed goods in a pull-to-refresh grid that loads 10 items per page from the
 * collection service. Pulling down, or resuming the activity, reloads page 1 and replaces the
 * list. Pulling up appends the next page only while the server's total exceeds the items already
 * shown. The isRefresing flag keeps a second pull from starting while a request is pending.
 * Tapping an item opens GoodsDetailActivity.
 */
package com.dorrorio.swd.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.adapter.AttentionAdapter;
import com.dorrorio.swd.bean.Attention;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView mTitleBack;
	private PullToRefreshGridView attentionGridView;
	private HttpUtils utils;
	private List<Attention> attentions;
	private int currentPage=1;
	private AttentionAdapter attentionAdapter;
	/**
	 * Set when a pull starts a request and cleared in every success and failure path, so
	 * overlapping pulls are answered with onRefreshComplete only.
	 */
	private boolean isRefresing=false;
	/**
	 * The server's "total" from the last page-1 load, compared with the adapter count to decide
	 * whether another page exists.
	 */
	private int amountSize=0;
	private MHttpUtils attentionDataHus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_attention);
		utils=new HttpUtils(AppConfig.TIME_OUT);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack=(ImageView) findViewById(R.id.common_title_left_back);
		attentionGridView=(PullToRefreshGridView) findViewById(R.id.attention_gv);

	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		attentions=new ArrayList<Attention>();
		attentionAdapter=new AttentionAdapter(this,attentions,initBitmapUtils());
		attentionGridView.setAdapter(attentionAdapter);
		GridView gv=attentionGridView.getRefreshableView();
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(15);
		attentionGridView.setOnItemClickListener(this);
		attentionGridView.setMode(PullToRefreshBase.Mode.BOTH);
		// The proxy arguments select only the bottom (pull-up) loading layout, so only its
		// refreshing label is changed.
		ILoadingLayout endLabels = attentionGridView.getLoadingLayoutProxy(false, true);
		endLabels.setRefreshingLabel("正在加载");
		attentionGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(!isRefresing){
					isRefresing=true;
						getAttentionData();
				}else{
					attentionGridView.onRefreshComplete();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if(!isRefresing){
					isRefresing=true;
					// Example: total 25 with 20 items shown loads page 3. With total 20 and 20
					// shown there is nothing more to fetch.
					if(amountSize>attentionAdapter.getCount()){
						loadNextPage();
					}else{
						// No request is made on this path, so the flag is cleared at once and the
						// pull indicator is completed one second later.
						attentionGridView.postDelayed(new Runnable() {

							@Override
							public void run() {
								attentionGridView.onRefreshComplete();
							}
						}, 1000);
						isRefresing=false;
					}
					
				}else{
					attentionGridView.onRefreshComplete();
				}
			}
		});

	}
	/**
	 * 获取我的关注数据
	 */
	private void getAttentionData() {
		RequestParams params=new RequestParams();
		params= MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("pageSize", "10");
		// A full reload always restarts at page 1, so the next pull-up asks for page 2.
		currentPage=1;
		params.addBodyParameter("pageNo", String.valueOf(currentPage));
		attentionDataHus = MHttpUtils.obtain(this, "Dorrorio/collection/findCollection.do", params, new MHttpUtils.MHttpCallBack() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json=new JSONObject(result);
					if(json.getInt("code")==0){
						if(json.has("total")){
							amountSize=json.getInt("total");
						}
						// The list is cleared only when code is 0, so a failed or malformed reply
						// keeps the old items. The finally block still resets the flag and the
						// pull indicator.
						attentions.clear();
						attentions.addAll(GsonTools.getClasses(json.getString("data"), Attention.class));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					isRefresing=false;
					attentionAdapter.notifyDataSetChanged();
					attentionGridView.onRefreshComplete();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				attentionGridView.onRefreshComplete();
				isRefresing=false;
				showToastShort(R.string.network_exception);
			}
		}).send();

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
	/** 初始化BitmapUtil */
	private BitmapUtils initBitmapUtils() {
		// Images are cached on disk in a "goods" cache directory and in memory up to
		// getMemoryCacheSize bytes. Images that fail to load show the default image.
		BitmapUtils bitmapUtils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "goods"),getMemoryCacheSize());
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
		return bitmapUtils;
	}

	public int getMemoryCacheSize() {
		// One eighth of the maximum heap, for example 256 MB gives a 32 MB memory cache.
		int max = (int) Runtime.getRuntime().maxMemory();
		return max / 8;
	}
	/**
	 * 跳转到商品详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any exception while building the intent is caught and a short retry toast shown, instead
		// of opening the detail screen.
		try {
			Intent intent = new Intent(this, GoodsDetailActivity.class);
			Attention attention=attentions.get(position);
			intent.putExtra("goods_id", Integer.valueOf(attention.getGenusId()));
			intent.putExtra("path", 1534);
			intent.putExtra("storeNo", attention.getStoreNo());
			intent.putExtra("storeName", attention.getStorename());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			showToastShort("请稍后重试");
		}
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the handle from the most recent getAttentionData call is held, since each call
		// overwrites this field.
		if(attentionDataHus!=null){
			attentionDataHus.recycle();
			attentionDataHus=null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first show and on every return from another screen, such as the goods detail, so
		// page 1 is fetched again each time.
		getAttentionData();
	}
	/**
	 * 加载下一页数据
	 */
	private void loadNextPage(){
		RequestParams params=new RequestParams();
		params= MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("pageNo", String.valueOf(currentPage+1));
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/collection/findCollection.do", params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The item count before appending marks where the new page starts, for the scroll
				// below.
				int count=attentionAdapter.getCount();
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					if(json.getInt("code")==0){
						attentions.addAll(GsonTools.getClasses(json.getString("data"), Attention.class));
						// The page number advances only after a successful reply, so a failed
						// pull-up asks for the same page again.
						currentPage++;//只有取到这一页才翻页
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					isRefresing=false;
					Log.i("cdassss", ""+attentions.size());
					attentionGridView.onRefreshComplete();
					// Setting the adapter again redraws the grid from its start, so
					// setSelection(count) then scrolls to the first appended item, for example
					// position 10 after page 2 loads.
					attentionGridView.setAdapter(attentionAdapter);
					GridView gv=attentionGridView.getRefreshableView();
					gv.setSelection(count);
				}
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				attentionGridView.onRefreshComplete();
				isRefresing=false;
				showToastShort(R.string.network_exception);
			}
		});
	}
}
