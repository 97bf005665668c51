/*
 * Shows the signed-in user's coin balance and a list of coin records, each loaded by its own POST
 * request. initData sends the balance request first, then sets up the record list and adapter,
 * then sends the record request. The two callbacks can arrive in either order. Only the record
 * request shows a progress dialog. Any failure in loading the balance shows "0".
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.CoinRecordAdapter;
import com.dorrorio.swd.bean.CoinRecord;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的币及币记录
 */
public class WoCoinsActivity extends BaseActivity {
	  //标题
    private TextView mContentTitle;
    private ImageView mContentBack;    //返回按钮
	private TextView coins;
	/**
	 * This list is handed to the adapter once and later refilled in place by the record callback,
	 * so the reference itself is never replaced.
	 */
	private List<CoinRecord> coinRecords;
	private ListView coinRecordListView;
	private CoinRecordAdapter coinRecordAdapter;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo_coins);
		initView();
		initData();
	}
	private void initView(){
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		coins=(TextView) findViewById(R.id.coins);
		coinRecordListView=(ListView) findViewById(R.id.coin_record_listview);
	}
	private void initData(){
		mContentTitle.setText(R.string.wo_coins);
		mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		// Balance request shows no progress dialog and updates only the coins view, so it can run
		// alongside the record request.
		getWoCoins();
		// List and adapter must exist before getCoinsRecord is called, since its success callback
		// writes into coinRecords.
		coinRecords=new ArrayList<CoinRecord>();
		coinRecordAdapter=new CoinRecordAdapter(this, coinRecords);
		coinRecordListView.setAdapter(coinRecordAdapter);
		getCoinsRecord();
	}
	private void getCoinsRecord(){
		RequestParams params=new RequestParams();
		dialog = ProgressDialog.show(WoCoinsActivity.this,
                     "", getString(R.string.loading), true);
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
		HttpUtils httpUtils=new HttpUtils(AppConfig.TIME_OUT);
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/Integral/getIntegralRecord.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					dialog.dismiss();
					int code=json.getInt("code");
					switch (code) {
					case 0:
						// Clearing first replaces the old records rather than appending, so a
						// repeated load does not duplicate entries.
						coinRecords.clear();
						coinRecords.addAll(GsonTools.getClasses(json.getString("data"), CoinRecord.class));
						coinRecordAdapter.notifyDataSetChanged();
						break;
					}
				} catch (Exception e) {
					dialog.dismiss();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
				dialog.dismiss();
			}
		});
	}
	private void getWoCoins(){
		RequestParams params=new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
		HttpUtils httpUtils=new HttpUtils(AppConfig.TIME_OUT);
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/Integral/findIntegral.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json=new JSONObject(responseInfo.result);
					int code=json.getInt("code");
					switch (code) {
					case 0:
						// A code of 0 without a "data" object is shown as a balance of "0".
						if(json.has("data")){
							JSONObject data=json.getJSONObject("data");
							coins.setText(data.getString("swdcoin"));
						}else {
							coins.setText("0");
						}
						break;

					// Any non-zero code is also shown as "0".
					default:
						coins.setText("0");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					coins.setText("0");
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				coins.setText("0");
			}
		});
	}
	/**
	 * Public with a single View parameter, which is the signature a layout's android:onClick
	 * attribute requires; both handlers only show a toast.
	 */
	public void coinLq(View v){
		this.showToastShort("敬请期待");
	}
	public void coinUse(View v){
		this.showToastShort("敬请期待");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key press finishes the activity and consumes the event.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
