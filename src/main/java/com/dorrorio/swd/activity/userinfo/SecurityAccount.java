/*
 * Account security screen with a title and a back arrow; updatePwd opens UpdatePassword. onCreate
 * stores the running screen in the static instance field so other code can reach it.
 */
package com.dorrorio.swd.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

/**
 * Description: 账户安全界面
 */
public class SecurityAccount extends AppCompatActivity {
    /**
     * Assigned in onCreate and not cleared in this class.
     */
    public static SecurityAccount instance = null;
    private ImageView mContentBack;
    private TextView mContentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.security_account);
        instance = this;
        initView();
        intiData();
    }

    private void initView() {
        mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
        mContentText = (TextView) findViewById(R.id.common_title_content);
    }

    private void intiData() {

        mContentText.setText("账户安全");

        mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 修改密码
     */
    public void updatePwd(View v) {
        Intent intent = new Intent(SecurityAccount.this, UpdatePassword.class);
        startActivity(intent);
    }

    /**
     * 按返回键关闭活动
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key-down and consumed, so the screen simply finishes.
        if(KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN){
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
