/*
 * Popup form of the attribute and quantity picker. The constructor inflates the picker layout,
 * wires the plus, minus and confirm buttons, and shows the image, price and prompt. It then builds
 * one grid row per attribute and sets the window's content and size. The quantity sits in a plain
 * TextView that only the buttons change, so no text watcher runs. On confirm, the amount and
 * chosen options go to the caller's Handler in a Message, and the popup closes.
 */
package com.dorrorio.swd.activity.goods;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

public class SelectStylePopupWindow extends PopupWindow {
	/**
	 * add and sub only need to differ; changeNumber compares against them to pick a direction.
	 */
	private int add = 0X111;
	private int sub = 0X123;
	private TextView monetTextView;
	private TextView selectTipTextView;
	private LinearLayout styleLL;
	private TextView goodsNumber;
	private ImageView goodsImg;
	private Button btnAdd;
	private Button btnSub;
	private GoodsDetail goodsDetail;
	private int selectAmount = 1;
	private BitmapUtils utils;
	private StyleAdapter[] adapters;
	private int[] selectPosition;
	private Button positive;
	/**
	 * Receives the result in mFinish, so the caller must pass a non-null Handler.
	 */
	private Handler mHandler;
	private Context context;
	private List<Constant> selectConstant;
	/**
	 * goodsDetail must be non-null with at least one picture. amount is shown unclamped: a start
	 * of 150 sits above the plus button's limit of 100 and can only be lowered.
	 */
	public SelectStylePopupWindow(Context context, Handler handler,
			GoodsDetail goodsDetail, int amount) {
		super(context);
		this.mHandler = handler;
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.select_goods_style, null);
		goodsImg = (ImageView) view.findViewById(R.id.goods_img);
		monetTextView = (TextView) view.findViewById(R.id.goods_money);
		selectTipTextView = (TextView) view.findViewById(R.id.select_tip);
		styleLL = (LinearLayout) view.findViewById(R.id.style_ll);
		goodsNumber = (TextView) view.findViewById(R.id.goods_number);
		btnAdd = (Button) view.findViewById(R.id.btn_add);
		btnSub = (Button) view.findViewById(R.id.btn_sub);
		positive = (Button) view.findViewById(R.id.positive);
		selectAmount = amount;
		goodsNumber.setText(String.valueOf(amount));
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
		// Creates utils before the display call below uses it.
		initBitmapUtils();
		positive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mFinish();
			}
		});
		utils.display(goodsImg, goodsDetail.getPictures().get(0));
		monetTextView
				.setText(goodsDetail.getPrice() + "元");
		// Joins attribute names with "、" for the prompt; an empty list leaves it empty.
		List<Constant> commodityConstant = goodsDetail
				.getCommodityConstant();
		String sb = "";
			for (int i = 0; i < commodityConstant.size(); i++) {
				if (i != commodityConstant.size() - 1) {
					sb = sb + commodityConstant.get(i).getConstantName() + "、";
				} else {
					sb = sb + commodityConstant.get(i).getConstantName();
				}
			}
		goodsNumber.setText(String.valueOf(selectAmount));
		selectTipTextView.setText("请选择" + sb);
		// Fills styleLL and creates the selectConstant that mFinish sends.
		creareStyle(goodsDetail);
		// The content view is attached only after all rows are built. The window then takes full
		// width and wrapped height.
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置可获得焦点
		setFocusable(true);
		// Black with alpha 0xb0, so the background is partly transparent.
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	/**
	 * Puts the amount and the choices into the Message data under "amount" and "selectConstant",
	 * with what set to 0X1234. It posts the Message to mHandler and then dismisses the popup. The
	 * receiver should match that code and those keys.
	 */
	private void mFinish() {
		Bundle bundle = new Bundle();
		bundle.putInt("amount", selectAmount);
		bundle.putSerializable("selectConstant", (Serializable) selectConstant);
		Message msg = new Message();
		msg.what = 0X1234;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		this.dismiss();
	}

	private void initBitmapUtils() {
		utils = new BitmapUtils(context, AppConfig.getDiskCacheDir(context,
				"goods"));
		utils.configDefaultLoadFailedImage(R.mipmap.default_img);
		utils.configDefaultLoadingImage(R.mipmap.default_img);
	}

	/**
	 * Builds one labelled three-column grid per key, in map iteration order. Option 0 of each row
	 * starts out chosen, so each list needs at least one item.
	 */
	private void creareStyle(GoodsDetail goodsDetail) {
		Map<String, List<Constant>> mapConstant = goodsDetail.getConstant();
		adapters = new StyleAdapter[mapConstant.size()];
		selectPosition = new int[mapConstant.size()];
		selectConstant = new ArrayList<Constant>();
		int i = 0;
		Iterator<String> iterator = mapConstant.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_VERTICAL);
			linearLayout.setPadding(0, 10, 0, 10);
			TextView styleName = new TextView(context);
			styleName.setText(key + ":");
			styleName.setLayoutParams(new ViewGroup.LayoutParams(200,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			styleName.setTextColor(Color.BLACK);
			NoSlideGridView gridView = new NoSlideGridView(context);
			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(10);
			StyleAdapter adapter = new StyleAdapter(context, mapConstant.get(key));
			adapters[i] = adapter;
			selectPosition[i] = 0;
			gridView.setAdapter(adapter);
			// Each listener keeps its row index, so clicks change only that row.
			gridView.setOnItemClickListener(new myOnclicr(i));
			selectConstant.add(i, (Constant) adapter.getItem(0));
			linearLayout.addView(styleName);
			linearLayout.addView(gridView);
			styleLL.addView(linearLayout);
			i++;
		}
	}

	/**
	 * Click handler for one attribute row; pPositoin indexes adapters, selectPosition and
	 * selectConstant.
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
			// A repeat click on the chosen option is ignored. Otherwise the adapter, the stored
			// Constant and the position change together.
			if (selectPosition[pPositoin] != position) {
				adapters[pPositoin].setSelectPositon(position);
				adapters[pPositoin].notifyDataSetChanged();
				selectConstant.set(pPositoin, (Constant) adapters[pPositoin].getItem(position));
				selectPosition[pPositoin] = position;
			}
		}

	}

	private void changeNumber(int style) {

		// Plus stops at 100 and minus at 1. At 100, pressing plus leaves 100, and selectAmount is
		// still reassigned.
		int number = Integer.valueOf(goodsNumber.getText().toString());
		if (style == add && number < 100) {
			number++;
			goodsNumber.setText(String.valueOf(number));

		} else if (style == sub && number > 1) {
			number--;
			goodsNumber.setText(String.valueOf(number));
		}
		selectAmount = number;
	}

}
