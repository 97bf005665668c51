/*
 * Shows a row of tab-like buttons taken from the children of gv_button_box and keeps exactly one
 * of them selected. Each child's index is stored as its tag, and onClick reads it back.
 * setSelected restores the previous button's colours, highlights the new one and records it in
 * mCurrentPosition.
 */
package com.dorrorio.swd.activity.goods;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;

/**
 * 商品评价
 *
 * @File GoodsEvaluateActivity.java
 */
public class GoodsEvaluateActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * 标题
     */
    private TextView mTitleContent;

    /**
     * 返回
     */
    private ImageView mTitleBack;

    /**
     * 按钮盒子
     */
    private LinearLayout linearLayoutBox;

    /**
     * 按钮集合
     */
    private LinearLayout[] mButtons;

    /**
     * 当前按钮位置
     */
    private int mCurrentPosition;

    /**
     * 默认位置
     */
    private final int mDefaultPosition = 0;
    /**
     * 颜色 被选择时 蓝色
     */
    private final int COLOR_SELECT = Color.rgb(69, 103, 154);
    /**
     * 颜色 字
     */
    private final int COLOR_UNSELECT_TOP = Color.rgb(0, 0, 0);

    /**
     * 颜色杠
     */
    private final int COLOR_UNSELECT_BM = Color.rgb(194, 194, 194);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_evaluate);
        mCurrentPosition = mDefaultPosition;
        initView();
        initData();
    }

    private void initView() {
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        linearLayoutBox = (LinearLayout) findViewById(R.id.gv_button_box);
        // One entry per child; each child must be a LinearLayout whose first two children are
        // TextViews, because setSelected casts them.
        mButtons = new LinearLayout[linearLayoutBox.getChildCount()];
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = (LinearLayout) linearLayoutBox.getChildAt(i);
            // The index stored as tag is what onClick reads back as the button position.
            mButtons[i].setTag(i);
            mButtons[i].setOnClickListener(this);
        }
    }

    private void initData() {
        mTitleContent.setText(R.string.goods_evaluate);
        mTitleBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // On the first call mCurrentPosition is already 0, so button 0 is cleared and then
        // selected again; at least one child is needed.
        setSelected(mCurrentPosition);
    }

    @Override
    public void onClick(View view) {
        int pos = (Integer) view.getTag();
        // Tapping the button that is already selected does nothing.
        if (pos != mCurrentPosition) {
            setSelected(pos);
        }
    }

    /**
     * 选中第几个按钮
     *
     * @param position
     */
    private void setSelected(int position) {
        // The old button gets black text for its first child and grey for its second before the
        // new one is coloured.
        mButtons[mCurrentPosition].setSelected(false);
        ((TextView) mButtons[mCurrentPosition].getChildAt(0))
                .setTextColor(COLOR_UNSELECT_TOP);
        ((TextView) mButtons[mCurrentPosition].getChildAt(1))
                .setTextColor(COLOR_UNSELECT_BM);
        mButtons[position].setSelected(true);
        ((TextView) mButtons[position].getChildAt(0)).setTextColor(COLOR_SELECT);
        ((TextView) mButtons[position].getChildAt(1)).setTextColor(COLOR_SELECT);
        // Recorded last, so the next call clears this button.
        mCurrentPosition = position;
    }
}
