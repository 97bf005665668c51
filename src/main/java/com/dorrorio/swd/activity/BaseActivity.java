/*
 * Common parent for the activities; it adds short and long toast helpers that show text on this
 * activity.
 */
package com.dorrorio.swd.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/**
 * 父类Activity
 *  
 */
public class BaseActivity extends AppCompatActivity {


	protected String imei;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public void showToastShort(String str ){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The int overloads take a string resource ID, as in
	 * showToastShort(R.string.network_exception), not a number to print.
	 */
	public void showToastShort(int strResID ){
		Toast.makeText(this, strResID, Toast.LENGTH_SHORT).show();
	}
	
	public void showToastLong(String str ){
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}
	
	public void showToastLong(int strResID ){
		Toast.makeText(this, strResID, Toast.LENGTH_LONG).show();
	}
}
