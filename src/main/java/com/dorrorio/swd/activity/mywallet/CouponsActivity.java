/*
 * Lists the user's coupons, filtered by a row of tabs. initView turns each child of button_box
 * into a tab tagged with its index. onClick calls setSelected only when a different tab is tapped;
 * setSelected moves the highlight and calls getCouponsData with the new index. getCouponsData
 * sends that index plus one as "status". On code 0 it replaces the contents of the shared coupons
 * list in place and notifies the adapter, which is bound only once, in initData.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrorio.swd.adapter.CouponsAdapter;
import com.dorrorio.swd.bean.Coupon;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * my coupons
 *
 */
public class CouponsActivity extends BaseActivity implements View.OnClickListener{
    private ProgressDialog dialog;

    private ImageView mTitleBack;
    private TextView mTitleContent;

    /**
     * Sized to the child count of button_box; each child is cast to TextView.
     */
    private TextView[] mButtons;
    /**
     * Index of the highlighted tab. It starts at 0, so the first tab is highlighted and loaded at
     * startup.
     */
    private int mCurPosition = 0;

    private LinearLayout buttonLayout;

    private ListView couponsLstView;

    private List<Coupon> coupons;
    private CouponsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupons);
        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        buttonLayout = (LinearLayout) findViewById(R.id.button_box);
        mButtons = new TextView[buttonLayout.getChildCount()];
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = (TextView) buttonLayout.getChildAt(i);
            mButtons[i].setOnClickListener(this);
            // onClick reads this tag back to learn which tab was pressed.
            mButtons[i].setTag(i);
        }
        mButtons[mCurPosition].setSelected(true);
        mButtons[mCurPosition].setTextColor(Color.rgb(240,152,61));
        couponsLstView = (ListView) findViewById(R.id.coupons_listview);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText(R.string.coupons);
        // The list and adapter are created once; later fetches change this same list instead of
        // building a new adapter.
        coupons = new ArrayList<>();
        adapter = new CouponsAdapter(this, coupons);
        couponsLstView.setAdapter(adapter);
        getCouponsData(mCurPosition);
    }

    @Override
    public void onClick(View v) {
        int tag = (Integer) v.getTag();
        // Tapping the tab that is already selected does nothing and does not reload.
        if (tag != mCurPosition) {
            setSelected(tag);
        }
    }

    /**
     * set view selected
     *
     * @param position the position to select in {@link #mButtons}
     */
    private void setSelected(int position) {

        // The old highlight is cleared through mCurPosition before that field is overwritten
        // below.
        mButtons[mCurPosition].setSelected(false);
        mButtons[mCurPosition].setTextColor(Color.BLACK);
        mButtons[position].setSelected(true);
        mButtons[position].setTextColor(Color.rgb(240, 152, 61));

        mCurPosition = position;
        getCouponsData(mCurPosition);
    }

    private void getCouponsData(int status) {
        // A new dialog is shown only when none is visible, so quick tab switches reuse the open
        // dialog instead of stacking dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        }
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(CouponsActivity.this));
        params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
        // Tab index 0 sends status "1", and index 2 sends "3".
        params.addQueryStringParameter("status", String.valueOf(status + 1));
        HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/coupon/findCoupon.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (json.getInt("code") == 0) {
                        // Clearing before addAll leaves only the chosen tab's coupons in the list.
                        coupons.clear();
                        coupons.addAll(GsonTools.getClasses(json.getString("data"), Coupon.class));
                        adapter.notifyDataSetChanged();
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        showToastShort(json.getString("message"));
                    }
                } catch (Exception e) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    showToastShort("解析错误");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToastShort(R.string.network_exception);
            }
        });
    }

    /**
     * Back on ACTION_DOWN finishes the screen and consumes the event; other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
