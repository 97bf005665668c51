/*
 * Lists the user's payment records. onCreate binds an empty list to RecordAdapter, then getRecord
 * fetches the records for the logged-in phone number and refills that same list in place.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.adapter.RecordAdapter;
import com.dorrorio.swd.activity.home.gp.bean.Record;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 	缴费记录
 */
public class PaymentRecord extends BaseActivity implements AdapterView.OnItemClickListener{

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private ListView recordListView;
	
	/**
	 * The adapter holds this same list instance, so clearing and refilling it and then calling
	 * notifyDataSetChanged updates the view without a new adapter.
	 */
	private List<Record> records;
	private RecordAdapter recordAdapter;
	
	private MHttpUtils record;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_record);
		//初始化View
		initView();
		//数据处理
		initData();
	}
	
	private void initView(){
		//标题
		mTitleBack=(ImageView)findViewById(R.id.common_title_left_back);
		mTitleContent=(TextView)findViewById(R.id.common_title_content);	
		//内容
		recordListView=(ListView) findViewById(R.id.record_lv);
	}
	
	private void initData(){
		
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("缴费记录");
		
		records=new ArrayList<>();
		recordAdapter=new RecordAdapter(this, records);
		recordListView.setAdapter(recordAdapter);
		recordListView.setOnItemClickListener(this);
		getRecord();
	
	}
	
	/**
	* Description:获取缴费记录
	*/
	private void getRecord(){
		// Sends the user's phone number with states=2. With code 0, the data array is parsed into
		// Record objects and replaces the list contents. Other codes show the server message, and
		// the progress dialog closes in the finally block either way.
		dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("phone", new UserUtils(this).getPhone());
		params.addBodyParameter("states", "2");
		record = MHttpUtils.obtain(this, "Dorrorio/paymentfees/getPaymentOrderInfo.do", params,  new MHttpUtils.MHttpCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						// Clearing first means a repeated load replaces the entries instead of
						// adding duplicates.
						records.clear();
						records.addAll(GsonTools.getClasses( json.getString("data"), Record.class));
						recordAdapter.notifyDataSetChanged();
					} else {
						showToastShort(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					dialog.dismiss();
				}
				
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
				dialog.dismiss();
				
			}
		}).send();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (record != null) {
			record.recycle();
			record = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
