/*
 * Lists the current user's bound students and lets them add one. initData sets up the title
 * actions, adds a header and footer to the list, attaches an adapter over the shared students list
 * and loads it through getStudentInfo. Tapping the footer starts BuildStudents with request code
 * 21, and a RESULT_OK return triggers a reload that refreshes the same list in place. Both request
 * handles are recycled in onDestroy.
 */
package com.dorrorio.swd.activity.home.gp;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.adapter.StudentAdapter;
import com.dorrorio.swd.activity.home.gp.bean.StudentList;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GenerationPayment extends BaseActivity implements AdapterView.OnItemClickListener{
	private ImageView mTitleBack;
	private TextView mTitleContent,mTitleRight;
	private ListView studentListView;
	private List<StudentList> students;
	private StudentAdapter studentAdapter;//学生列表适配器
	private ProgressDialog dialog;
	/**
	 * utils holds the student-list request so onDestroy can recycle it.
	 */
	private MHttpUtils utils,utilsDelete;//utils为获取学生信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generation_payment);
		initView();
		initData();
	}
	private void initView(){
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		mTitleRight = (TextView) findViewById(R.id.common_title_right);
		studentListView = (ListView) findViewById(R.id.student_list);
	}
	@SuppressLint("InflateParams")
	private void initData(){
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("代收代缴");//设置标题
		// The right-hand title text opens the payment record screen.
		mTitleRight.setText("缴费记录");
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(PaymentRecord.class);
			}
		});
		//添加ListView的顶部和底部布局view
        @SuppressWarnings("static-access")
		View headView = LayoutInflater.from(GenerationPayment.this).inflate(R.layout.head_view_a, null);
		// Header and footer are added before setAdapter, which older ListView versions require.
		// They also shift item positions; see onItemClick.
		studentListView.addHeaderView(headView);
		@SuppressWarnings("static-access")
		View footerView = LayoutInflater.from(GenerationPayment.this).inflate(R.layout.footer_view_a, null);
		studentListView.addFooterView(footerView);
		studentListView.setOnItemClickListener(this);
		//学生列表适配器
		students = new ArrayList<StudentList>();
		// The adapter keeps this same list object. getStudentInfo mutates it rather than replacing
		// it, so notifyDataSetChanged picks up the new rows.
		studentAdapter = new StudentAdapter(this, students, utilsDelete);
		studentListView.setAdapter(studentAdapter);
		getStudentInfo();
		
	}
	//跳转界面
	private void openActivity(Class<?> cls){
		startActivity(new Intent(this,cls));
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		//选择部分为listview的底部
		if(position == studentAdapter.getCount() + 1){
			Intent intent=  new Intent(this,BuildStudents.class);
			intent.putExtra(ValidationStudents.INTENT_KEY, ValidationStudents.INTENT_VALUE);
			// Request code 21 is matched again in onActivityResult.
			startActivityForResult(intent,21);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled result, leaves the list as it is.
		if(requestCode == 21 && resultCode == RESULT_OK){//只有界面二的resultCode为-1的时候，这里的resultCode才能为-1，否则为0。
			getStudentInfo();
		}
	}
	//获取当前用户所有学生信息
	private void getStudentInfo(){
		dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params,new SignSharedPreferences(this));
		UserUtils user = new UserUtils(this);
		// The server looks students up by the stored phone number of the logged-in user.
		params.addBodyParameter("phone", user.getPhone());
		utils = MHttpUtils.obtain(this,  "Dorrorio/bunding/findGuardianInfo.do",
				params,new MHttpUtils.MHttpCallBack(){

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject json = new JSONObject(result);
							if(json.getInt("code") == 0){
								if(json.has("data")){
									// Clearing first keeps a reload after adding a student from
									// duplicating rows.
									students.clear();
									students.addAll(GsonTools.getClasses(json.getString("data"), StudentList.class));
									studentAdapter.notifyDataSetChanged();
								}else{//当前用户没有学生
									// In this branch the list keeps whatever rows it already had.
									showToastShort(json.getString("message"));
								}
							}else{
								showToastShort(json.getString("message"));
							}
						} catch (Exception e) {
							// Parse errors and malformed data show a generic read-failure toast.
							// The dialog is still dismissed in finally.
							e.printStackTrace();
							showToastShort("读取失败");
						}finally{
							dialog.dismiss();
						}
					}
			@Override
			public void onStart() {
				
			}
			@Override
			public void onFailure(HttpException e, String s) {
				showToastShort(R.string.network_exception);
				dialog.dismiss();
			}
		});
		utils.send();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each handle is null if its request was never created.
		if(utils != null){
			utils.recycle();
			utils = null;
		}
		if(utilsDelete != null){
			utilsDelete.recycle();
			utilsDelete = null;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
