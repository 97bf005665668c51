/*
 * Shows the signed-in user's delivery addresses and lets them mark one as default, edit one,
 * create one, or pick one to return to the caller. onCreate reads the mode extra and imei, then
 * initView binds views and initData attaches the adapter and calls getAddresses, whose MyAsyncTask
 * result arrives in onResult and refills the shared mAddresses list. Row child clicks come back
 * from AddressAdapter through onClick(view, position, viewId), which dispatches to
 * setDefaultAddress or updateAddress. The edit and create screens are started for result with
 * codes 20 and 340, and onActivityResult reloads the list when either reports a change.
 */
package com.dorrorio.swd.activity.userinfo;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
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
import com.dorrorio.swd.adapter.AddressAdapter;
import com.dorrorio.swd.bean.Address;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.MyAsyncTask;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 管理添加收货地址
 */
public class AddressListActivity extends BaseActivity implements AddressAdapter.OnItemClickListenerHelper, MyAsyncTask.OnResultListener, AdapterView.OnItemClickListener {
    private static final String TAG = "AddressListActivity";
    /**
     * Relative endpoint for the list request, handed to MyAsyncTask rather than joined with
     * AppConfig.SERVICE_HOST here.
     */
    public static final String GET_ADDRESS_URL = "Dorrorio/ConsigneeAddress/findConsigneeAddress.do";
    /**
     * Intent extra key holding the screen mode; a value of 1 turns row taps into selection, and
     * when absent the mode reads as 0.
     */
    public static final String ADDRESSLIST_INTENT = "AddressListActivity";

    private ImageView mTitleBack;
    private TextView mTitleContent;
    private ListView addressListView;
    /**
     * The adapter is built over this list; onResult clears and refills this same object and then
     * calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<Address> mAddresses;
    private AddressAdapter mAddressAdapter;
    /**
     * Checkbox currently shown as the default; a successful set-default call resets it and then
     * replaces it with the tapped box. Being static, it is shared by every instance of this
     * screen.
     */
    private static CheckBox mDefaultAddress;
    private String imei;
    private SignSharedPreferences preferences;
    /**
     * Shared by the list load and the set-default request; each request reassigns it and its
     * callback dismisses whichever dialog is current.
     */
    private ProgressDialog dialog;
    /**
     * Filled by getAddresses and reused by setDefaultAddress, so the list must load before a
     * default can be set; initData does this first.
     */
    private String userId;
    private int type;

    /**
     * Registers the checkbox that already shows the default state, so the next successful
     * set-default call can uncheck it and make it clickable again.
     */
    public static void setDefault(CheckBox checkBox) {
        mDefaultAddress = checkBox;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        type = getIntent().getIntExtra(ADDRESSLIST_INTENT, 0);
        preferences = new SignSharedPreferences(this);
        // The imei goes both to the adapter and to the list request.
        imei = preferences.getImei();
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        addressListView = (ListView) findViewById(R.id.address_listView);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitleContent.setText(R.string.configure_address);
        mAddresses = new ArrayList<Address>();
        // The activity is also passed as the adapter's click helper, so the adapter's child-view
        // clicks arrive in onClick(View, int, int).
        mAddressAdapter = new AddressAdapter(this, mAddresses, this, imei);
        addressListView.setAdapter(mAddressAdapter);
        addressListView.setOnItemClickListener(this);

        getAddresses();
    }

    /**
     * 获取收货地址列表(请求网络接口)
     */
    private void getAddresses() {
        UserUtils userUtils = new UserUtils(this);
        // Kept in the userId field because setDefaultAddress sends the same value later.
        userId = userUtils.getUserId();

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("userId", userId));
        MyAsyncTask myAsyncTask = new MyAsyncTask();
        myAsyncTask.setOnResultListener(this);
        // Request code 0 and the imei are stored on the task before execute; onResult ignores the
        // request code.
        myAsyncTask.setdDatas(GET_ADDRESS_URL, 0, imei);
        // Shown before the task starts; onResult dismisses it on every outcome.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        myAsyncTask.execute(pairs);
    }

    /**
     * 对item子view的点击事件以及对应的item条目位置
     *
     * @param view     item子view
     * @param position 子view位置
     * @param viewId   item条目
     */
    @Override
    public void onClick(View view, int position, int viewId) {
        Log.i(TAG, "子view" + position + "-----------条目" + viewId);
        // position says which control in the row was tapped (0 is the default checkbox, 1 is edit)
        // and viewId is the row index into mAddresses; for example, tapping edit on the third row
        // gives position 1 and viewId 2, so updateAddress opens mAddresses.get(2).
        switch (position) {
            case 0:
                setDefaultAddress(view, viewId);
                break;
            case 1:
                updateAddress(view, viewId);
                break;
            default:
                break;
        }
    }

    /**
     * 修改收货地址
     */
    private void updateAddress(View view, int viewId) {
        Intent intent = new Intent(this, UpdateAddress.class);
        // The Address goes into the intent as an extra, so the Address type must be storable in an
        // Intent.
        intent.putExtra("address", mAddresses.get(viewId));
        // Request code 20 is matched in onActivityResult to reload after an edit.
        startActivityForResult(intent, 20);

    }

    /**
     * 设置默认地址(请求网络接口)
     *
     * @param view   设置默认勾选按钮
     * @param viewId 设置默认地址条目
     */
    private void setDefaultAddress(final View view, int viewId) {
        final String DEFAULT_ADDRESS = "Dorrorio/ConsigneeAddress/defaultAddress.do";
        RequestParams params = new RequestParams();
        // Starts from the shared default parameters built from preferences, then adds the user and
        // the chosen address id.
        params = MHttpUtils.getDefaultParams(params, preferences);
        params.addQueryStringParameter("userId", userId);
        params.addQueryStringParameter("consigneeAddressId", mAddresses.get(viewId).getId());
        final HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        String url = AppConfig.SERVICE_HOST + DEFAULT_ADDRESS;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is created in onStart, so it is only shown once the request actually
                // begins.
                dialog = ProgressDialog.show(AddressListActivity.this, "", getString(R.string.loading), true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    int code = jsonObject.getInt("code");
                    // Code 0 moves the default mark, code 1 shows the server message, and any
                    // other code only closes the dialog.
                    switch (code) {
                        case 0:
                            dialog.dismiss();
                            // The previous default box goes back to an unchecked, clickable "set
                            // default" state; it is null when no box has been registered yet.
                            if (mDefaultAddress != null) {
                                mDefaultAddress.setClickable(true);
                                mDefaultAddress.setChecked(false);
                                mDefaultAddress.setText(R.string.set_default);
                            }
                            // The tapped view becomes the new default and is made unclickable, so
                            // the same address cannot be sent again.
                            mDefaultAddress = (CheckBox) view;
                            mDefaultAddress.setChecked(true);
                            mDefaultAddress.setText(R.string.default_address);
                            mDefaultAddress.setClickable(false);

                            showToastShort(jsonObject.getString("message"));
                            break;
                        case 1:
                            dialog.dismiss();
                            showToastShort(jsonObject.getString("message"));
                            break;
                        default:
                            dialog.dismiss();
                            break;
                    }

                } catch (Exception e) {
                    // Covers a body that is not JSON or that lacks code or message: the dialog is
                    // closed and a parse-error toast is shown.
                    e.printStackTrace();
                    dialog.dismiss();
                    showToastShort("解析异常");
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Network or timeout errors only close the dialog and show a toast; the checkboxes
                // stay as they were.
                dialog.dismiss();
                showToastShort(R.string.network_exception);
            }
        });

    }


    /**
     * 从新建或修改收货地址界面返回时，按需刷新地址列表
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 340 comes from createAddress; the list reloads only when the create screen reports
        // isCreated as true.
        if (RESULT_OK == resultCode && 340 == requestCode) {
            boolean isCreated = data.getBooleanExtra("isCreated", false);
            if (isCreated) {
                getAddresses();
            }
        }
        // Code 20 comes from updateAddress; the list reloads only when the edit screen reports
        // isUpdated as true.
        if (RESULT_OK == resultCode && 20 == requestCode) {
            boolean isUpdated = data.getBooleanExtra("isUpdated", false);
            if (isUpdated) {
                getAddresses();
            }
        }
    }

    /**
     * 创建新的收货地址
     */
    public void createAddress(View view) {
        // Takes a View so it can serve as a click handler; the create screen's result returns
        // under code 340.
        Intent intent = new Intent(this, CreateAddressActivity.class);
        startActivityForResult(intent, 340);
    }

    /**
     * 获取网络返回数据的结果集
     *
     * @param requestCode 请求码
     * @param result      结果集
     */
    @Override
    public void onResult(int requestCode, String result) {
        Log.i(TAG, "result" + result);
        // Dismissed before any check, so the dialog closes even when the result is empty or
        // unparsable.
        dialog.dismiss();
        // A null or empty string is treated as a network failure.
        if (result == null || result.equals("")) {
            showToastShort(R.string.network_exception);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(result);
            // Code 1 shows the server message and keeps the current list; any other code replaces
            // the list contents with the parsed data array.
            if (jsonObject.get("code") == Integer.valueOf(1)) {
                showToastShort(jsonObject.getString("message"));
            } else {
                mAddresses.clear();
                List<Address> addresses = GsonTools.getClasses(jsonObject.getString("data"), Address.class);
                mAddresses.addAll(addresses);
                mAddressAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // Parse errors are only logged, with no toast.
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Only in selection mode (type 1) does a row tap return its Address to the caller under
        // the key "ConfirmOrdersActivity"; in other modes row taps do nothing here.
        if (type == 1) {

            Intent intent = new Intent();
            intent.putExtra("ConfirmOrdersActivity", mAddresses.get(position));
            setResult(RESULT_OK, intent);
            finish();

        }

    }

    /**
     * 按返回键关闭活动
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key-down and consumed by returning true, so the screen closes with no
        // result set.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
