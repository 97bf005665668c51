/*
 * Shows a fixed share screen under the common title bar. onCreate sets the layout, then initView
 * finds the back button and title, and initData makes back finish the screen and sets the title.
 * initView must run first because initData uses the views it finds.
 */
package com.dorrorio.swd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

/**
 * 分享：邀请好友
 */
public class PuresActivity extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pures);
		initView();
		initData();
	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mTitleContent.setText("分享");
	}
}
