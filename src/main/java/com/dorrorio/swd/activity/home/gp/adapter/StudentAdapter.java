/*
 * Lists bound students in swipeable rows, each with pay, edit and delete actions. getView binds a
 * StudentList to a recycled row and registers a swipe listener; through the shared openItems list,
 * any row left open is closed when another starts opening. Pay and edit open other screens only
 * when the student's school state is 1. Delete asks for confirmation and posts the phone and
 * student number to the unbinding endpoint through MHttpUtils. On a zero result code it removes
 * the student from the shared list and refreshes, and server messages and errors appear as short
 * toasts.
 */
package com.dorrorio.swd.activity.home.gp.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.home.gp.PaymentOrder;
import com.dorrorio.swd.activity.home.gp.UpdateStudents;
import com.dorrorio.swd.activity.home.gp.bean.StudentList;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.views.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StudentAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	
	private List<StudentList> students;
	
	/**
	 * Holds the rows reported open by onOpen; every row's listener shares it, so starting to open
	 * one row can close the rest.
	 */
	private List<SwipeLayout> openItems;
	
	private Context context;
	
	/**
	 * Replaced with the new request object each time a deletion is sent.
	 */
	private MHttpUtils utils;
	
	/**
	 * Shown when a deletion is confirmed and dismissed by that request's success or failure
	 * callback.
	 */
	private ProgressDialog progressDialog;

	public StudentAdapter(Context context, List<StudentList> students, MHttpUtils utils) {
		this.context = context;
		this.students = students;
		mInflater = LayoutInflater.from(context);
		this.utils = utils;
		openItems = new ArrayList<SwipeLayout>();
	}

	@Override
	public int getCount() {
		return students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_student, null);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.grade = (TextView)convertView.findViewById(R.id.grade);
			holder.school = (TextView)convertView.findViewById(R.id.school);
			holder.payment = (TextView)convertView.findViewById(R.id.payment);
			holder.updateStudent =(TextView)convertView.findViewById(R.id.update_studentinfo);
			holder.deleteStudent = (TextView)convertView.findViewById(R.id.delete_student);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Assumes the root of item_student is a SwipeLayout; the listener is set again on every
		// bind because the row may be a recycled one.
		final SwipeLayout swipeLayout = (SwipeLayout) convertView;
		swipeLayout.setSwipeLayoutListener(new SwipeLayout.OnSwipeLayoutListener() {
			
			@Override
			public void onStartOpen(SwipeLayout mSwipeLayout) {
				// Closes every row still open, then empties the list, before this one opens.
				for (SwipeLayout layout : openItems) {
					layout.close(true);
				}
				openItems.clear();
			}
			
			@Override
			public void onStartClose(SwipeLayout mSwipeLayout) {
				
			}
			
			@Override
			public void onOpen(SwipeLayout mSwipeLayout) {
				openItems.add(mSwipeLayout);
			}
			
			@Override
			public void onDraging(SwipeLayout mSwipeLayout) {
				
			}
			
			@Override
			public void onClose(SwipeLayout mSwipeLayout) {
				openItems.remove(mSwipeLayout);
			}
		});
		// Captured as final so the click listeners below act on the student bound at this
		// position, not on whatever the recycled row shows later.
		final StudentList student = students.get(position);
		if (student != null) {
			try {
				holder.school.setText(student.getStudentInfoPo().getSchoolName());
				holder.name.setText(student.getStudentInfoPo().getStudentName());
				holder.grade.setText(student.getStudentInfoPo().getGradeName() + student.getStudentInfoPo().getClassName());
				holder.payment.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only school state 1 lets payment go ahead; any other value shows a toast
						// instead. The student goes to PaymentOrder as the studentlistinfo extra,
						// and the row closes after launching.
						if(student.getStudentInfoPo().getSchoolStates() == 1){
							Intent intent = new Intent(context, PaymentOrder.class);
							intent.putExtra("studentlistinfo", student);
							context.startActivity(intent);
							swipeLayout.close(true);
						} else {
							showTaost("该学校暂未开启次功能");	
						}
					}
				});
				holder.deleteStudent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyDialog.Builder builder = new MyDialog.Builder(context);
						builder.setMessage("确定删除学生"+student.getStudentInfoPo().getStudentName()+"吗？");
						builder.setPositiveButton("确定",  new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Covers the screen with an indeterminate dialog until a callback
								// below dismisses it.
								progressDialog = ProgressDialog.show(context, "", context.getString(R.string.loading), true);
								RequestParams params = new RequestParams();
								// The common parameters from getDefaultParams and the stored sign
								// preferences go in first, then the phone and student number that
								// pick the binding to remove.
								params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(context));
								params.addBodyParameter("phone", student.getPhone());
								params.addBodyParameter("studentNo", student.getStudentNo());
								utils = MHttpUtils.obtain(context, "Dorrorio/bunding/deleteBunding.do", params, 
										new MHttpUtils.MHttpCallBack() {
									
									@Override
									public void onSuccess(String result) {
										try {
											JSONObject json = new JSONObject(result);
											// A code of 0 counts as success: the student leaves
											// the shared list and the list redraws. The server
											// message is toasted whatever the code.
											if (json.getInt("code") == 0) {
												students.remove(student);
												notifyDataSetChanged();
											}
											showTaost(json.getString("message"));
										} catch (Exception e) {
											e.printStackTrace();
											showTaost("解析异常");
										} finally {
											progressDialog.dismiss();
										}
									}
									
									@Override
									public void onStart() {
										
									}
									
									@Override
									public void onFailure(HttpException error, String msg) {
										showTaost(context.getString(R.string.network_exception));
										progressDialog.dismiss();
									}
								}).send();
							}
						});
						builder.setNegativeButton("取消", null);
						builder.show();
						// The row closes as soon as the dialog is shown, before the user answers.
						swipeLayout.close(true);
					}
				});
				
				holder.updateStudent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(student.getStudentInfoPo().getSchoolStates() == 1){
							Intent intent = new Intent(context, UpdateStudents.class);
							intent.putExtra("studentls", student);
							((Activity) context).startActivityForResult(intent, 21);
							swipeLayout.close(true);
						} else {
							showTaost("该学校暂未开启次功能");
						}
					}
				});
					
			} catch (Exception e) {
				e.printStackTrace();
				// 学生详情缺失：不留下复用行上一个学生的内容和点击事件
				holder.school.setText("");
				holder.name.setText("");
				holder.grade.setText("");
				holder.payment.setOnClickListener(null);
				holder.deleteStudent.setOnClickListener(null);
				holder.updateStudent.setOnClickListener(null);
			}
		}
		return convertView;
	}
	
	private class ViewHolder {
		TextView school;
		TextView name;
		TextView grade;
		TextView payment;
		TextView updateStudent;
		TextView deleteStudent;
	}
	
	/**
	 * Shows a short toast in the adapter's context; used for server messages and error text.
	 */
	public void showTaost(String str){
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
}
