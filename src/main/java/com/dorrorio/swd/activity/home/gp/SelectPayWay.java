/*
 * Shows a popup for choosing one of four payment methods and reports the choice to the caller's
 * Handler. Each child row of the container carries its index as a tag. Tapping a row moves the
 * single check mark through setSelected, which stores the chosen index in mCurrent. The pay button
 * posts that index as a message and closes the popup.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dorrorio.swd.R;

/**
 * Description 选择缴费方式
 */
public class SelectPayWay extends PopupWindow implements View.OnClickListener {

    private View mMenuView;
    private LinearLayout mCheckBoxAll;

    private CheckBox[] mCheckBoxs;
    private LinearLayout[] mButtons;

    /**
     * Index of the checked row. It starts at 0 to match the first box, which the constructor
     * checks, and it is the value sent on payment.
     */
    private int mCurrent = 0;
    private Handler handler;

    public SelectPayWay(Activity context, Handler handler) {
        super(context);

        this.handler = handler;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_pay_way, null);
        mCheckBoxAll = (LinearLayout) mMenuView.findViewById(R.id.pay_cb_all);

        // There is one button per child of the container. The tag set below is the index that
        // onClick reads back, so the row order in the layout fixes each method's index.
        mButtons = new LinearLayout[mCheckBoxAll.getChildCount()];
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i] = (LinearLayout) mCheckBoxAll.getChildAt(i);
            mButtons[i].setTag(i);
            mButtons[i].setOnClickListener(this);
        }
        // The array is sized by the row count, but only indices 0 to 3 are filled. The layout is
        // therefore expected to hold four rows in the same order as these boxes.
        mCheckBoxs = new CheckBox[mButtons.length];
        mCheckBoxs[0] = (CheckBox) mMenuView.findViewById(R.id.pay_cb_1);
        mCheckBoxs[0].setChecked(true);
        mCheckBoxs[1] = (CheckBox) mMenuView.findViewById(R.id.pay_cb_2);
        mCheckBoxs[2] = (CheckBox) mMenuView.findViewById(R.id.pay_cb_3);
        mCheckBoxs[3] = (CheckBox) mMenuView.findViewById(R.id.pay_cb_4);

        mMenuView.findViewById(R.id.payment).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // obj carries the boxed index, for example 2 after the third row was
                        // tapped. The receiver matches on what to tell this message apart from
                        // others.
                        Message message = new Message();
                        message.obj = mCurrent;
                        message.what = PaymentOrder.WHAT_SELECT_PAYWAY;
                        SelectPayWay.this.handler.sendMessage(message);
                        SelectPayWay.this.dismiss();
                    }
                });

        // 设置SelectPayWay的View
        this.setContentView(mMenuView);
        // 设置SelectPayWay弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置SelectPayWay弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置SelectPayWay弹出窗体可点击
        this.setFocusable(true);
        // 设置SelectPayWay弹出窗体背景及动画效果
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.AnimUpdateHeaderDialog);
    }

    @Override
    public void onClick(View v) {
        int i = (Integer) v.getTag();
        // Tapping the row that is already checked does nothing, so a box is never unchecked by
        // tapping it.
        if (i != mCurrent)
            setSelected(i);
    }

    public void setSelected(int postion) {
        // The old box is unchecked before the new one is checked, which keeps a single box
        // checked. position must be a valid index into mCheckBoxs.
        mCheckBoxs[mCurrent].setChecked(false);
        mCheckBoxs[postion].setChecked(true);
        mCurrent = postion;
    }

}
