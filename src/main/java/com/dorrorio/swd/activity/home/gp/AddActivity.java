/*
 * Collects a body height, a sex and an optional set of bust, hip and waist measurements into one
 * Uniform held by the activity, and shows a pager of the uniforms passed in the launching intent.
 * onCreate builds the image loader and reads that list, then runs initView before initData,
 * because the listeners and the adapter use the views that initView looks up. Sex is picked from a
 * drop-down popup that writes straight into the shared uniform, and submit later reads that value
 * along with the text fields. Toggling either checkbox changes what is shown and then posts an
 * empty message to mHandler, which scrolls the form to its bottom.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.adapter.UniformAdapter;
import com.dorrorio.swd.activity.home.gp.bean.Uniform;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.views.HackyViewPager;

import java.util.List;

public class AddActivity extends BaseActivity {

	private Activity context;

	private EditText bodyHeightEdit;
	/**
	 * 选择性别
	 */
	private TextView sexc;
	/**
	 * 胸围
	 */
	private EditText bustEdit;
	/**
	 * 臀围
	 */
	private EditText hiplineEdit;
	/**
	 * 腰围
	 */
	private EditText waistineEdit;

	private CheckBox roleCheckBox;

	private CheckBox consultRoleCheckBox;

	private ImageView role1 = null;
	private ImageView role2 = null;
	private LinearLayout consultRolell;
	private ScrollView scrollView;
	private View roleEditView;
	private Button submit;
	private BitmapUtils bitmapUtils;
	private List<Uniform> uniforms;
	private HackyViewPager hackyViewPager;

	/**
	 * Created once in initData and shared by the sex popup and submit. The popup sets sex to 1 or
	 * 2, and submit treats any value below 1 as not yet chosen.
	 */
	private Uniform uniform = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_uniform);
		context = this;
		bitmapUtils = new BitmapUtils(context,
				AppConfig.getDiskCacheDir(context, "schooluniform"));
		// getSerializableExtra returns null when the intent has no such extra. The list is passed
		// unchanged to UniformAdapter in initData.
		uniforms = (List<Uniform>) getIntent().getSerializableExtra("unforms");
		// Order matters: initData attaches listeners to, and sets the adapter on, the fields that
		// initView fills.
		initView();
		initData();
	}

	private void initView() {
		submit = (Button) findViewById(R.id.submit);
		consultRolell = (LinearLayout) findViewById(R.id.consult_role_ll);
		consultRoleCheckBox = (CheckBox) findViewById(R.id.consult_checkbox);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);
		roleEditView = findViewById(R.id.role_ll_edit);
		roleCheckBox = (CheckBox) findViewById(R.id.role_checkbox);
		bodyHeightEdit = (EditText) findViewById(R.id.body_height);
		sexc = (TextView) findViewById(R.id.sex);
		hiplineEdit = (EditText) findViewById(R.id.hipline);
		bustEdit = (EditText) findViewById(R.id.bust);
		hackyViewPager = (HackyViewPager) findViewById(R.id.iv_uniform_images);
		waistineEdit = (EditText) findViewById(R.id.waistline);
	}

	private void initData() {
		uniform = new Uniform();

		sexc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSex();
			}
		});
		roleCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					roleEditView.setVisibility(View.VISIBLE);
				} else {
					roleEditView.setVisibility(View.GONE);
				}
				// Posting the scroll as a message defers it to a later pass of the main thread,
				// after the visibility change has been requested, instead of scrolling inside this
				// callback.
				mHandler.sendEmptyMessage(0);
			}

		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitSchoolUniformInfo();
			}

		});

		// 校服详细规则选择
		consultRoleCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Checked attaches the two size-guide images under consultRolell, and
					// unchecked detaches them. Both paths then scroll to the bottom.
					addRoleImg();
				} else {
					removeRoleImg();
				}
				mHandler.sendEmptyMessage(0);
			}
		});

		UniformAdapter adapter = new UniformAdapter(context,uniforms);
		hackyViewPager.setAdapter(adapter);
	}

	/**
	 * Checks run in a fixed order and stop at the first failure: height, then sex, then the
	 * measurements, which must be all filled or all empty. For example, bust "80" with hip and
	 * waist empty shows the "complete measurements" toast and leaves them unset. If all three are
	 * empty, no measurements are stored and no toast is shown. Results are only written into the
	 * shared uniform.
	 */
	private void submitSchoolUniformInfo() {
		String number = bodyHeightEdit.getText().toString();
		if (StringUtils.idEmpty(number)) {
			showToastShort("请输入身高");
		} else {
			// The height is stored before the sex check, so it stays in uniform even when that
			// check fails.
			uniform.setBodyHeight(number);
			if (uniform.getSex() < 1) {
				showToastShort("请选择性别");
			} else {
				String bust = bustEdit.getText().toString();
				String hip = hiplineEdit.getText().toString();
				String waistine = waistineEdit.getText().toString();
				if (!StringUtils.idEmpty(bust)
						|| !StringUtils.idEmpty(hip)
						|| !StringUtils.idEmpty(waistine)) {
					if (!StringUtils.idEmpty(bust)
							&& !StringUtils.idEmpty(hip)
							&& !StringUtils.idEmpty(waistine)) {
						uniform.setBust(bust);
						uniform.setHipline(hip);
						uniform.setWaistline(waistine);
						uniform.setFlag(true);
					} else {
						showToastShort("请输入完整的三围");
					}
				}
			}
		}
	}
	/**
	 * Builds a new popup on every tap, with a men option and a women option. Each option sets the
	 * sex code, writes the label into sexc and closes the popup.
	 */
	private void selectSex() {
		PopupWindow popupWindow = new PopupWindow(context);
		View conentView = LayoutInflater.from(context).inflate(
				R.layout.pop_select_sex, null);
		View men = conentView.findViewById(R.id.men);
		men.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Codes 1 and 2 are both at least 1, so submit's "sex < 1" check passes once
				// either option is tapped.
				uniform.setSex(1);
				sexc.setText("男");
				popupWindow.dismiss();
			}
		});
		View women = conentView.findViewById(R.id.women);
		women.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uniform.setSex(2);
				sexc.setText("女");
				popupWindow.dismiss();

			}

		});
		popupWindow.setContentView(conentView);
		// 设置弹出窗体的宽
		popupWindow.setWidth(sexc.getWidth());
		// 设置弹出窗体的高
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.rgb(242, 242, 242));
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		popupWindow.setAnimationStyle(R.style.AnimUpdateHeaderDialog);
		// showAsDropDown anchors the popup just below sexc.
		popupWindow.showAsDropDown(sexc);
	}

	/**
	 * The two images are created only on the first call. Later calls re-add the same instances,
	 * which is possible because removeRoleImg only detaches them.
	 */
	private void addRoleImg() {
		if (role1 == null && role2 == null) {
			createRoleImg();
		}
		consultRolell.addView(role1);
		consultRolell.addView(role2);
	}

	private void createRoleImg() {
		role1 = new ImageView(context);
		ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		role1.setLayoutParams(lps);
		// bitmapUtils loads through the "schooluniform" disk cache directory set up in onCreate.
		bitmapUtils.display(role1, "assets/role_1.png");
		role2 = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels here: 2 above and 5 below the second image.
		params.setMargins(0, 2, 0, 5);
		bitmapUtils.display(role2, "assets/role_2.png");
		role2.setLayoutParams(params);
	}
	/**
	 * Removes every child of consultRolell, not only the two images added by addRoleImg.
	 */
	private void removeRoleImg() {
		consultRolell.removeAllViews();
	}

	/**
	 * Created while the activity is being constructed, so messages are handled on that thread's
	 * looper. The message content is ignored, and every message means "scroll to bottom".
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		};
	};
}
