/*
 * Form for a new delivery address: the name and phone can be filled from a picked contact, the
 * area, area code and postcode come from SelectAddressActivity, and saveAddress validates the
 * input and posts it to the server. selectLinkman and the location click start pickers with
 * request codes 1 and 2, and onActivityResult routes their results to getContactPhone or to the
 * area fields. After a successful save, and also when the user leaves by the back arrow or back
 * key, it returns RESULT_OK with isCreated in the intent it was started with, so the caller can
 * decide whether to reload.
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
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

public class CreateAddressActivity extends BaseActivity {
    /**
     * Turns true only after the server answers code 0; every exit path reports this value.
     */
    private boolean isCreated = false;
    /**
     * The starting intent is reused as the result intent, so it carries the isCreated extra back
     * to the caller.
     */
    private Intent mIntent;
    private EditText name;
    private EditText phoneNumber;
    private TextView location;
    private EditText detailedAddress;
    private TextView post_code;
    private Button save;
    private ImageView mTitleBack;
    private TextView mTitleContent;
    /**
     * Stays null until an area is chosen; it is sent as areaCode.
     */
    private String areaNumber = null;
    private ProgressDialog dialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_address);
        mIntent = this.getIntent();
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
        post_code = (TextView) findViewById(R.id.post_code);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the back arrow still sets RESULT_OK, with isCreated false unless a
                // save has succeeded.
                mIntent.putExtra("isCreated", isCreated);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        });
        mTitleContent.setText("新建收货地址");

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });

        location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择区域
                Intent intent = new Intent(CreateAddressActivity.this, SelectAddressActivity.class);
                // Request code 2 returns area text, area code and postcode.
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * 获取返回的地址信息
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        intent内容
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the contact picker; a null result intent is ignored.
        if (RESULT_OK == resultCode && 1 == requestCode) {
            if (data == null) {
                return;
            }
            Uri uri = data.getData();
            // Queries the picked contact's row and moves to its first row before reading columns
            // from it.
            Cursor cursor = managedQuery(uri, null, null, null, null);
            cursor.moveToFirst();

            getContactPhone(cursor);
        }
        if (RESULT_OK == resultCode && 2 == requestCode) {
            // The array is read by position: [0] is the area text shown, [1] the area code kept
            // for the request, [2] the postcode.
            String[] result = data.getStringArrayExtra("result");
            location.setText(result[0]);
            areaNumber = result[1];
            post_code.setText(result[2]);
        }

        // The base handler runs after both cases have been handled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 对联系人电话姓名的获取
     *
     * @param cursor 游标查询
     */
    private void getContactPhone(Cursor cursor) {
        //获取联系人电话
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        //判断是否有电话
        int phoneNum = cursor.getInt(phoneColumn);
        // HAS_PHONE_NUMBER is 0 when the contact has no number, and then nothing is filled.
        if (phoneNum > 0) {
            //获取联系人的ID
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            // This id selects the contact's rows in the phone table.
            String contactId = cursor.getString(idColumn);
            //获取联系人电话记录
            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phones.moveToFirst()) {
                // Walks every phone row for the contact and overwrites the name and phone fields
                // each time, so the last number read is the one that remains.
                while (!phones.isAfterLast()) {
                    String contactName = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String contactPhone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Normalises the number. For example, "+86 138-0000-0000" loses its spaces to
                    // become "+86138-0000-0000", then its hyphens to become "+8613800000000", then
                    // "+86" to become "13800000000", which passes the 11-character check. "+86" is
                    // removed with replace, which is literal, because replaceAll would read "+" as
                    // a regex symbol.
                    if( contactPhone.indexOf( " " ) != -1 )
                    {
                        contactPhone = contactPhone.replaceAll(" ", "");
                    }
                    if( contactPhone.indexOf( "-" ) != -1 )
                    {
                        contactPhone = contactPhone.replaceAll("-", "");
                    }
                    if( contactPhone.indexOf( "+86" ) != -1 )
                    {
                        contactPhone = contactPhone.replace("+86", "");
                    }
                    name.setText(contactName);
                    phoneNumber.setText(contactPhone);
                    phones.moveToNext();
                }
            }
            // Closes the phone cursor once the rows are read.
            phones.close();
        }
    }

    /**
     * 点击选择联系人
     *
     * @param view 触发点
     */
    public void selectLinkman(View view) {
        // Opens the system contact picker; the picked contact's URI returns under request code 1.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    private final static String CREATE_ADDRESS_URL = "Dorrorio/ConsigneeAddress/addConsigneeAddress.do";

    /**
     * 保存收货地址
     */
    private void saveAddress() {
        String personName = name.getText().toString().trim();
        String phone = phoneNumber.getText().toString().trim();
        String area = location.getText().toString().trim();
        String address = detailedAddress.getText().toString().trim();
        String postCode = post_code.getText().toString().trim();

        // Only the first failing check shows a toast. The phone must be exactly 11 characters
        // after trimming, and the postcode is not checked.
        if (personName.equals("")) {
            showToastShort("请输入收货人");
        } else if (phone.length() != 11) {
            showToastShort("手机号格式不正确");
        } else if (area.equals("")) {
            showToastShort("请选择收货地址");
        } else if (address.equals("")) {
            showToastShort("请输入详细地址");
        } else {
            //请求网络数据
            dialog = ProgressDialog.show(CreateAddressActivity.this, "", getString(R.string.loading), true);
            RequestParams params = new RequestParams();
            params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
            params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
            // The area and the detailed address are sent as one field joined by "^".
            params.addQueryStringParameter("consigneeAddress", area + "^" + address);
            params.addQueryStringParameter("person", personName);
            params.addQueryStringParameter("phone", phone);
            params.addQueryStringParameter("postcode", postCode);
            params.addQueryStringParameter("areaCode", areaNumber);

            HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
            String url = AppConfig.SERVICE_HOST + CREATE_ADDRESS_URL;
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);

                        // Closed once the body parses as JSON, before the code is read.
                        dialog.dismiss();
                        if (jsonObject.getInt("code") == 0) {
                            showToastShort(jsonObject.getString("message"));
                            isCreated = true;
                            // Reports success through the starting intent and closes the form.
                            mIntent.putExtra("isCreated", isCreated);
                            setResult(RESULT_OK, mIntent);
                            finish();
                        } else {
                            showToastShort(jsonObject.getString("message"));
                        }
                    } catch (Exception e) {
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

    /**
     * 按返回键关闭活动
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key sets the result the same way the back arrow does, then also passes the
        // event to the base handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mIntent.putExtra("isCreated", isCreated);
            setResult(RESULT_OK, mIntent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }
}
