/*
 * Lets a user send feedback text to the server. submit checks the trimmed length, then posts the
 * text with the user ID and the default parameters. On success it shows an AutoCloseDialog, and
 * two seconds later mHandler dismisses the dialog and closes the activity.
 */
package com.dorrorio.swd.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.dialog.AutoCloseDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import org.json.JSONObject;

public class Feedback extends BaseActivity {
	private ImageView mContentBack;
	private TextView mContentTitle;
	private EditText feedbackContent;
	private AutoCloseDialog autoCloseDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		initData();
	}

	private void initView() {
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		feedbackContent = (EditText) findViewById(R.id.et_feedback);
	}

	private void initData() {
		mContentBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContentTitle.setText("意见反馈");
	}

	public void submit(View view) {
		// The text is trimmed before the check, so surrounding spaces do not count toward the
		// 200-character limit; an empty text still passes and is sent.
		String content = feedbackContent.getText().toString().trim();
		if (content.length() > 200) {
			showToastShort("内容过长");
		} else {
			RequestParams params = new RequestParams();
			// getDefaultParams returns the object to use, so its result replaces params before
			// userId and content are added.
			params = MHttpUtils.getDefaultParams(params,new SignSharedPreferences(this));
			params.addQueryStringParameter("userId", new UserUtils(this).getUserId());
			params.addQueryStringParameter("content", content);
			HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
			httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST+"Dorrorio/feedback/saveFeedback.do",
					params,new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							JSONObject jsonObject;
							try {
								jsonObject = new JSONObject(responseInfo.result);
								// Only codes 0 and 1 are handled. Any other code, or a body that
								// is not JSON with an int code, gives the user no message.
								switch(jsonObject.getInt("code")){
								case 0:
									autoCloseDialog = new AutoCloseDialog(Feedback.this);
									autoCloseDialog.setMessage("提交成功");
									autoCloseDialog.show();
									// This message is what later closes both the dialog and the
									// screen; the handler does not examine its what value of 0.
									mHandler.sendEmptyMessageDelayed(0, 2*1000);
									break;
								case 1:
									Feedback.this.showToastShort(jsonObject.getString("message"));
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Created with the activity instance on the thread that builds it, so handleMessage runs on
	 * that thread. It relies on autoCloseDialog having been set in the code-0 branch before the
	 * delayed message arrives.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			autoCloseDialog.dismiss();
			finish();
		}
	};
}
