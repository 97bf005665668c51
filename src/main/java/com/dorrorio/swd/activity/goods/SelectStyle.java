/*
 * Activity that lets the user pick one option for each goods attribute and a purchase quantity,
 * then hands both back to the caller. onCreate reads a GoodsDetail and a starting amount from the
 * Intent, then initView looks up the views. initData wires the buttons and a quantity watcher,
 * shows the image, price and prompt, and calls creareStyle to build one grid row per attribute.
 * The row choices live in the arrays adapters and selectPosition and the list selectConstant, all
 * indexed by row, and each row starts on its first option. The confirm button calls mFinish, which
 * returns the amount and choices with RESULT_OK.
 */
package com.dorrorio.swd.activity.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.adapter.StyleAdapter;
import com.dorrorio.swd.bean.Constant;
import com.dorrorio.swd.bean.GoodsDetail;
import com.dorrorio.swd.views.NoSlideGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 商品属性选项
 *
 */
public class SelectStyle extends Activity implements OnItemClickListener {
	/**
	 * add and sub are only compared with each other in changeNumber to pick a direction, so they
	 * only need to differ.
	 */
	private int add = 0X111;
	private int sub = 0X123;
	private TextView monetTextView;
	private TextView selectTipTextView;
	private LinearLayout styleLL;
	private EditText goodsNumber;
	private ImageView goodsImg;
	private Button btnAdd;
	private Button btnSub;
	private GoodsDetail goodsDetail;
	/**
	 * Current quantity, kept in step with the goodsNumber text by the watcher and changeNumber,
	 * and returned by mFinish.
	 */
	private int selectAmount = 1;
	private BitmapUtils utils;
	/**
	 * adapters, selectPosition and selectConstant are parallel: entry i belongs to the i-th
	 * attribute row built by creareStyle.
	 */
	private StyleAdapter[] adapters;
	private int[] selectPosition;
	private Button positive;
	/**
	 * Extra key under which the caller passes a Serializable GoodsDetail; initData needs it
	 * non-null with at least one picture.
	 */
	public static final String KEY_GOODS_DETAIL = "goodsDetail";
	private List<Constant> selectConstant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_goods_style);
		goodsDetail = (GoodsDetail) getIntent().getSerializableExtra(
				KEY_GOODS_DETAIL);
		// Falls back to 1 when the caller sends no "amount".
		selectAmount = getIntent().getIntExtra("amount", 1);
		// initView must come first, because initData attaches listeners to the views it finds.
		initView();
		initData();
	}

	private void initView() {
		goodsImg = (ImageView) findViewById(R.id.goods_img);
		monetTextView = (TextView) findViewById(R.id.goods_money);
		selectTipTextView = (TextView) findViewById(R.id.select_tip);
		styleLL = (LinearLayout) findViewById(R.id.style_ll);
		goodsNumber = (EditText) findViewById(R.id.goods_number);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnSub = (Button) findViewById(R.id.btn_sub);
		positive = (Button) findViewById(R.id.positive);
	}

	private void initData() {
		btnSub.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeNumber(sub);
			}
		});
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeNumber(add);
			}
		});
		// utils is created here, before the display call below uses it.
		initBitmapUtils();
		positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		utils.display(goodsImg, goodsDetail.getPictures().get(0));
		monetTextView.setText(goodsDetail.getPrice() + "元");
		goodsNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Setting the text inside this watcher runs it again, but the reset values "1" and
				// "50" go through without another change, so it stops there. Values of three or
				// more digits are over the cap and become 50 too.
				switch (s.length()) {
				case 0:
					// 为空
					goodsNumber.setText("1");
					selectAmount = 1;
					break;
				case 1:
					// 只有一个数字
					int temp = Integer.valueOf(s.toString());
					if (temp <= 0) {
						selectAmount = 1;
						goodsNumber.setText("1");
					} else {
						selectAmount = temp;
					}
					break;
				case 2:
					// 只有2个数字
					int temp1 = Integer.valueOf(s.toString());
					// For example, "73" becomes 50, while "07" parses to 7 and is kept.
					if (temp1 > 50) {
						selectAmount = 50;
						goodsNumber.setText("50");
					} else {
						selectAmount = temp1;
					}
					break;
				default:
					// 3位及以上数字，超过上限
					selectAmount = 50;
					goodsNumber.setText("50");
				}

			}
		});
		// Joins the attribute names with "、" for the prompt: names A, B, C give "A、B、C". An empty
		// list leaves sb empty.
		List<Constant> commodityConstant = goodsDetail.getCommodityConstant();
		String sb = "";
			for (int i = 0; i < commodityConstant.size(); i++) {
				if (i != commodityConstant.size() - 1) {
					sb = sb + commodityConstant.get(i).getConstantName() + "、";
				} else {
					sb = sb + commodityConstant.get(i).getConstantName();
				}
			}
		// This runs the watcher added above, so the starting amount is clamped: 120 from the
		// Intent shows as 50, and 0 shows as 1.
		goodsNumber.setText(String.valueOf(selectAmount));
		selectTipTextView.setText("请选择" + sb);
		// selectConstant is created in creareStyle, so this call must happen before mFinish can
		// send it.
		creareStyle();
	}

	/**
	 * Returns selectAmount and one chosen Constant per row, in row order. The Serializable cast
	 * works because creareStyle fills an ArrayList.
	 */
	private void mFinish() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("amount", selectAmount);
		bundle.putSerializable("selectConstant",
				(Serializable) selectConstant);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void initBitmapUtils() {
		// Caches images in the "goods" disk directory from AppConfig and shows default_img while
		// loading or after a failed load.
		utils = new BitmapUtils(this, AppConfig.getDiskCacheDir(
				SelectStyle.this, "goods"));
		utils.configDefaultLoadFailedImage(R.mipmap.default_img);
		utils.configDefaultLoadingImage(R.mipmap.default_img);
	}

	/**
	 * Goes through the keys in the map's iteration order. For each key it adds a row with a 200 px
	 * label and a three-column grid of that key's options, and records option 0 as chosen. Each
	 * key's list therefore needs at least one item.
	 */
	private void creareStyle() {
		Map<String, List<Constant>> mapConstant = goodsDetail.getConstant();
		adapters = new StyleAdapter[mapConstant.size()];
		selectPosition = new int[mapConstant.size()];
		selectConstant = new ArrayList<Constant>();
		int i = 0;
		Iterator<String> iterator = mapConstant.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setPadding(0, 10, 0, 10);
			TextView styleName = new TextView(this);
			styleName.setText(key + ":");
			styleName.setLayoutParams(new ViewGroup.LayoutParams(200,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			styleName.setTextColor(Color.BLACK);
			NoSlideGridView gridView = new NoSlideGridView(this);
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(10);
			StyleAdapter adapter = new StyleAdapter(this, mapConstant.get(key));
			adapters[i] = adapter;
			selectPosition[i] = 0;
			gridView.setAdapter(adapter);
			// The listener keeps row index i, so a click updates only that row's entries.
			gridView.setOnItemClickListener(new myOnclicr(i));
			selectConstant.add(i, (Constant) adapter.getItem(0));
			linearLayout.addView(styleName);
			linearLayout.addView(gridView);
			styleLL.addView(linearLayout);
			i++;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only logs the click.
		Log.i("cccc", "parent" + parent.toString() + "------view"
				+ view.toString() + "-----position" + position + "-----id" + id);
	}

	/**
	 * Click handler for one attribute row; pPositoin is that row's index into the parallel arrays.
	 */
	private class myOnclicr implements OnItemClickListener {
		private int pPositoin;

		public myOnclicr(int position) {
			pPositoin = position;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.i("cccc", "pP ->" + pPositoin + "-----position->" + position
					+ "-----id->" + id);
			// Clicking the option already chosen does nothing. Otherwise the adapter gets the new
			// position and redraws, and the stored Constant and position are updated together.
			if (selectPosition[pPositoin] != position) {
				adapters[pPositoin].setSelectPositon(position);
				adapters[pPositoin].notifyDataSetChanged();
				selectConstant.set(pPositoin,
						(Constant) adapters[pPositoin].getItem(position));
				selectPosition[pPositoin] = position;
			}
		}

	}

	private void changeNumber(int style) {

		// Reads the count back from the field rather than from selectAmount. Setting the text
		// re-runs the watcher, which also updates selectAmount.
		int number = Integer.valueOf(goodsNumber.getText().toString());
		// Add stops at 50, the watcher's cap, and subtract stops at 1. selectAmount is set even when
		// the number did not change.
		if (style == add && number < 50) {
			number++;
			goodsNumber.setText(String.valueOf(number));

		} else if (style == sub && number > 1) {
			number--;
			goodsNumber.setText(String.valueOf(number));
		}
		selectAmount = number;
	}

}
