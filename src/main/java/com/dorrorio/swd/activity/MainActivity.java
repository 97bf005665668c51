/*
 * Hosts the app's three main tabs in one activity. onCreate builds one fragment per tab, and the
 * RadioGroup's listener maps the index of the checked button to the fragment at the same index,
 * which showTab swaps into the content area. A static reference to the current instance lets the
 * home fragment's "mine" button, supplied by getClick, switch tabs by checking the tab button.
 */
package com.dorrorio.swd.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.dorrorio.swd.R;
import com.dorrorio.swd.fragment.FragmentCartNew;
import com.dorrorio.swd.fragment.HomeFragment;
import com.dorrorio.swd.fragment.MineFragment;

/**
 * 主界面：首页、购物车、个人中心三个标签
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set in onCreate and read by the listener from getClick, so that listener works only after an
	 * instance has been created.
	 */
	private static MainActivity mainActivity;
	private Fragment[] fragments;
	private RadioGroup tabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this;
		setContentView(R.layout.activity_main);
		// The order must match the order of the radio buttons in main_tabs, because the child
		// index picks the fragment.
		fragments = new Fragment[] { new HomeFragment(), new FragmentCartNew(), new MineFragment() };
		tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indexOfChild counts every child of the group, so a non-button child placed
				// before a tab would shift the index.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// The listener fires only on a later change, so the first fragment is shown directly here.
		showTab(0);
	}

	private void showTab(int index) {
		// replace removes whichever fragment was shown before, and the same fragment instances are
		// reused on every switch.
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragments[index]).commit();
	}

	/**
	 * 首页“我的”按钮：切换到个人中心标签
	 */
	public static HomeFragment.HomeMineButtonClickListener getClick() {
		return new HomeFragment.HomeMineButtonClickListener() {
			@Override
			public void onClick(View view) {
				// Checking the tab fires the group listener, which calls showTab, so the radio
				// state and the shown fragment stay in step.
				mainActivity.tabs.check(R.id.tab_mine);
			}
		};
	}
}
