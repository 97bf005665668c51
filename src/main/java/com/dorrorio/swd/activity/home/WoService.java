/*
 * Shows a three-column grid of service entries and routes taps to their screens. nameStr and
 * imageResID are parallel arrays passed to FunctionAdapter. The same index gives an entry's label
 * and icon, and it is also the position passed back to onItemClick. Only positions 2, 4, 5 and 7
 * open a screen; every other entry shows a coming-soon toast.
 */
package com.dorrorio.swd.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.GenerationPayment;
import com.dorrorio.swd.activity.mywallet.CardRecharge;
import com.dorrorio.swd.activity.mywallet.CardReplacement;
import com.dorrorio.swd.adapter.FunctionAdapter;

public class WoService extends BaseActivity implements FunctionAdapter.OnItemClickListener{

    private TextView mTitleContent;
    private ImageView mTitleBack;

    /**
     * The order must stay in step with nameStr and with the position cases in onItemClick.
     */
    private int[] imageResID = {R.mipmap.home_jwmis, R.mipmap.home_acation, R.mipmap.home_attention, R.mipmap.w_ticket, R.mipmap.home_one_card, R.mipmap.w_card_replacement, R.mipmap.phone_recharge, R.mipmap.home_generation_payment, R.mipmap.w_life_payment};
    private String[] nameStr = {"我的教务", "七彩课外", "我的关注", "机票火车票", "一卡通", "卡置换", "手机充值", "代收代缴", "生活缴费"};
    private RecyclerView functionListView;
    private FunctionAdapter functionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function);

        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        functionListView = (RecyclerView) findViewById(R.id.wo_service_gridview);
    }

    private void initData() {
        mTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        //默认标题
        mTitleContent.setText(R.string.home_wo_service);

        functionAdapter = new FunctionAdapter(this,nameStr,imageResID);
        // Three columns, so the nine entries lay out as three full rows.
        functionListView.setLayoutManager(new GridLayoutManager(this,3));
        functionListView.addItemDecoration(new DividerGridItemDecoration(this));
        functionListView.setAdapter(functionAdapter);

        // Registers this activity so that taps reach onItemClick with the tapped entry's index.
        functionAdapter.addOnItemClickListener(this);
    }

    /**
     * Starts the given screen with no extras.
     */
    private void openActivity(Class cls) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
    }

    /*
       * 点击硬件返回键处理
       */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes the screen on a back press and consumes the event.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(View view, int position) {
        // Positions are indexes into nameStr: 2 is 我的关注, 4 is 一卡通, 5 is 卡置换 and 7 is 代收代缴. Adding
        // or reordering entries requires updating these cases.
        switch (position) {
                    case 2:
                        openActivity(AttentionActivity.class);
                        break;
                    case 4:
                        openActivity(CardRecharge.class);
                        break;
                    case 5:
                        openActivity(CardReplacement.class);
                        break;
                    case 7:
                        openActivity(GenerationPayment.class);
                        break;
                    default:
                        showToastShort("敬请期待");
                        break;
                }
    }
}
