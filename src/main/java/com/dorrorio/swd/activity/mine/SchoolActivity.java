/*
 * Shows a static campus page with a fixed title, where both the title bar's back arrow and the
 * hardware back key close the activity.
 */
package com.dorrorio.swd.activity.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class SchoolActivity extends AppCompatActivity {
    private TextView mContentTitle;
    private ImageView mContentBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_a);
        initView();
        initData();
    }
    private void initView(){
        mContentTitle = (TextView) findViewById(R.id.common_title_content);
        mContentBack = (ImageView) findViewById(R.id.common_title_left_back);

    }
    private void initData(){
        mContentTitle.setText("我的校园");
        mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolActivity.this.finish();
            }
        });
    }
    /**
     * Returning true consumes the back press after finishing, so the default back handling does
     * not also run; every other key is passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 监控/拦截/屏蔽返回键
        if(KeyEvent.KEYCODE_BACK == keyCode&&event.getAction() == KeyEvent.ACTION_DOWN) {
            SchoolActivity.this.finish();
            return true;
        }
        return  super.onKeyDown(keyCode,event);
    }

}
