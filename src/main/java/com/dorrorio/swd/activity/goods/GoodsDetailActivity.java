/*
 * Shows one product's detail screen and lets the user follow it, buy it now or add it to the cart.
 * On creation it takes the store from the "location" preferences, lets non-empty intent extras
 * override it, and requests the product detail, which fills the picture pager, prices, stock
 * label, HTML description and style label. Picking a style in SelectStyle (request 12) fetches the
 * variant for the sorted attribute ids, and picking a store (request 13) re-runs the first fetch.
 * The shared goodsDetail, payFlag and numFlag fields, plus AppConfig.logined refreshed in
 * onResume, decide whether the three actions proceed. Each request keeps its MHttpUtils handle so
 * onDestroy can recycle it.
 */
package com.dorrorio.swd.activity.goods;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.location.ManualLocationActivity;
import com.dorrorio.swd.adapter.GoodsPicAdapter;
import com.dorrorio.swd.bean.Constant;
import com.dorrorio.swd.bean.GoodsDetail;
import com.dorrorio.swd.bean.OrderInfo;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.BeanCopy;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.HackyViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Also acts as the picture pager's page listener, so page changes update the "current/total"
 * counter.
 */
public class GoodsDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Intent extra key read as an int with default -1; the value is sent as genusId or categoryId
	 * depending on the "path" extra.
	 */
	public static final String GOODS_ID = "goods_id";

	/**
	 * Prefix wrapped around the server's HTML description; its script makes paragraphs, tables and
	 * images full width and centres paragraph text, which only runs because JavaScript is enabled
	 * on the WebView.
	 */
	private final String HEAD = "<!Doctype html><html xmlns=http://www.w3.org/1999/xhtml><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/><style type=\"text/css\">*{margin:0;padding:0;}</style><script src=\"https://code.jquery.com/jquery-1.8.2.min.js\"></script><script type=\"text/javascript\">$(function(){$(\"p\").css(\"width\",\"100%\").css(\"text-align\",\"center\");$(\"table\").css(\"width\",\"100%\");$(\"img\").css(\"width\",\"100%\");});</script></head><body>";
	private final String END = "</body></html>";
	/**
	 * Placeholder paragraph shown when the server's description is empty according to
	 * StringUtils.idEmpty.
	 */
	private final String DEFAULT_CONTENT = "<p style=\"color:#f0983d;\">小编还没有添加商品详情哦</p>";
	private final String TAG = GoodsDetailActivity.class.getSimpleName();
	/**
	 * Relative endpoint for the categoryId lookup; the genusId lookup uses a different path chosen
	 * in getGoodsDetail.
	 */
	private final String DETAIL_URL = "Dorrorio/commoditySecond/getCommodityInfoByCategoryId.do";
	private final String ADDCART_URL = "Dorrorio/commodity/saveCommomdityToTrolley.do";
	/**
	 * Opened on the "location" file; attention() also reads storeNo straight from here, not from
	 * the storeNo field.
	 */
	private SharedPreferences sp;

	// 网络请求进度框
	private ProgressDialog dialog;

	private ImageView mTitleBack;
	private TextView mTitleContent;// 标题
	private TextView mGoodsName;// 商品名称
	private TextView mGoodsMoney;// 商品价格
	private TextView mGoodsOld;// 商品原价
	private HackyViewPager goodsImagesVP;// 商品图片
	private TextView imgNumberTip;// 图片数量标识
	private WebView webView;// 详细商品
	private TextView storeName;// 门店名称
	private TextView stock;// 库存状态--有货或无货
	private ImageView mAttention;// 关注标识
	private TextView selectStyle;// 选择款式
	private TextView[] texts;
	private LinearLayout netErrTip;
	private TextView addCartTip;// 添加购物车提示

	private String storeNameStr;
	private String storeNo;// 门店代码
	private int goods_id;// 商品ID
	/**
	 * Starts at 1, is passed to SelectStyle, is replaced by its result, and is sent as the
	 * quantity for the cart and the order.
	 */
	private int amount = 1;// 购买数量
	/**
	 * Read from the "path" extra with default -1; the value 1534 switches getGoodsDetail to the
	 * genusId query and endpoint.
	 */
	private int tyte = 0;// 入口

	private RelativeLayout loadingBackground;
	private AnimationDrawable animationDrawable;
	private ImageView loadImg;
	private GoodsDetail goodsDetail;
	private RelativeLayout goodsImgRe;// 商品图片容器
	/**
	 * Set only from a SelectStyle result, so showNew runs only after request 12 has filled it.
	 */
	private List<Constant> constants;// 当前选择的属性值
	private MHttpUtils goodsDetailHttpUtils, addCartHttpUtils,
			attentioHttpUtils, newGoodsDetailHttpUtils;

	private int curSelectPosition;// 当前轮播的位置

	// 商品图片适配器
	private GoodsPicAdapter picAdapter;

	/**
	 * Becomes true only after the first detail response parses with code 0; attention(),
	 * purchaseImmediately() and addCart() do nothing useful until then.
	 */
	private boolean payFlag = false;// 是否加载完成，状态
	/**
	 * Recomputed from the stock amount on each detail or variant response; false blocks buying and
	 * adding to the cart.
	 */
	private boolean numFlag = false;// 是否有货

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail);
		sp = getSharedPreferences("location", MODE_PRIVATE);
		storeNameStr = sp.getString("storeName", "");
		storeNo = sp.getString("storeNo", "");
		goods_id = getIntent().getIntExtra(GOODS_ID, -1);
		tyte = getIntent().getIntExtra("path", -1);
		String storeNoNew = getIntent().getStringExtra("storeNo");
		String storeNameNew = getIntent().getStringExtra("storeName");
		// Extras replace the saved store only when non-empty, so a caller can pin a store without
		// changing the saved location.
		if (!StringUtils.idEmpty(storeNoNew)) {
			storeNo = storeNoNew;
		}
		if (!StringUtils.idEmpty(storeNameNew)) {
			storeNameStr = storeNameNew;
		}
		// initView must run before initData, which uses the views it looks up.
		initView();
		initData();
	}

	// 初始化控件
	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		mGoodsName = (TextView) findViewById(R.id.tv_goods_name);
		mGoodsMoney = (TextView) findViewById(R.id.goods_money);
		mGoodsOld = (TextView) findViewById(R.id.goods_money_old);
		goodsImagesVP = (HackyViewPager) findViewById(R.id.iv_uniform_images);
		imgNumberTip = (TextView) findViewById(R.id.img_num_tip);
		storeName = (TextView) findViewById(R.id.goods_store_name);
		stock = (TextView) findViewById(R.id.goods_stock);
		mAttention = (ImageView) findViewById(R.id.gd_attention);
		selectStyle = (TextView) findViewById(R.id.goods_style);
		addCartTip = (TextView) findViewById(R.id.add_cart_tip);
		loadingBackground = (RelativeLayout) findViewById(R.id.loading_rl);
		loadImg = (ImageView) findViewById(R.id.loading_img);
		netErrTip = (LinearLayout) findViewById(R.id.net_err_tip);

		webView = (WebView) findViewById(R.id.goods_detail_webview);
		// Needed for the jQuery width script in HEAD.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setDisplayZoomControls(false);
		// Returning true keeps link taps inside the description from navigating, so the WebView
		// keeps showing the product text.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		goodsImgRe = (RelativeLayout) findViewById(R.id.goodsImgRe);
	}

	// 初始化数据
	private void initData() {
		// The loading image's drawable is assumed to be an AnimationDrawable; it runs until the
		// first detail request finishes.
		animationDrawable = (AnimationDrawable) loadImg.getDrawable();
		animationDrawable.start();

		// Sets the picture container's height to the screen width, giving a square area; on a 1080
		// px wide screen it becomes 1080 px high.
		Point point = getScreenPoint();
		ViewGroup.LayoutParams layoutParams = goodsImgRe.getLayoutParams();
		layoutParams.height = point.x;
		goodsImgRe.setLayoutParams(layoutParams);

		// The counter stays hidden until pictures arrive.
		imgNumberTip.setVisibility(View.GONE);
		// 标题栏返回按钮点击事件
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText(R.string.goods_detail);
		// 图片滚动
		goodsImagesVP.addOnPageChangeListener(this);
		mGoodsOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线样式
		getGoodsDetail();
		storeName.setText(storeNameStr);
		storeName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GoodsDetailActivity.this,
						ManualLocationActivity.class);
				// Type 11 is passed to the store picker; its result comes back as request 13 in
				// onActivityResult.
				intent.putExtra("type", 11);
				startActivityForResult(intent, 13);
			}
		});
		mAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attention();
			}
		});
		selectStyle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectStyle();
			}
		});
	}

	/**
	 * Display.getSize needs API 13, hence the lint suppression.
	 */
	@SuppressLint("NewApi")
	private Point getScreenPoint() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize(outSize);
		return outSize;
	}

	// 选择款式
	private void showSelectStyle() {
		// Sends the current detail and quantity; the chosen attributes and amount come back as
		// request 12.
		Intent intent = new Intent(GoodsDetailActivity.this, SelectStyle.class);
		intent.putExtra("goodsDetail", goodsDetail);
		intent.putExtra("amount", amount);
		startActivityForResult(intent, 12);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 12 takes the new amount (default 1) and the selected attribute list, then
		// fetches the matching variant.
		if (requestCode == 12 && resultCode == RESULT_OK && data != null) {// 传递查询条件返回
			Bundle bundle = data.getExtras();
			amount = bundle.getInt("amount", 1);
			constants = (List<Constant>) bundle.getSerializable("selectConstant");
			showNew();
		}
		if (requestCode == 13 && resultCode == RESULT_OK && data != null) {// 传递查询条件返回
			// The picker returns {storeNo, storeName}; the full detail is then reloaded for that
			// store.
			String[] resultStoreInfo = data.getStringArrayExtra("resultStoreInfo");
			storeNameStr = resultStoreInfo[1];
			storeNo = resultStoreInfo[0];
			storeName.setText(storeNameStr);
			getGoodsDetail();
		}
	}

	/**
	 * 判断商品信息是否更新
	 */
	private void showNew() {
		//********按ID升序排序*********
		StringBuffer sb = new StringBuffer();
		// Collects the selected attribute ids and sorts them so that the same selection always
		// yields the same key, e.g. ids 7, 3, 12 become "3,7,12"; an empty list yields "".
		int[] cts = new int[constants.size()];
		for(int i = 0; i < constants.size(); i++){
			cts[i] = constants.get(i).getId();
		}
		Arrays.sort(cts);
		for (int i = 0; i < cts.length; i++) {
			if (i != cts.length - 1) {
				sb.append(cts[i]).append(",");
			} else {
				sb.append(cts[i]);
			}
		}

		RequestParams params = new RequestParams();
		// The genusId comes from the detail currently on screen.
		params.addBodyParameter("genusId", (goodsDetail
				.getCommodityInfoPo().getGenusId()));
		params.addBodyParameter("storeNo", storeNo);
		params.addBodyParameter("commodityStyle", sb.toString());

		newGoodsDetailHttpUtils = MHttpUtils.obtain(GoodsDetailActivity.this, "Dorrorio/commoditySecond/secondGetcommodity.do",
				params, new MHttpUtils.MHttpCallBack() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if (json.getInt("code") == 0) {
								GoodsDetail newGoodsDetail = GsonTools.getClass(json.getString("data"), GoodsDetail.class);

								// The style label is rebuilt from the selected values, each
								// followed by a space, e.g. "Red L ".
								String style = "";
								for (int i = 0; i < constants.size(); i++) {
									style += constants.get(i).getConstantValue() + " ";
								}
								selectStyle.setText(style);
								// Only a non-null parsed variant replaces goodsDetail and the
								// pictures, stock and prices; the style label is updated either
								// way.
								if (newGoodsDetail != null) {
									goodsDetail = newGoodsDetail;
									picAdapter = new GoodsPicAdapter(GoodsDetailActivity.this, goodsDetail.getPictures());
									goodsImagesVP.setAdapter(picAdapter);
									// The counter restarts at "1/n", where n is the new picture
									// count.
									imgNumberTip.setText("1/" + goodsDetail.getPictures().size());
									imgNumberTip.setVisibility(View.VISIBLE);

									// The stock amount is parsed as a double: above 0 means in
									// stock, 0 or less means out of stock, and text that does not
									// parse throws and lands in the catch below.
									if (Double.valueOf(goodsDetail.getAmout()) > 0) {
										stock.setText("有货");
										numFlag = true;
									} else {
										stock.setText("无货");
										numFlag = false;
									}
									// The struck-through old-price view shows realPrice, and the
									// main price view shows price.
									mGoodsOld.setText(goodsDetail.getRealPrice()+"元");
									mGoodsMoney.setText(goodsDetail.getPrice()+" 元");
								}
							} else {
								showToastShort(json.getString("message"));
							}
						} catch (Exception e) {
							// Parse errors are only logged, and onFailure is empty, so a failed
							// variant request leaves the screen unchanged.
							e.printStackTrace();
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
		newGoodsDetailHttpUtils.send();

	}

	/**
	 * Toggles the follow state for the current product: logged-out users are sent to
	 * LoginActivity, and logged-in users get a wait message until the first detail load has
	 * succeeded.
	 */
	private void attention() {
		if (!AppConfig.logined) {
			startActivity(new Intent(GoodsDetailActivity.this,
					LoginActivity.class));
		} else {
			// 当数据加载完成后，才能进行后续操作
			if (!payFlag) {
				MyDialog.Builder builder = new MyDialog.Builder(
						GoodsDetailActivity.this);
				builder.setMessage("请稍后操作");
				builder.setPositiveButton("确定", null);
				builder.show();
			} else {
				if (dialog == null) {
					dialog = ProgressDialog.show(GoodsDetailActivity.this, "",
							getString(R.string.loading), true);
				}
				RequestParams params = new RequestParams();
				// Adds the signed default parameters before the product and store fields.
				params = MHttpUtils.getDefaultParams(params,
						new SignSharedPreferences(this));
				params.addBodyParameter("genusId", (goodsDetail
						.getCommodityInfoPo().getGenusId()));
				params.addBodyParameter("storeNo",
						sp.getString("storeNo", ""));
				attentioHttpUtils = MHttpUtils.obtain(
						this,
						"Dorrorio/collection/addOrDeleteCollection.do",
						params, new MHttpUtils.MHttpCallBack() {
							@Override
							public void onSuccess(String result) {
								if (dialog != null) {
									dialog.dismiss();
								}
								try {
									JSONObject json = new JSONObject(result);
									if (json.getInt("code") == 0) {
										showToastShort(json
												.getString("message"));
										// A data value of 0 shows the followed icon and anything
										// else the unfollowed one, the same rule showDetail
										// applies to getCollection().
										if (json.getInt("data") == 0) {
											mAttention
													.setImageResource(R.mipmap.att_on);
										} else {
											mAttention
													.setImageResource(R.mipmap.attention);
										}
									} else {
										showToastShort(json
												.getString("message"));
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToastShort("解析异常");
								}
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								if (dialog != null) {
									dialog.dismiss();
								}
								showToastShort(R.string.network_exception);
							}
						});
				attentioHttpUtils.send();

			}
		}
	}

	/**
	 * Fades the cart tip in over 1.5 s and then chains addCartTipAnimHind, which fades it out over
	 * 1.5 s, about 3 s in all.
	 */
	private void addCartTipAnimShow() {
		Animation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(1500);
		addCartTip.startAnimation(alpha);
		// Made visible right after the fade-in starts so the animation can be seen.
		addCartTip.setVisibility(View.VISIBLE);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				addCartTipAnimHind();
			}
		});
	}

	private void addCartTipAnimHind() {
		Animation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(1500);
		addCartTip.startAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden only when the fade-out ends, so the tip does not pop back after the
				// animation.
				addCartTip.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Used by initData, reloadLoading and the store change; each call overwrites
	 * goodsDetailHttpUtils with a new request.
	 */
	private void getGoodsDetail() {
		// 获取商品详情
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params,
				new SignSharedPreferences(this));
		params.addBodyParameter("storeNo", storeNo);
		String url;
		// With tyte 1534 the id goes out as genusId to firstGetCommodity.do, otherwise as
		// categoryId to DETAIL_URL; a missing id is sent as "-1".
		if (tyte == 1534) {
			params.addQueryStringParameter("genusId", "" + goods_id);
			url = "Dorrorio/commoditySecond/firstGetCommodity.do";
		} else {
			params.addQueryStringParameter("categoryId", "" + goods_id);
			url = DETAIL_URL;
		}
		goodsDetailHttpUtils = MHttpUtils.obtain(GoodsDetailActivity.this, url, params, new MHttpUtils.MHttpCallBack() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						goodsDetail = GsonTools.getClass(json.getString("data"), GoodsDetail.class);
						// payFlag is set after showDetail, so an exception while filling the views
						// leaves it false through the catch below.
						showDetail(goodsDetail);
						payFlag = true;
					} else {
						// A non-zero code shows the server message in a dialog whose confirm
						// button closes the screen.
						MyDialog.Builder builder = new MyDialog.Builder(GoodsDetailActivity.this);
						builder.setTitle(json.getString("message"));
						builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.show();
						payFlag = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					payFlag = false;
				} finally {
					// Runs for code 0, non-zero codes and parse errors alike, so the loading
					// overlay never stays up after a response.
					loadingBackground.setVisibility(View.GONE);
					animationDrawable.stop();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// On network failure the overlay stays, the spinner is hidden and the error tip
				// appears; reloadLoading reverses exactly these steps.
				payFlag = false;
				netErrTip.setVisibility(View.VISIBLE);
				animationDrawable.stop();
				loadImg.setVisibility(View.GONE);
			}
		});
		goodsDetailHttpUtils.send();

	}

	// 重新加载详情
	public void reloadLoading(View view) {
		animationDrawable.start();
		netErrTip.setVisibility(View.GONE);
		loadImg.setVisibility(View.VISIBLE);
		getGoodsDetail();
	}

	// 前往购物车
	public void goCart(View v) {
		startActivity(new Intent(GoodsDetailActivity.this, SecondCartActivity.class));
	}

	/*
	 * 显示商品详情
	 */
	private void showDetail(GoodsDetail detail) {
		if (detail != null) {
			String commodityDetailed = detail.getCommodityInfoPo()
					.getCommodityDetailed();
			StringBuffer sb = new StringBuffer();
			sb.append(HEAD);
			if (StringUtils.idEmpty(commodityDetailed)) {
				sb.append(DEFAULT_CONTENT);
			} else {
				sb.append(commodityDetailed);
			}
			sb.append(END);
			webView.loadDataWithBaseURL(null, sb.toString(), "text/html", "UTF-8", null);
			// 商品图片
			picAdapter = new GoodsPicAdapter(GoodsDetailActivity.this,
					detail.getPictures());
			goodsImagesVP.setAdapter(picAdapter);
			imgNumberTip.setText("1/" + detail.getPictures().size());
			// Same stock rule as in showNew: a parsed amount above 0 means in stock.
			if (Double.valueOf(detail.getAmout()) > 0) {
				stock.setText("有货");
				numFlag = true;
			} else {
				stock.setText("无货");
				numFlag = false;
			}
			imgNumberTip.setVisibility(View.VISIBLE);
			mGoodsName.setText(detail.getCommodityInfoPo()
					.getCommodityIntroduce());
			mGoodsOld.setText(detail.getRealPrice()+"元");
			mGoodsMoney.setText(detail.getPrice() + " 元");
			// The style label initially lists the product's default attribute values, each
			// followed by a space.
			List<Constant> commodityConstant = detail
					.getCommodityConstant();
			String style = "";
			for (int i = 0; i < commodityConstant.size(); i++) {
				style += commodityConstant.get(i).getConstantValue() + " ";
			}
			selectStyle.setText(style);
			// A collection value of 0 shows the followed icon; otherwise the icon is left as the
			// layout set it.
			if (detail.getCollection() == 0) {
				mAttention.setImageResource(R.mipmap.att_on);
			}

		}
	}

	// 立即购买
	public void purchaseImmediately(View view) {
		if (!AppConfig.logined) {
			startActivity(new Intent(GoodsDetailActivity.this,
					LoginActivity.class));
		} else {
			if (!numFlag) {
				MyDialog.Builder builder = new MyDialog.Builder(
						GoodsDetailActivity.this);
				builder.setMessage("无货不能进行该操作");
				builder.setPositiveButton("确定", null);
				builder.show();

				return;
			}
			if(payFlag){
				List<OrderInfo> orderInfos = new ArrayList<>();
				OrderInfo orderInfo = new OrderInfo();
				UserUtils userUtils = new UserUtils(GoodsDetailActivity.this);
				orderInfo.setUserId(userUtils.getUserId());
				orderInfo.setPayment(1);
				orderInfo.setStoreNo(storeNo);
				orderInfo.setInvoiceType(1);
				orderInfo.setAmont(amount);
				orderInfo.setStoreName(storeNameStr);
				// goodsToOrder fills the product fields, and its returned object replaces
				// orderInfo.
				orderInfo =	BeanCopy.goodsToOrder(goodsDetail,orderInfo);
				orderInfos.add(orderInfo);
				Intent intent = new Intent(GoodsDetailActivity.this,
						ConfirmOrdersNewActivity.class);
				// The cast selects the putExtra overload for Serializable values, which ArrayList
				// satisfies.
				intent.putExtra("orderinfo", (Serializable) orderInfos);
				startActivity(intent);
			}
		}
	}

	// 加入购物车
	public void addCart(View view) {
		if (!AppConfig.logined) {
			startActivity(new Intent(GoodsDetailActivity.this,
					LoginActivity.class));
		} else {
			if (!numFlag) {
				MyDialog.Builder builder = new MyDialog.Builder(
						GoodsDetailActivity.this);
				builder.setMessage("无货不能进行该操作");
				builder.setPositiveButton("确定", null);
				builder.show();

				return;
			}
			if (payFlag) {
				// A new progress dialog on each call; it is dismissed on success, on a parse
				// exception and on failure.
				dialog = ProgressDialog.show(GoodsDetailActivity.this, "",
						getString(R.string.loading), true);
				RequestParams params = new RequestParams();
				params = MHttpUtils.getDefaultParams(params,
						new SignSharedPreferences(this));
				UserUtils userUtils = new UserUtils(
						GoodsDetailActivity.this);
				params.addBodyParameter("userId", userUtils.getUserId());
				params.addBodyParameter("commodityNo",
						"" + goodsDetail.getCommodityInfoPo().getCommodityNo());
				params.addBodyParameter("storeNo", storeNo);
				// The quantity goes out under the key "amont".
				params.addBodyParameter("amont", "" + amount);
				addCartHttpUtils = MHttpUtils.obtain(
						GoodsDetailActivity.this,
						ADDCART_URL,
						params, new MHttpUtils.MHttpCallBack() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject json = new JSONObject(result);
									// Code 0 shows the message and plays the cart tip animation,
									// code 1 shows only the message, and any other code shows
									// nothing, but the dialog is still dismissed.
									switch (json.getInt("code")) {
									case 0:
										showToastShort(json
												.getString("message"));
										addCartTipAnimShow();
										break;
									case 1:
										showToastShort(json
												.getString("message"));
										break;
									}
									dialog.dismiss();
								} catch (Exception e) {
									dialog.dismiss();
								}
							}

							@Override
							public void onStart() {
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								showToastShort(R.string.network_exception);
								dialog.dismiss();
							}
						});
				addCartHttpUtils.send();

			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Page positions start at 0, so the second of five pictures shows "2/5".
		imgNumberTip.setText((position + 1) + "/"
				+ goodsDetail.getPictures().size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	protected void onResume() {
		// The login flag is re-read from the "config" preferences on each resume, so returning
		// from LoginActivity enables the actions without restarting this screen.
		AppConfig.logined = getSharedPreferences("config", MODE_PRIVATE)
				.getBoolean("logined", false);
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each request handle that was created is recycled and cleared.
		if (goodsDetailHttpUtils != null) {
			goodsDetailHttpUtils.recycle();
			goodsDetailHttpUtils = null;
		}
		if (addCartHttpUtils != null) {
			addCartHttpUtils.recycle();
			addCartHttpUtils = null;
		}
		if (attentioHttpUtils != null) {
			attentioHttpUtils.recycle();
			attentioHttpUtils = null;
		}
		if (newGoodsDetailHttpUtils != null) {
			newGoodsDetailHttpUtils.recycle();
			newGoodsDetailHttpUtils = null;
		}
	}

}
