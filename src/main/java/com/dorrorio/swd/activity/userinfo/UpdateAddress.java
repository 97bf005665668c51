/*
 * Edits an existing delivery address passed in as the "address" extra. showData fills the form
 * from it, the location field opens SelectAddressActivity to choose a region, and a picked contact
 * can fill the name and phone. saveAddress checks the fields and posts them to
 * updateConsigneeAddress.do, and a response code of 0 marks the address as updated. Both the back
 * arrow and the back key return the incoming intent with RESULT_OK and an isUpdated flag, which
 * tells whether anything was saved.
 */
package com.dorrorio.swd.activity.userinfo;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.bean.Address;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import org.json.JSONObject;

/**
 * 修改收货地址
 *
 */
public class UpdateAddress extends BaseActivity {
	private ImageView mTitleBack;//返回按钮
	private TextView mTitleContent;//标题
	/**
	 * The launching intent, reused as the result intent that carries the isUpdated flag back.
	 */
	private Intent mIntent;
	private EditText name;//收货人
	private Button save;//保存按钮
	private ProgressDialog dialog;
	private EditText phoneNumber;//手机号码
	private TextView location;//所在地
	private EditText detailedAddress;//收货地址的详细地址
	private TextView post_code;//邮编
	/**
	 * Set only when the server answers code 0 and never reset, so one successful save still
	 * reports true after later failed saves.
	 */
	private boolean isUpdated=false;//判断修改后是否保存了数据
	/**
	 * Sent as areaCode. It starts from the stored address and is replaced by the id returned from
	 * SelectAddressActivity.
	 */
	private String areaNumber=null;//所在地区对应的id
	private Address address;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_address);
		mIntent = getIntent(); 
		address = (Address) mIntent.getSerializableExtra("address");
		initView();
		initData();
	}
	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		
		name = (EditText) findViewById(R.id.name);
		save = (Button) findViewById(R.id.save);
		phoneNumber = (EditText) findViewById(R.id.phone_number);
		location = (TextView) findViewById(R.id.location);
		detailedAddress = (EditText) findViewById(R.id.detailed_address);
		post_code = (TextView)findViewById(R.id.post_code);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK even when nothing was saved; only the isUpdated extra
				// separates the two cases.
				mIntent.putExtra("isUpdated", isUpdated);
				setResult(RESULT_OK,mIntent);
				finish();
			}
		});
		mTitleContent.setText("修改收货地址");
		
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAddress();
			}
		});
		
		location.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//选择省市区
				startActivityForResult(new Intent(UpdateAddress.this,SelectAddressActivity.class), 2);
			}
		});
		
		showData();
	}

	/**
	 * 提交修改后的收货地址
	 */
	private void saveAddress() {
		String nameStr = name.getText().toString().trim();//收货人名字
		String phoneStr = phoneNumber.getText().toString().trim();//收货人手机号码
		String locationStr = location.getText().toString().trim();//所在地
		String addr = detailedAddress.getText().toString().trim();//所在地的详细地址
		String postCode = post_code.getText().toString().trim();//邮编
		// Checks run in order and only the first failing one is shown. The phone must be exactly
		// 11 characters after trimming, so a 10-character "1380000000" is rejected, but the
		// characters themselves are not checked; the postcode is not checked at all.
		if(nameStr.equals("")){
			showToastShort("请输入收货人");
		}else if(phoneStr.length() != 11){
			showToastShort("手机号格式不正确");
		}else if(locationStr.equals("")){
			showToastShort("请选择收货地址");
		}else if(addr.equals("")){
			showToastShort("请输入详细地址");
		}else{
			RequestParams params = new RequestParams(); 
			params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
			params.addQueryStringParameter("id", address.getId());//地址id
			params.addQueryStringParameter("userId", address.getUserId()); //用户id
			// Region and street are joined with "^", and showData splits on the same character to
			// refill the two fields.
			params.addQueryStringParameter("consigneeAddress", locationStr+"^"+addr);// 收货地址
			params.addQueryStringParameter("person", nameStr);// 收货人
			params.addQueryStringParameter("phone", phoneStr);// 收货电话
			params.addQueryStringParameter("postcode", postCode);//邮编
			params.addQueryStringParameter("areaCode", areaNumber);//区域编号
			HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
			// The progress dialog opens in onStart and is dismissed on the success, server-error,
			// parse-error and network-failure paths alike.
			httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/ConsigneeAddress/updateConsigneeAddress.do", params, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					dialog = ProgressDialog.show(UpdateAddress.this, "", getString(R.string.loading), true);
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try{
						JSONObject json = new JSONObject(responseInfo.result);
						int code = json.getInt("code");
						switch (code) {
						// Only code 0 counts as saved; any other code just shows the server's
						// message.
						case 0:
							dialog.dismiss();
							showToastShort(json.getString("message"));
							isUpdated = true;
							break;
						default:
							dialog.dismiss();
							showToastShort(json.getString("message"));
							break;
						}
					}catch(Exception e){
						e.printStackTrace();
						dialog.dismiss();
						showToastShort("解析异常");
					}
				}
				@Override
				public void onFailure(HttpException e, String s) {
					dialog.dismiss();
					showToastShort(R.string.network_exception);
				}
			});
		}
	}
	
	private void showData() {
		areaNumber = String.valueOf(address.getAreaCode());
		// The caret is escaped because split takes a regex, where a bare ^ anchors to the start.
		// For example, "Region^Street 5" gives ["Region", "Street 5"].
		String[] arr = address.getConsigneeAddress().split("\\^");
		location.setText(arr[0]);
		detailedAddress.setText(arr[1]);
		phoneNumber.setText(address.getPhone());
		name.setText(address.getPerson());
		post_code.setText(address.getPostcode());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the contact picker started by selectLinkman; the picked contact row is
		// read through managedQuery and passed to getContactPhone.
		if (resultCode == RESULT_OK && requestCode == 1) {
			if (data == null)
				return;
			Uri uri = data.getData();
			Cursor cont = managedQuery(uri, null, null, null, null); 
			cont.moveToFirst();
			getContactPhone(cont);
		}
		// Request code 2 is SelectAddressActivity, whose result array holds the joined region
		// name, the area id and the postcode, in that order.
		if (resultCode == RESULT_OK && requestCode == 2) {
			String[] result = data.getStringArrayExtra("result");
			location.setText(result[0]);
			areaNumber = result[1];
			post_code.setText(result[2]);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Takes a View so it matches a click-handler signature, and opens the system contact picker
	 * with request code 1.
	 */
	public void selectLinkman(View v){
		Intent intent = new Intent(Intent.ACTION_PICK,  
				ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, 1);  
	}
	private void getContactPhone(Cursor cursor) {  
		// Phone rows are looked up by contact id, and only for contacts flagged as having a phone
		// number.
		int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);  
		int phoneNum = cursor.getInt(phoneColumn);  
		if (phoneNum > 0) {  
			// 获得联系人的ID号  
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);  
			String contactId = cursor.getString(idColumn);  
			// 获得联系人电话的cursor  
			Cursor phone = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,  
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{contactId}, null);  
			if (phone.moveToFirst()) {  
				// Each phone row overwrites the name and phone fields, so a contact with several
				// numbers leaves the last row's values on screen.
				for (; !phone.isAfterLast(); phone.moveToNext()) {  
					int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);  
					int numberIndex = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);  
					String phone_name = phone.getString(index); 
					String phone_number = phone.getString(numberIndex);  
					// Spaces, hyphens and every "+86" are removed, e.g. "+86 138-0000-0000"
					// becomes "13800000000", which then passes the 11-character check in
					// saveAddress.
					if (phone_number.indexOf(" ") != -1) {  
						phone_number = phone_number.replaceAll(" ", "");  
					}  
					if (phone_number.indexOf("-") != -1) {  
						phone_number = phone_number.replaceAll("-", "");  
					}  
					if (phone_number.indexOf("+86") != -1) {  
						phone_number = phone_number.replace("+86", "");  
					}
					name.setText(phone_name);
					phoneNumber.setText(phone_number);
				}  
			}  
			// Only the phone cursor opened here is closed; the contact cursor came from
			// managedQuery in onActivityResult.
			phone.close();
		}  
	}  

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the title bar's back arrow.
		if(KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
			mIntent.putExtra("isUpdated", isUpdated);
			setResult(RESULT_OK,mIntent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
