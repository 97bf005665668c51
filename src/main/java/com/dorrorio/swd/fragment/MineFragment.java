/*
 * Builds the personal-center screen: it inflates the layout, binds the views in initView, then
 * wires click handlers in initData. On every resume it reloads the login flag from the "config"
 * preferences into AppConfig.logined, posts a request for the user's home summary, and fills in
 * the name and avatar. showMinedData renders the summary and falls back to zero values and hidden
 * badges when the data is null, cannot be parsed, or the request fails. Most clicks go through the
 * single onClick, which sends logged-out users to login and otherwise maps the view id to an
 * activity. The store and about-us views have their own listeners, which skip that login check.
 */
package com.dorrorio.swd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.MyApplication;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.AboutUsActivity;
import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.PuresActivity;
import com.dorrorio.swd.activity.home.AttentionActivity;
import com.dorrorio.swd.activity.mine.BrowsingHistory;
import com.dorrorio.swd.activity.mine.MyOrdersNew;
import com.dorrorio.swd.activity.mywallet.CardRecharge;
import com.dorrorio.swd.activity.mywallet.MyWalletActivity;
import com.dorrorio.swd.activity.mywallet.WoCoinsActivity;
import com.dorrorio.swd.activity.userinfo.UserInfoMainActivity;
import com.dorrorio.swd.bean.MineData;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.CircleImageView;

import org.json.JSONObject;

public class MineFragment extends Fragment implements OnClickListener {
	/** 头部按钮控制区域 */
	/** 标题 */
	private TextView mContentTitle;
	/** 底部按钮 */
	/** 我的订单 */
	private RelativeLayout myOrdersRl;
	/** 我的钱包 */
	private RelativeLayout myWalletRl;
	/** 分享 */
	private RelativeLayout mShareRl;
	/** 关于我们 */
	private RelativeLayout mAboutUsRl;
	private RelativeLayout userinfo;
	private TextView username;
	private CircleImageView userHeadIcon;
	private UserUtils userUtils;
	private BitmapUtils utils;
	/**
	 * The four order-status entries all open MyOrdersNew; three of them pass a tab position, and
	 * the after-sale entry passes none.
	 */
	private LinearLayout obligation,// 待付款
			not_receive,// 待收货
			not_evaluate,// 待评论
			repair;// 售后
	private RelativeLayout title_mine;// 上部背景区域
	private RelativeLayout vip_action;// vip领取区域
	private LinearLayout moneyLl;// 钱包
	private LinearLayout oneCard;// 一卡通

	private LinearLayout coupons;// 优惠券
	private LinearLayout coin;// 沃币
	private LinearLayout concernedGoods;// 关注的商品
	private LinearLayout concernedStore;// 关注的店铺
	private LinearLayout browsingHistory;// 浏览历史

	/**
	 * obligationNumber and notReceiveNumber are count badges that are visible only when their
	 * count is above zero.
	 */
	private TextView obligationNumber, notReceiveNumber, accountMoney, coupon, woCoin;
	
	private boolean logined = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mine, container, false);
		System.out.println("MineFragment-----------");
		// The BitmapUtils must exist before initView runs, because initView loads the background
		// through it; its disk cache sits in a directory named "cache".
		utils = new BitmapUtils(getActivity(), AppConfig.getDiskCacheDir(getActivity(), "cache"));
		// initView must run before initData, since initData calls setters on the fields that
		// initView assigns; swapping them would hit null references.
		initView(view);// 初始视化界面
		initData();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {
		/** titile */
		mContentTitle = (TextView) view.findViewById(R.id.common_title_content);
		myOrdersRl = (RelativeLayout) view.findViewById(R.id.my_orders);
		myWalletRl = (RelativeLayout) view.findViewById(R.id.my_wallet);
		mShareRl = (RelativeLayout) view.findViewById(R.id.share);
		mAboutUsRl = (RelativeLayout) view.findViewById(R.id.about_us);
		userinfo = (RelativeLayout) view.findViewById(R.id.userinfo);
		username = (TextView) view.findViewById(R.id.username);
		userHeadIcon = (CircleImageView) view.findViewById(R.id.user_head_icon);// 头像
		obligation = (LinearLayout) view.findViewById(R.id.obligation);
		not_receive = (LinearLayout) view.findViewById(R.id.not_receive);
		not_evaluate = (LinearLayout) view.findViewById(R.id.not_evaluate);
		repair = (LinearLayout) view.findViewById(R.id.repair);
		/** 修改背景图 */
		title_mine = (RelativeLayout) view.findViewById(R.id.title_mine);// 背景图片
		vip_action = (RelativeLayout) view.findViewById(R.id.vip_action);
		coupons = (LinearLayout) view.findViewById(R.id.coupons_ll);
		coin = (LinearLayout) view.findViewById(R.id.coin_ll);
		moneyLl = (LinearLayout) view.findViewById(R.id.money_ll);
		concernedGoods = (LinearLayout) view.findViewById(R.id.concerned_goods);
		concernedStore = (LinearLayout) view.findViewById(R.id.concerned_stores);
		browsingHistory = (LinearLayout) view.findViewById(R.id.goods_browsing_history);
		oneCard = (LinearLayout) view.findViewById(R.id.one_card);

		/** 待付款、待收货的数量 */
		obligationNumber = (TextView) view.findViewById(R.id.obligation_number);
		notReceiveNumber = (TextView) view.findViewById(R.id.not_receive_number);
		/** 余额 */
		accountMoney = (TextView) view.findViewById(R.id.account_money);
		/** 优惠券的数目 */
		coupon = (TextView) view.findViewById(R.id.coupon);
		// 沃币的数目
		woCoin = (TextView) view.findViewById(R.id.wo_coin);
		// The header background is loaded through BitmapUtils from a path under assets rather than
		// from a drawable resource.
		utils.display(view.findViewById(R.id.mine_bg), "assets/mine_title_bg.png");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mContentTitle.setText(R.string.personal_center);
		userinfo.setOnClickListener(this);
		myOrdersRl.setOnClickListener(this);
		obligation.setOnClickListener(this);
		not_receive.setOnClickListener(this);
		not_evaluate.setOnClickListener(this);
		repair.setOnClickListener(this);
		myWalletRl.setOnClickListener(this);
		mShareRl.setOnClickListener(this);
		
		coupons.setOnClickListener(this);
		coin.setOnClickListener(this);
		vip_action.setOnClickListener(this);
		moneyLl.setOnClickListener(this);
		oneCard.setOnClickListener(this);
		// This listener replaces the fragment's onClick for this view, so the toast appears even
		// when the user is logged out.
		concernedStore.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
			}
		});
		concernedGoods.setOnClickListener(this);
		browsingHistory.setOnClickListener(this);

		// The about page opens directly, with no login check, because this view does not go
		// through onClick.
		mAboutUsRl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutUsActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 添加用户信息
	 */
	private void addUserInfo() {
		// When logged out, the user sees a placeholder name and the default icon.
		// showMinedData(null) also resets the counters, so figures from an earlier logged-in
		// session are not left on screen.
		if(!AppConfig.logined){
			username.setText("请登录");
			userHeadIcon.setImageResource(R.mipmap.default_user_icon);
			showMinedData(null);
		}else{
			userUtils = new UserUtils(getActivity());
			username.setText(userUtils.getUserName());
			// Both defaults are set on the shared BitmapUtils before display, so the default icon
			// shows while the avatar loads and if it fails. These settings stay on utils for any
			// later display call.
			utils.configDefaultLoadFailedImage(R.mipmap.default_user_icon);
			utils.configDefaultLoadingImage(R.mipmap.default_user_icon);
			utils.display(userHeadIcon, userUtils.getPortrait());
		}
	}

	@Override
	public void onResume() {
		// The flag is re-read on each resume, so a login finished in another activity shows up
		// when the user returns; a missing key counts as logged out.
		AppConfig.logined = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("logined", false);
		// The request is asynchronous, so addUserInfo runs before the response arrives. When
		// logged out, the values are zeroed at once, and the callback sets them again later from
		// the response, or from null.
		getMineData();
		addUserInfo();
		super.onResume();
	}

	private void getMineData() {
		RequestParams params = new RequestParams();
		// MHttpUtils.getDefaultParams fills in the request's common parameters from the
		// SignSharedPreferences store.
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(getActivity()));
		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		// Sharing the application-wide cookie store sends the session cookies along with this
		// request.
		httpUtils.configCookieStore(MyApplication.mCookieStore);
		params.addBodyParameter("pageSize", "100000");
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "app/user/getHomeMessage.do", params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// The body must be a JSON object whose "data" string GsonTools maps to
					// MineData. Malformed JSON or a missing "data" key throws, and the catch block
					// then shows the empty state.
					showMinedData(GsonTools.getClass(json.getString("data"), MineData.class));
				} catch (Exception e) {
					e.printStackTrace();
					showMinedData(null);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				showMinedData(null);
			}
		});
	}
	
	/**
	 * With data, the balance and coin count are written and each badge is shown only for a
	 * positive count: nopayOrder 3 shows "3", while 0 hides the badge. With null, both badges are
	 * hidden, the balance shows "0.0" and the coins show "0".
	 */
	private void showMinedData(MineData data){
		if(data!=null){
			accountMoney.setText(data.getMoney().toString());
			woCoin.setText(String.valueOf(data.getIntegralNum()));
			if (data.getNopayOrder() > 0) {
				obligationNumber.setText(String.valueOf(data.getNopayOrder()));
				obligationNumber.setVisibility(View.VISIBLE);
			}else{
				obligationNumber.setVisibility(View.GONE);
			}
			if (data.getWaitOrder() > 0) {
				notReceiveNumber.setText(String.valueOf(data.getWaitOrder()));
				notReceiveNumber.setVisibility(View.VISIBLE);
			}else{
				notReceiveNumber.setVisibility(View.GONE);
			}
		}else{
			notReceiveNumber.setVisibility(View.GONE);
			obligationNumber.setVisibility(View.GONE);
			accountMoney.setText(String.valueOf(0.0));
			woCoin.setText(String.valueOf(0));
		}
	}

	@Override
	public void onClick(View v) {
		// When logged out, every view routed here opens LoginActivity with request code 7,
		// whatever was tapped.
		if(!AppConfig.logined){
			startActivityForResult(new Intent(getActivity(),LoginActivity.class), 7);
		}else{
			switch (v.getId()) {
			case R.id.userinfo:
				openActivity(UserInfoMainActivity.class);
				break;
			case R.id.concerned_goods: // 我的关注
				openActivity(AttentionActivity.class);
				break;
			case R.id.goods_browsing_history:// 浏览记录

				openActivity(BrowsingHistory.class);
				break;
			case R.id.my_orders:// 我的订单列表
			// my_orders and repair fall through to the same call, so both open the order list with
			// no position extra.
			case R.id.repair:
				openActivity(MyOrdersNew.class);
				break;
			case R.id.obligation:// 待付款
				// The "order_position" extra selects the tab: 1 for awaiting payment, 2 for
				// awaiting receipt, 3 for awaiting review.
				openActivity(MyOrdersNew.class, 1);
				break;
			case R.id.not_receive:// 待收货
				openActivity(MyOrdersNew.class, 2);
				break;
			case R.id.not_evaluate:// 待评论
				openActivity(MyOrdersNew.class, 3);
				break;
			// my_wallet and money_ll both open the wallet screen through separate cases.
			case R.id.my_wallet:// 我的钱包
				openActivity(MyWalletActivity.class);
				break;
			case R.id.money_ll:// 钱包
				openActivity(MyWalletActivity.class);
				break;
			case R.id.coin_ll:// 沃币
				openActivity(WoCoinsActivity.class);
				break;
			case R.id.one_card:// 一卡通充值
				openActivity(CardRecharge.class);
				break;
			case R.id.vip_action:
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
				break;

			case R.id.share:// 分享
				openActivity(PuresActivity.class);
				break;
			// Any wired id without a case, such as coupons_ll, ends here and shows the coming-soon
			// toast.
			default:
				Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
				break;
			}
		}
		
	}

	private void openActivity(Class<?> toActivity) {
		Intent intent = new Intent(getActivity(), toActivity);
		startActivity(intent);
	}

	/**
	 * Same as the single-argument overload, but it also puts the position into the
	 * "order_position" extra for the target activity to read.
	 */
	private void openActivity(Class<?> toActivity, int position) {
		Intent intent = new Intent(getActivity(), toActivity);
		intent.putExtra("order_position", position);
		startActivity(intent);
	}

}
