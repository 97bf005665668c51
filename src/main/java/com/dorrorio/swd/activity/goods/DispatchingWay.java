/*
 * Shows a screen titled for choosing the payment and delivery method, opened by
 * ConfirmOrdersActivity with request code TYPE. It binds the title bar, sets the title and closes
 * when back is tapped. It never calls setResult, so the caller receives RESULT_CANCELED.
 */
package com.dorrorio.swd.activity.goods;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;

/**
 * 选择支付配送方式
 * @File DispatchingWay.java
 */
public class DispatchingWay extends AppCompatActivity {

    /**
     * 返回ImageView
     */
    private ImageView                       mTitleBack;
    
    /**
     * 标题TextView
     */
    private TextView                        mTitleContent;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dispatching_way);
        initView();
        initData();
    }
    
    private void initView()
    {
        mTitleBack=(ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent=(TextView) findViewById(R.id.common_title_content);
    }
    
    /**
     * Wires the back arrow to finish() and sets the fixed title text; views must already be bound
     * by initView.
     */
    private void initData()
    {
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick( View v )
            {
                finish();
            }
        });
        mTitleContent.setText("选择支付配送方式");
    }
    
}
