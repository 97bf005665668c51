/*
 * Offers the same uniform form as a full-screen PopupWindow and returns the result to the caller
 * through a Handler. The constructor inflates the layout, binds the views and wires the listeners,
 * and only then installs the layout as content and applies the size, focus, background and
 * animation. Sex selection is handed to an OnSexClickListener that the caller registers. Submit
 * reads the sex back from the label text, so that listener has to write "男" or "女" into it. A
 * valid submit wraps a new Uniform in a Message with what = PaymentOrder.WHAT_SCHOOLUNIFORM, sends
 * it to the handler and closes the popup.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.gp.adapter.UniformAdapter;
import com.dorrorio.swd.activity.home.gp.bean.Uniform;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.views.HackyViewPager;

import java.util.List;

/**
 * 填写校服信息的PopupWindow
 * 
 */
public class AddSchoolUniform extends PopupWindow {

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

	private ImageView rule1 = null;
	private ImageView rule2 = null;

	private LinearLayout consultRulell;
	private ScrollView scrollView;
	private View mMenuView;
	private View roleEditView;
	/**
	 * Caller-supplied handler that receives the finished Uniform as msg.obj.
	 */
	private Handler handler;
	private Button submit;
	private ImageView closeWindow;
	private BitmapUtils bitmapUtils;
	
	private UniformAdapter adapter;
	private Activity context;
	
	private List<Uniform> uniforms;
	private HackyViewPager hackyViewPager;

	/**
	 * Set at most once, through addOnClickListener. Taps on the sex field are forwarded to it.
	 */
	private OnSexClickListener clickListener;
	
	/**
	 * The activity is kept for image loading, the adapter and toasts. The uniforms list goes
	 * straight to the pager adapter.
	 */
	public AddSchoolUniform(Activity context, Handler handler,List<Uniform> uniforms) {
		super(context);
		this.handler = handler;
		this.uniforms = uniforms;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		bitmapUtils = new BitmapUtils(context,
				AppConfig.getDiskCacheDir(context, "schooluniform"));
		// Inflated without a parent; the popup's own width and height are set explicitly below.
		mMenuView = inflater.inflate(R.layout.school_uniform,
				null);
		// initView must run first because initData attaches listeners to the views it finds.
		initView();
		initData();
		// 设置弹出窗体的View
		this.setContentView(mMenuView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// The popup gets a solid light grey background.
		ColorDrawable dw = new ColorDrawable(Color.rgb(242, 242, 242));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimUpdateHeaderDialog);

	}

	private void initData() {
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
							addRuleImg();
						} else {
							removeRuleImg();
						}
						mHandler.sendEmptyMessage(0);
					}
				});

		UniformAdapter adapter = new UniformAdapter(context,uniforms);
		hackyViewPager.setAdapter(adapter);
		// The close button dismisses without sending anything to the handler.
		closeWindow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 性别选择交给外部监听处理
		sexc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Passes the tapped label itself, so the listener can write the chosen sex into
				// it, and submit will read that text.
				clickListener.onClick((TextView)view);
			}
		});
	}

	private void initView() {
		submit = (Button) mMenuView
				.findViewById(R.id.submit);
		consultRulell = (LinearLayout) mMenuView
				.findViewById(R.id.consult_role_ll);
		consultRoleCheckBox = (CheckBox) mMenuView
				.findViewById(R.id.consult_checkbox);
		scrollView = (ScrollView) mMenuView
				.findViewById(R.id.scroll_view);
		roleEditView = mMenuView
				.findViewById(R.id.role_ll_edit);
		closeWindow = (ImageView) mMenuView
				.findViewById(R.id.close_window);
		roleCheckBox = (CheckBox) mMenuView
				.findViewById(R.id.role_checkbox);
		bodyHeightEdit = (EditText) mMenuView
				.findViewById(R.id.body_height);
		sexc = (TextView) mMenuView
				.findViewById(R.id.sex);
		hiplineEdit = (EditText) mMenuView
				.findViewById(R.id.hipline);
		bustEdit = (EditText) mMenuView
				.findViewById(R.id.bust);
		hackyViewPager = (HackyViewPager)mMenuView.findViewById(R.id.iv_uniform_images);
		waistineEdit = (EditText) mMenuView
				.findViewById(R.id.waistline);
	}

	/**
	 * Validation runs in order and stops at the first failure: height, then a non-empty sex label,
	 * then measurements that must be all filled or all empty. A label of "男" maps to 1 and "女"
	 * maps to 2. Any other non-empty text leaves sex at the Uniform's default, and the form is
	 * still sent. A partial set of measurements returns early, so the popup stays open with its
	 * inputs intact.
	 */
	private void submitSchoolUniformInfo() {
		String number = bodyHeightEdit.getText().toString();
		if (StringUtils.idEmpty(number)) {
			showToast("请输入身高");
		} else {
			// A fresh Uniform on each submit, so every message sent carries its own object.
			Uniform uniform = new Uniform();
			uniform.setBodyHeight(number);
			String sex = sexc.getText().toString();
			if (StringUtils.idEmpty(sex)) {
				showToast("请输选择性别");
			} else {
				if ("男".equals(sex)) {
					uniform.setSex(1);
				} else if ("女".equals(sex)) {
					uniform.setSex(2);
				}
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
						showToast("请输入完整的三围");
						return;
					}
				}
				// Reached when the measurements are all filled or all empty. The message is sent
				// first, then the popup is dismissed.
				Message msg = new Message();
				msg.what = PaymentOrder.WHAT_SCHOOLUNIFORM;
				msg.obj = uniform;
				handler.sendMessage(msg);
				dismiss();
			}
		}
	}

	/**
	 * Lazily creates rule1 and rule2 once and re-attaches the same instances on later checks.
	 * removeRuleImg only detaches them.
	 */
	private void addRuleImg() {
		if (rule1 == null && rule2 == null) {
			createRuleImg();
		}
		consultRulell.addView(rule1);
		consultRulell.addView(rule2);
	}

	private void createRuleImg() {
		rule1 = new ImageView(context);
		ViewGroup.LayoutParams lps = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		rule1.setLayoutParams(lps);
		bitmapUtils.display(rule1, "assets/rule_1.png");
		rule2 = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pixel margins: 2 above and 5 below the second rule image.
		params.setMargins(0, 2, 0, 5);
		bitmapUtils.display(rule2, "assets/rule_2.png");
		rule2.setLayoutParams(params);
	}

	private void removeRuleImg() {
		consultRulell.removeAllViews();
	}

	/**
	 * Ignores the message content. Each message scrolls the form to the bottom after a checkbox
	 * has changed what is shown.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		};
	};

	/**
	 * 统一提示类
	 */
	private void showToast(String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Keeps only the first listener. Later calls are ignored while one is already set.
	 */
	public void addOnClickListener(AddSchoolUniform.OnSexClickListener listen){
		if(clickListener == null){
			clickListener = listen;
		}
	}
	/**
	 * Callback the caller implements to pick a sex. It receives the sex label so it can set the
	 * label's text.
	 */
	public interface OnSexClickListener {
		void onClick(TextView view);
	}
}
