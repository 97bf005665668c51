/*
 * Shows the announcement list in a ListView, fetched once from the server when the screen opens.
 * getMessage sends a GET request and reads a JSON reply. Code 0 replaces the contents of
 * messageInfos, the list the adapter shares, and refreshes the view. Code 1 shows the server's
 * message text as a toast. A network failure shows a generic toast.
 */
package com.dorrorio.swd.activity.home;

import com.dorrorio.swd.AppConfig;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.adapter.MessageAdapter;
import com.dorrorio.swd.bean.MessageInfo;
import com.dorrorio.swd.utils.GsonTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Message extends BaseActivity {

	private ImageView mContentBack;
	private TextView mContextTitle;
	private ListView messageList;
	private MessageAdapter adapter;
	private List<MessageInfo> messageInfos;
	private Object message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		initView();
		initData();
	}

	private void initView() {
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContextTitle = (TextView) findViewById(R.id.common_title_content);
		messageList = (ListView) findViewById(R.id.message_lv);
	}

	private void initData() {
		mContentBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContextTitle.setText("公告信息");
		messageInfos = new ArrayList<MessageInfo>();
		// The adapter holds messageInfos itself, so the callback changes that list in place rather
		// than making a new adapter.
		adapter = new MessageAdapter(this, messageInfos);
		messageList.setAdapter(adapter);
		getMessage();
	}

	// 得到消息
	public void getMessage() {

		HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
		utils.send(HttpRequest.HttpMethod.GET, AppConfig.SERVICE_HOST + "Dorrorio/notice/findNotice.do", new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					switch (jsonObject.getInt("code")) {
					case 0:
						// Clearing first means a repeated call replaces the list instead of
						// appending duplicates.
						messageInfos.clear();
						messageInfos.addAll(GsonTools.getClasses(jsonObject.getString("data"), MessageInfo.class));
						adapter.notifyDataSetChanged();
						break;
					case 1:
						// Code 1 carries a readable reason in "message"; any other code, and any
						// parse error, is ignored silently.
						showToastShort(jsonObject.getString("message"));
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
