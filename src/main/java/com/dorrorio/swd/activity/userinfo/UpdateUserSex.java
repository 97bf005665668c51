/*
 * Shows which of three sex values ("男", "女", "保密") is current by making one check-mark ImageView
 * visible, and posts a change when a different option is tapped. mCurrentType records which mark
 * is shown. After a successful update, cleanCurrent hides the old mark and getType shows the new
 * one, using the value the server returns. updateSex records whether any change succeeded. It is
 * returned as the "update_sex_t" extra with RESULT_OK when leaving by the title back button or the
 * back key.
 */
package com.dorrorio.swd.activity.userinfo;

import com.dorrorio.swd.AppConfig;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import com.dorrorio.swd.bean.User;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

public class UpdateUserSex extends BaseActivity
{
	private UserUtils us;
	private HttpUtils httpUtils;
	private ProgressDialog dialog;
	private TextView mContentTitle;
	private ImageView mTitleBack;
	private ImageView man;
	private ImageView woman;
	private ImageView secrecy;
	/**
	 * Distinct tags used only to compare against mCurrentType and are never sent.
	 */
	private final int TYPE_MAN = 0x1548;
	private final int TYPE_WOMAN = 0x1549;
	private final int TYPE_SECRECY = 0x1550;
	private int mCurrentType;
	/**
	 * Set true after the first successful update and never reset while the screen is open.
	 */
	private boolean updateSex = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_sex);
		us = new UserUtils(this);
		httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		initView();
		initData();
	}

	private void initView()
	{
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mTitleBack  = (ImageView) findViewById(R.id.common_title_left_back);
		man = (ImageView) findViewById(R.id.man);
		woman = (ImageView) findViewById(R.id.woman);
		secrecy = (ImageView) findViewById(R.id.secrecy);
	}

	private void initData()
	{
		mContentTitle.setText(R.string.update_sex);
		mTitleBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();
				data.putExtra("update_sex_t", updateSex);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// The initial mark comes from the locally stored sex.
		getType(us.getSex());
	}
	
	/**
	 * Any string other than the three values changes nothing. On the first call mCurrentType then
	 * stays at its default 0, so tapping any of the three options would send a request.
	 */
	private void getType(String sex)
	{
		if (sex.equals("男"))
		{
			mCurrentType = TYPE_MAN;
			man.setVisibility(View.VISIBLE);
		}
		else if (sex.equals("女"))
		{
			mCurrentType = TYPE_WOMAN;
			woman.setVisibility(View.VISIBLE);
		}
		else if (sex.equals("保密"))
		{
			mCurrentType = TYPE_SECRECY;
			secrecy.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Tapping the option that is already current sends nothing.
	 */
	public void rlMan(View view)
	{
		if (mCurrentType != TYPE_MAN)
		{
			updateSex("男");
		}
	}
	public void rlWoman(View view)
	{
		if (mCurrentType !=TYPE_WOMAN)
		{
			updateSex("女");
		}
	}
	public void rlSecrecy(View view)
	{
		if (mCurrentType != TYPE_SECRECY)
		{
			updateSex("保密");
		}
	}

	/**
	 * id and sex go as query-string parameters on the POST, alongside the default signed
	 * parameters. On code 0 the "data" field is parsed into a User, and that sex, not the
	 * argument, is stored and displayed.
	 */
	private void updateSex(final String sex)
	{
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addQueryStringParameter("id", us.getUserId());
		params.addQueryStringParameter("sex", sex);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.SERVICE_HOST + "Dorrorio/user/uploadUser.do", params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is created in onStart so it exists before onSuccess or
						// onFailure dismisses it.
						dialog = ProgressDialog.show(UpdateUserSex.this, "",
								getString(R.string.loading), true);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							int code = jsonObject.getInt("code");
							switch (code) {
								case 0:
									User user = GsonTools.getClass(jsonObject.getString("data"), User.class);
									us.setSex(user.getSex());
									// Must run before getType, because it hides the mark for the
									// old mCurrentType, which getType then overwrites.
									cleanCurrent();
									getType(user.getSex());
									dialog.dismiss();
									updateSex = true;
									showToastShort(jsonObject.getString("message"));
									break;
								case 1:
									dialog.dismiss();
									showToastShort(jsonObject.getString("message"));
									break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after the switch for every outcome, including parse errors and
						// codes other than 0 and 1.
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						showToastShort(R.string.network_exception);
					}
				});
	}

	/**
	 * Hides only the mark for the current type; with no recognised type nothing is hidden.
	 */
	private void cleanCurrent() {
		switch (mCurrentType) {
			case TYPE_MAN:
				man.setVisibility(View.GONE);
				break;
			case TYPE_WOMAN:
				woman.setVisibility(View.GONE);
				break;
			case TYPE_SECRECY:
				secrecy.setVisibility(View.GONE);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns the same result as the title back button, so the caller gets the flag either
		// way.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent data = new Intent();
			data.putExtra("update_sex_t", updateSex);
			setResult(RESULT_OK, data);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
