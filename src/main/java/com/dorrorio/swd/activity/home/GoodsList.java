/*
 * Shows a grid of goods for one category: the first page is loaded when the screen opens, and more
 * pages are appended each time the user pulls up. getData sends the first request without a
 * pageNo. The pull-up listener sends pageNo taken from refreshNum, starting at 2. Both requests
 * post the default signed params plus categoryId and the storeNo saved in the "location"
 * preferences, then read a JSON reply whose code 0 carries a data list of Goods. Both append into
 * goodses, the list the adapter draws and item clicks index into.
 */
package com.dorrorio.swd.activity.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.dorrorio.swd.adapter.GoodsAdapter;
import com.dorrorio.swd.bean.Goods;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GoodsList extends BaseActivity implements AdapterView.OnItemClickListener {

	private ImageView mContentBack;
	private TextView mContextTitle;
	private PullToRefreshGridView goods_gv;
	private GoodsAdapter adapter;
	private BitmapUtils bitmapUtils;
	private List<Goods> goodses;

	/**
	 * Set to -1 when the launching intent carries no category; getData then sends no request and
	 * the grid stays empty.
	 */
	private int categoryId;
	private final String GOODS_URL = "Dorrorio/commoditySecond/getCommodityGenusByCategoryId.do";
	private SharedPreferences sp;

	public static final String TYPE_INTENT = "categoryId";
	/**
	 * Last page number asked for by a pull-up, starting at 1 for the page getData loads. It is
	 * raised before each request and lowered again on an empty page, a non-zero code, a parse
	 * error or a network failure, so the same page is asked for next time. Example: the first
	 * pull-up sends pageNo 2; if that page is empty, refreshNum returns to 1 and the next pull-up
	 * asks for page 2 again.
	 */
	private int refreshNum = 1;
	/**
	 * Blocks a second pull-up request while one is pending. It is cleared when any reply or a
	 * failure comes back.
	 */
	private boolean isrefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list);

		categoryId = getIntent().getIntExtra(TYPE_INTENT, -1);
		// storeNo is read from here on every request, falling back to "0" when none has been
		// saved.
		sp = getSharedPreferences("location", Context.MODE_PRIVATE);
		initView();
		initData();
	}

	private void initView() {
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContextTitle = (TextView) findViewById(R.id.common_title_content);
		goods_gv = (PullToRefreshGridView) findViewById(R.id.goods_gv);
	}

	private void initData() {
		mContentBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContextTitle.setText("商品列表");
		goodses = new ArrayList<Goods>();
		initBitmapUtils();
		// The adapter is built on the same goodses list, so the callbacks only append to it and
		// then call notifyDataSetChanged.
		adapter = new GoodsAdapter(this, goodses, bitmapUtils);
		goods_gv.setAdapter(adapter);
		goods_gv.setOnItemClickListener(this);
		getData();
		goods_gv.setMode(PullToRefreshBase.Mode.BOTH);
		goods_gv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(final PullToRefreshBase<GridView> refreshView) {
				// Pull-down only ends the refresh indicator; the list is not reloaded.
				goods_gv.onRefreshComplete();
				// 下拉刷新不做处理
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// While a page is pending, further pull-ups are ignored, so refreshNum cannot be
				// raised twice for one reply.
				if (!isrefreshing) {
					isrefreshing = true;
					refreshNum++;
					RequestParams params = new RequestParams();
					params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(getApplicationContext()));
					params.addQueryStringParameter("categoryId", String.valueOf(categoryId));
					params.addQueryStringParameter("pageNo", String.valueOf(refreshNum));
					params.addQueryStringParameter("storeNo", sp.getString("storeNo", "0"));

					HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
					utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + GOODS_URL, params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject json = new JSONObject(responseInfo.result);
								switch (json.getInt("code")) {
								case 0:
									List<Goods> goodsTemp = GsonTools.getClasses(json.getString("data"), Goods.class);

									// Appending an empty page changes nothing, so addAll can run
									// before the emptiness check.
									goodses.addAll(goodsTemp);
									if(goodsTemp.isEmpty()){
										refreshNum--;
										Toast.makeText(getApplicationContext(), "亲！已没有更多数据可以加载！", Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(getApplicationContext(), "亲！加载成功！", Toast.LENGTH_LONG).show();
									}
									adapter.notifyDataSetChanged();
									goods_gv.onRefreshComplete();
									isrefreshing = false;
									break;
								default:
									// Any code other than 0 rolls back the page number and
									// releases the guard without telling the user.
									refreshNum--;
									goods_gv.onRefreshComplete();
									isrefreshing = false;
								}
							} catch (Exception e) {
								e.printStackTrace();
								refreshNum--;
								goods_gv.onRefreshComplete();
								isrefreshing = false;
							}
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							showToastShort(R.string.network_exception);
							refreshNum--;
							goods_gv.onRefreshComplete();
							isrefreshing = false;
						}
					});
				}
			}
		});
	}

	private void initBitmapUtils() {
		bitmapUtils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "goods"), getMemoryCacheSize());
		bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
	}

	public int getMemoryCacheSize() {
		// Gives an eighth of the VM heap limit to the image memory cache; for example, a 256 MB
		// limit yields 32 MB.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		return maxMemory / 8;
	}

	public void getData() {
		if (categoryId >= 0) {
			RequestParams params = new RequestParams();
			params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
			params.addQueryStringParameter("categoryId", String.valueOf(categoryId));
			params.addQueryStringParameter("storeNo", sp.getString("storeNo", "0"));
			HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
			utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + GOODS_URL, params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						JSONObject json = new JSONObject(responseInfo.result);
						// Only code 0 is handled; other codes and parse errors leave the list as
						// it is without any message.
						switch (json.getInt("code")) {
						case 0:
							List<Goods> goodsTemp = GsonTools.getClasses(json.getString("data"), Goods.class);
							goodses.addAll(goodsTemp);
							adapter.notifyDataSetChanged();
							break;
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
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		// position is used directly as an index into goodses, the list the adapter shows.
		intent.putExtra("goods_id", goodses.get(position).getId());
		intent.putExtra("path", 1534);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key on press finishes the screen and consumes the event, so it does not reach
		// the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
