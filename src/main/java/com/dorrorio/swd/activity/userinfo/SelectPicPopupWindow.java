/*
 * Shows a bottom popup with take-photo and pick-photo actions plus a cancel button, inflated from
 * update_user_head_dialog. The caller's listener handles both photo buttons, cancel only
 * dismisses, and a touch released above the pop_layout area also dismisses the popup.
 */
package com.dorrorio.swd.activity.userinfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorrorio.swd.R;

public class SelectPicPopupWindow extends PopupWindow {
	private View mMenuView;

	private TextView mCancelButton;
	private TextView mTakePhotoButton;
	private TextView mPickPhotoButton;

	/**
	 * The same listener instance is set on both photo buttons, so the caller must tell them apart
	 * by the clicked view.
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.update_user_head_dialog, null);
		mTakePhotoButton = (TextView) mMenuView.findViewById(R.id.take_photo);
		mPickPhotoButton = (TextView) mMenuView.findViewById(R.id.pick_photo);
		mCancelButton = (TextView) mMenuView.findViewById(R.id.cancel);

		//取消按钮  
		mCancelButton.setOnClickListener(new View.OnClickListener() {  
			public void onClick(View v) {  
				//销毁弹出框  
				dismiss(); 
			}  
		});
		//设置按钮监听  
		mPickPhotoButton.setOnClickListener(itemsOnClick);  
		mTakePhotoButton.setOnClickListener(itemsOnClick); 
		//设置SelectPicPopupWindow的View  
		this.setContentView(mMenuView);  
		//设置SelectPicPopupWindow弹出窗体的宽  
		this.setWidth(LayoutParams.MATCH_PARENT);  
		//设置SelectPicPopupWindow弹出窗体的高  
		this.setHeight(LayoutParams.WRAP_CONTENT);  
		//设置SelectPicPopupWindow弹出窗体可点击  
		this.setFocusable(true);   
		//设置SelectPicPopupWindow弹出窗体的背景  
		ColorDrawable dw = new ColorDrawable(0xb0000000);  
		this.setBackgroundDrawable(dw); 
		//设置SelectPicPopupWindow弹出窗体动画效果  
		this.setAnimationStyle(R.style.AnimUpdateHeaderDialog);  
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框  
		mMenuView.setOnTouchListener(new View.OnTouchListener() {  
            
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                  
                // Compares the release point with the top of pop_layout inside the inflated view.
                // For example, with that top at 400 px, a release at y=250 dismisses the popup and
                // one at y=500 does not.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                        dismiss();  
                    }  
                }                 
                // Returns true for every event, so the menu view consumes all touches it receives,
                // not only the ones that dismiss.
                return true;  
            }  
        });  
	}

}
