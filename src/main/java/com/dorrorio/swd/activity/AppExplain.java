/*
 * Shows a static explanation screen from the app_explain layout. The code only sets the title and
 * closes the screen, either from the title's back icon or from the hardware back key.
 */
package com.dorrorio.swd.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class AppExplain extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_explain);
		initView();
		initData();
		
	}
	
	private void initView(){
		mTitleBack=(ImageView)findViewById(R.id.common_title_left_back);
		mTitleContent=(TextView)findViewById(R.id.common_title_content);
	}
	
	private void initData(){
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mTitleContent.setText("软件说明");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of the back key finishes the screen and is consumed, so the matching
		// up event is not acted on here.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			AppExplain.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
