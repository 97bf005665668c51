/*
 * Stand-in for the Ping++ payment screen (com.pingplusplus.android.PaymentActivity, served by no
 * registry), which the app starts by the name <package>.wxapi.WXPayEntryActivity with the extra
 * "com.pingplusplus.android.PaymentActivity.CHARGE". No payment service is available, so it always
 * answers unpaid: RESULT_OK with pay_result "fail" and an error_msg, and finishes at once.
 */
package com.dorrorio.swd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXPayEntryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", "fail");
		data.putExtra("error_msg", "支付服务不可用");
		setResult(RESULT_OK, data);
		finish();
	}
}
