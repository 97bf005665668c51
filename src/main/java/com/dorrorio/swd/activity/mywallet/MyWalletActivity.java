/*
 * Shows the wallet screen: a grid of nine menu entries and a balance loaded from the server.
 * onCreate inflates the layout, initView looks up the views, and initData sets up the title bar
 * and attaches WalletMenuAdapter to the grid. The adapter and onItemClick both work by grid
 * position, reading the parallel arrays menuStrId and menuIconId. onResume calls getBalance, which
 * posts to the wallet endpoint and writes the returned amount into the balance text.
 */
package com.dorrorio.swd.activity.mywallet;

import com.dorrorio.swd.AppConfig;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.views.NoSlideGridView;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * 类 ：个人钱包
 *
 */
public class MyWalletActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView mContentTitle, mContentRight;
	private ImageView mContentBack;

	private NoSlideGridView walletGridView;
	private TextView balance;

	/**
	 * menuStrId and menuIconId are parallel arrays indexed by grid position. getCount uses the
	 * length of menuStrId (9), so menuIconId needs at least as many entries. Positions 3 and 5
	 * hold icon 0 because getView hides the icon for them and never reads those slots.
	 */
	private int[] menuStrId = { R.string.recharge, R.string.withdrawals,
			R.string.transfer_accounts, R.string.safety,
			R.string.card_replacement, R.string.convenient,
			R.string.bank_card, R.string.coupons, R.string.wo_coins };
	private int[] menuIconId = { R.mipmap.recharge, R.mipmap.withdrawals,
			R.mipmap.transfer_accounts, 0, R.mipmap.card_replacement, 0, R.mipmap.bank_card, R.mipmap.coupons,R.mipmap.wo_coins };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet);
		initView();
		initData();
	}

	private void initView() {
		mContentTitle = (TextView) findViewById(R.id.common_title_content);
		mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
		mContentRight = (TextView) findViewById(R.id.common_title_right);
		walletGridView = (NoSlideGridView) findViewById(R.id.wallet_gridview);
		balance = (TextView) findViewById(R.id.balance);
	}

	/**
	 * Must run after initView, because every view it touches is looked up there.
	 */
	private void initData() {
		mContentTitle.setText(R.string.my_wallet);
		mContentBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mContentRight.setText("记录");
		mContentRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyWalletActivity.this, AllRecord.class));
			}
		});
		WalletMenuAdapter adapter = new WalletMenuAdapter();
		walletGridView.setAdapter(adapter);
		walletGridView.setOnItemClickListener(this);
	}

	/**
	 * The balance is updated only when the response has a "data" object. Its "money" string is
	 * parsed as a BigDecimal and rounded half-up to two places, so "12.345" is shown as "12.35 元".
	 * A parse error is printed, and the earlier text stays.
	 */
	private void getBalance() {
		RequestParams params = new RequestParams();

		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(
				MyWalletActivity.this));

		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/wallet/findWallet.do", params,new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if (object.has("data")) {
								JSONObject dataObject = object.getJSONObject("data");
								BigDecimal money = new BigDecimal(dataObject.getString("money"));
								balance.setText(money.setScale(2, BigDecimal.ROUND_HALF_UP).toString()+" 元");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException e,
							String msg) {
					}
				});
	}

	/**
	 * On key-down of the back key the activity finishes and returns true, which consumes the
	 * event, so the superclass handler does not run.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class WalletMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public WalletMenuAdapter() {
			mInflater = LayoutInflater.from(MyWalletActivity.this);
		}

		@Override
		public int getCount() {
			return menuStrId.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Positions 3 and 5 are text only: the icon is hidden and the name is drawn red at size
		 * 24. Every other position sets the icon from menuIconId. The hot badge is shown for
		 * position 4 only and is set to GONE for every other position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_wallet_menu, null);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.wallet_menu_icon);
			ImageView hot = (ImageView) convertView.findViewById(R.id.hot);
			TextView name = (TextView) convertView.findViewById(R.id.wallet_menu_name);
			if (position == 3 || position == 5) {
				icon.setVisibility(View.GONE);
				name.setText(menuStrId[position]);
				name.setTextColor(Color.RED);
				name.setTextSize(24);
			} else {
				icon.setImageResource(menuIconId[position]);
				name.setText(menuStrId[position]);
			}
			switch (position) {
			// 最新上线
			case 4:
				hot.setVisibility(View.VISIBLE);
				break;
			default:
				hot.setVisibility(View.GONE);
				break;
			}
			return convertView;
		}

	}

	/**
	 * Positions 0, 2, 4, 6 and 8 open their screens. Positions 3 and 5 do nothing. Positions 1 and
	 * 7 are not listed, so they fall to the default toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		// 充值
		case 0:
			openActivity(RechargeActivity.class);
			break;
		// 转账
		case 2:
			openActivity(TransferAccounts.class);
			break;
		// 支付安全
		case 3:
			break;
		// 换补卡
		case 4:
			openActivity(CardReplacement.class);
			break;
		// 便民购物
		case 5:
			break;
		// 银行卡
		case 6:
			openActivity(MyBankCardActivity.class);
			break;
		// 唯币
		case 8:
			openActivity(WoCoinsActivity.class);
			break;
		default:
			showToastShort("敬请期待");
			break;
		}

	}

	private void openActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}

	// 请求返回后，查看钱包余额
	@Override
	protected void onResume() {
		// Because onResume follows onCreate, the balance loads when the screen first appears. It
		// loads again each time the user comes back from a screen opened here, such as recharge or
		// transfer.
		super.onResume();
		getBalance();

	}

}
