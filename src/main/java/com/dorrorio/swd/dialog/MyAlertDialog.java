/*
 * Confirmation dialog that reports a confirmed choice through a Handler. The positive button
 * dismisses the dialog and sends an empty message whose what is the position given at
 * construction. The negative button only dismisses. setMessage must be called before the dialog is
 * first shown, because onCreate copies messageStr into the TextView just once.
 */
package com.dorrorio.swd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.dorrorio.swd.R;

/**
 * 确认对话框：点击确定后把条目位置作为消息（what）发给 Handler
 */
public class MyAlertDialog extends Dialog {

	private Handler handler;

	private int position;

	private String messageStr;

	public MyAlertDialog(Context context, Handler handler, int position) {
		super(context, R.style.MyAlertDialog);
		this.handler = handler;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_my_alert);

		TextView message = (TextView) findViewById(R.id.message);
		message.setText(messageStr);
		findViewById(R.id.dialog_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The position travels as msg.what, so the handler tells confirmations apart by
				// that number alone.
				handler.sendEmptyMessage(position);
			}
		});
		findViewById(R.id.dialog_negative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setMessage(String message) {
		this.messageStr = message;
	}
}
