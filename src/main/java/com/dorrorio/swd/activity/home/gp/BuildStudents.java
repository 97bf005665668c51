/*
 * Lets the user look up a student by name and student number before adding a payment account for
 * them. nextStep checks both fields, then posts them along with the default signed request params.
 * A code of 0 parses "data" into a Student and opens ValidationStudents with it. Any other code
 * shows the inline error tip instead. The INTENT_KEY value this screen was launched with is
 * forwarded unless it was absent. The static instance lets ValidationStudents close this screen
 * later.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.bean.Student;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;

import org.json.JSONObject;

public class BuildStudents extends BaseActivity {

	private ImageView mTitleBack;
	private TextView mTitleContent;
	private CheckBox checkBox;
	private EditText studentName;
	private EditText schoolId;
	private TextView agreementLink;
	private MHttpUtils utils;
	private ProgressDialog dialog;
	private Student student;
	private TextView errTip;
	/**
	 * Set to whichever instance ran onCreate most recently, and cleared when it finishes.
	 */
	public static BuildStudents instance = null;
	/**
	 * -1 means the launching intent had no INTENT_KEY extra; in that case nextStep does not
	 * forward it.
	 */
	private int intentValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.build_students);
		Intent it = getIntent();
		intentValue = it.getIntExtra(ValidationStudents.INTENT_KEY, -1);
		// Published before the views are built, so another screen can finish this one while it is
		// open.
		instance = this;
		initView();
		initData();
	}

	private void initView() {
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		checkBox = (CheckBox) findViewById(R.id.sms_notice);
		studentName = (EditText) findViewById(R.id.student_name);
		schoolId = (EditText) findViewById(R.id.school_id_et);
		agreementLink = (TextView) findViewById(R.id.pg_server);
		errTip = (TextView) findViewById(R.id.err_tip);
	}

	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("新增缴费账户");
		checkBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					// Reused across callbacks and replaced on every toggle.
					Drawable drawable;

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							drawable = ContextCompat.getDrawable(
									BuildStudents.this, R.drawable.selete_org);
						} else {
							drawable = ContextCompat.getDrawable(BuildStudents.this,
									R.drawable.border_org_oral);
						}

						/// 这一步必须要做,否则不会显示.
						drawable.setBounds(0, 0, drawable.getMinimumWidth(),
								drawable.getMinimumHeight());
						// setCompoundDrawables draws with each drawable's current bounds, which is
						// why they are set from the minimum size just above. The left, top and
						// bottom slots are cleared.
						checkBox.setCompoundDrawables(null, null, drawable, null);
					}
				});
		agreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAgreement();
			}
		});
	}

	/**
	 * Public and taking a View, which suits wiring it from the layout's onClick. Both inputs are
	 * trimmed, so surrounding spaces are neither checked nor sent.
	 */
	public void nextStep(View view) {
		String nameStr = studentName.getText().toString().trim();
		if (StringUtils.idEmpty(nameStr)) {
			showToastShort("姓名不能为空");
		} else {
			String schoolStr = schoolId.getText().toString().trim();
			if (StringUtils.idEmpty(schoolStr)) {
				showToastShort("学号不能为空");
			} else {
				// The dialog is dismissed in onFailure and in the finally block of onSuccess.
				dialog = ProgressDialog.show(this, "",
						getString(R.string.loading), true);
				RequestParams params = new RequestParams();
				// The request starts from MHttpUtils' default params, built with
				// SignSharedPreferences, and then adds the student name and number.
				params = MHttpUtils.getDefaultParams(params,
						new SignSharedPreferences(this));
				params.addBodyParameter("studentName", nameStr);
				params.addBodyParameter("studentNo", schoolStr);
				// Kept in a field so onDestroy can recycle the request helper.
				utils = MHttpUtils.obtain(this, "Dorrorio/bunding/findStudentInfo.do",
						params, new MHttpUtils.MHttpCallBack() {
							@Override
							public void onFailure(HttpException error,
									String msg) {
								showToastShort(R.string.network_exception);
								dialog.dismiss();
							}

							@Override
							public void onStart() {
								// Hides any error tip left over from an earlier failed lookup when
								// a new request starts.
								errTip.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onSuccess(String result) {
								try {
									JSONObject json = new JSONObject(result);
									// getInt throws JSONException when "code" is missing or not a
									// number. That case falls into the catch and shows a retry
									// toast.
									if (json.getInt("code") == 0) {
										student = GsonTools.getClass(
												json.getString("data"),
												Student.class);
										Intent intent = new Intent(BuildStudents.this,
												ValidationStudents.class);
										intent.putExtra("studentinfo", student);
										// The key is forwarded only when this screen received it,
										// so ValidationStudents sees it absent in the same cases.
										if (intentValue != -1) {
											intent.putExtra(ValidationStudents.INTENT_KEY, intentValue);
										}
										startActivity(intent);
									} else {
										errTip.setVisibility(View.VISIBLE);
									}
								} catch (Exception e) {
									e.printStackTrace();
									showToastShort("请稍后重试");
								} finally {
									// Runs on every onSuccess path, whether the student was found,
									// a code other than 0 came back, or parsing threw.
									dialog.dismiss();
								}
							}
						}).send();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the same agreement listener that initData sets, again on every resume.
		agreementLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openAgreement();
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The request helper is recycled and dropped so a finished screen does not keep it.
		if (utils != null) {
			utils.recycle();
			utils = null;
		}
		// ValidationStudents finishes this screen through instance while it is still open
		if (isFinishing()) {
			// isFinishing is false when the activity is destroyed to be recreated, for example on
			// rotation. In that case the reference is left for the new instance's onCreate to
			// replace.
			instance = null;
		}
	}
	/**
	 * Sends a generic VIEW intent for the agreement web page, so the system opens whatever app
	 * handles that address.
	 */
	private void openAgreement() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri
				.parse("http://203.0.113.10/homeapp/userAgreemen.html");
		intent.setData(content_url);
		startActivity(intent);
	}
}
