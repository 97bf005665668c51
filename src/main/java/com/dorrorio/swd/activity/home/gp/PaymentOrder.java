/*
 * Shows the fee order for one student passed in through the intent and takes the user through
 * paying it. onCreate fetches the fee items into orderDetail. The pay button then creates the
 * order on the server, stores it in order and opens SelectPayWay. The chosen way comes back to
 * mHandler, and payment(int) either asks for a password or goes straight to getCharge. The charge
 * response starts the Ping++ payment activity or opens PaymentDetails. Calls depend on state
 * filled earlier in this sequence: payment needs orderDetail, getCharge needs order, and one
 * proDialog field is reused by every request.
 */
package com.dorrorio.swd.activity.home.gp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.pingplusplus.android.PingppLog;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.adapter.CostAdapter;
import com.dorrorio.swd.activity.home.gp.bean.Cost;
import com.dorrorio.swd.activity.home.gp.bean.OrderDetail;
import com.dorrorio.swd.activity.home.gp.bean.ResultOrder;
import com.dorrorio.swd.activity.home.gp.bean.StudentList;
import com.dorrorio.swd.activity.home.gp.bean.Uniform;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.AES;
import com.dorrorio.swd.utils.AssetUtils;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;
import com.dorrorio.swd.utils.StringUtils;
import com.dorrorio.swd.utils.UserUtils;
import com.dorrorio.swd.views.MyListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/*
 * 缴费单
 */
public class PaymentOrder extends BaseActivity implements AddSchoolUniform.OnSexClickListener{
	
	private ImageView mTitleBack;
	private TextView mTitleContent;
	private LinearLayout completeTip;
	private LinearLayout ordinaryll,measurementsll;
	
	/**
	 * Read from the "studentlistinfo" intent extra and used by initData and every request, so it
	 * must be present when the screen starts.
	 */
	private StudentList student;
	/**
	 * Stays null until getItems.do answers with code 0; payment(View) checks this before creating
	 * an order.
	 */
	private OrderDetail orderDetail;
	/**
	 * Index of the chosen row in Channels, saved so returnUpperLevel can tell whether row 3
	 * (upacp) was used.
	 */
	private int payType;
	private List<Cost> costs;
	private CostAdapter costAdapter;
	private MyListView costListView;
	private TextView allPrice,money,semester;		//缴费费用
	private TextView className;								//班级
	private TextView studentName,studentNo;				//需要缴费的学生
	private LinearLayout uniformInfoBox;
	private TextView uniformStudentName;					//校服中的学生名字

	/**
	 * Each request handle is kept so onDestroy can recycle it.
	 */
	private MHttpUtils getInfo,addPayment,ordertPays;	//网络请求
	/**
	 * Shared by all requests: each call shows a new dialog into this field and dismisses it in its
	 * own callback.
	 */
	private ProgressDialog proDialog;
	/**
	 * Null until the uniform form returns data through mHandler; payment(View) refuses to continue
	 * while it is null and the school offers uniforms.
	 */
	private Uniform uniform=null;								//存放校服数据
	private Dialog dialog;
	public static PaymentOrder instance=null;
	
	/**
	 * Receives results from the two popups that are given this handler: WHAT_SCHOOLUNIFORM carries
	 * a Uniform, and WHAT_SELECT_PAYWAY carries the Integer row of the chosen pay way.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case WHAT_SCHOOLUNIFORM:
				complete((Uniform)msg.obj);
				break;
			case WHAT_SELECT_PAYWAY:
				// Stored before paying so the result handling can later check which channel was
				// used.
				payType=(Integer)msg.obj;
				payment((Integer)msg.obj);
				break;
			}
		}
	};
	
	private AddSchoolUniform menuWindow;
	/**
	 * These what codes only need to differ from each other so the handler can tell the two popups'
	 * messages apart.
	 */
	public static final int WHAT_SCHOOLUNIFORM=74963;
	public static final int WHAT_SELECT_PAYWAY=74964;
	
	private ResultOrder order;
	private SelectPayWay selectPayWay;
	/**
	 * Row index is the pay way index sent by SelectPayWay; column 0 is sent as "Channel" and
	 * column 1 as "type". For example, index 1 sends Channel=alipay and type=8, while row 0 sends
	 * only type=4 and goes through the password dialog.
	 */
	private String[][] Channels={
		{"ye","4"},
		{"alipay","8"},
		{"wx","5"},
		{"upacp","9"}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_order);
		//学生
		student=(StudentList) getIntent().getSerializableExtra("studentlistinfo");
		//Hold住
		instance=this;
		//初始化View
		initView();
		//数据处理
		initData();
	}

	/**
	* Description:初始化View
	*/
	private void initView() {
		//标题
		mTitleBack=(ImageView)findViewById(R.id.common_title_left_back);
		mTitleContent=(TextView)findViewById(R.id.common_title_content);	
		//缴费清单
		costListView=(MyListView) findViewById(R.id.cost_list);
		//补充校服信息
		completeTip=(LinearLayout) findViewById(R.id.complete_tip);
		ordinaryll=(LinearLayout) findViewById(R.id.ordinaryll);
		measurementsll=(LinearLayout) findViewById(R.id.measurementsll);
		//补充校服信息填写后
		uniformInfoBox=(LinearLayout) findViewById(R.id.uniform_info_box);
		//订单底部布局
		allPrice=(TextView) findViewById(R.id.all_price);
		money=(TextView) findViewById(R.id.money);
		semester=(TextView) findViewById(R.id.semester);
		//班级名称
		className=(TextView) findViewById(R.id.class_name);
		//补充校服信息处学生名字
		uniformStudentName=(TextView) findViewById(R.id.uniform_student_name);
		//选择缴纳费用学生信息
		studentNo=(TextView) findViewById(R.id.student_no);
		studentName=(TextView) findViewById(R.id.student_name);
	}

	/**
	* Description:数据处理
	*/
	private void initData() {
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleContent.setText("缴费单");
		//接口请求获取费用明细
		getItemInfo();
		studentName.setText(student.getStudentInfoPo().getStudentName());
		studentNo.setText(student.getStudentNo());
		className.setText(student.getStudentInfoPo().getClassName());
		
	}
	
	/**
	* Description:补充校服信息
	*/
	public void complete(View view){
		menuWindow=new AddSchoolUniform(this, mHandler,orderDetail.getUniformsPos());
		menuWindow.addOnClickListener(this);
		//显示窗口
		menuWindow.showAsDropDown(findViewById(R.id.payment_order_title));
	}
	
	
	/**
	* Description:校服信息填写完后刷新当前页面
	* @param uniform
	*/
	public void complete(Uniform uniform){
		if(uniform!=null){
			this.uniform=uniform;
			uniformStudentName.setText(student.getStudentInfoPo().getStudentName());
			completeTip.setVisibility(View.GONE);
			uniformInfoBox.setVisibility(View.VISIBLE);
			TextView[] ordinaryTexts = new TextView[ordinaryll.getChildCount()];
			for (int i = 0; i < ordinaryTexts.length; i++) {
				ordinaryTexts[i] = (TextView) ordinaryll.getChildAt(i);
			}
			if(uniform.getSex()==1){
				ordinaryTexts[0].setText("性别：男");
			}else if(uniform.getSex()==2){
				ordinaryTexts[0].setText("性别：女");
			}
			ordinaryTexts[1].setText("身高："+uniform.getBodyHeight()+"CM");
			// The three body measurements are shown only when flag is set, which matches
			// payment(View) sending bust, waist and hipline only in that case.
			if(uniform.isFlag()){
				TextView[] meaTs = new TextView[measurementsll.getChildCount()];
				for (int i = 0; i < meaTs.length; i++) {
					meaTs[i] = (TextView) measurementsll.getChildAt(i);
				}
				measurementsll.setVisibility(View.VISIBLE);
				meaTs[0].setText("胸围："+uniform.getBust()+"CM");
				meaTs[1].setText("腰围："+uniform.getWaistline()+"CM");
				meaTs[2].setText("臀围："+uniform.getHipline()+"CM");
			}else{
				measurementsll.setVisibility(View.GONE);
			}
		}
	}

	/**
	* Description:支付
	* @param view
	*/
	public void payment(View view){
		if(orderDetail==null){//费用明细未取到
			showToastShort("请稍后重试");
		}else if((orderDetail.getUniformsPos()!=null) && !orderDetail.getUniformsPos().isEmpty() && ( uniform==null )){
			showToastShort("请选择校服信息");
		}else{	
			proDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			
			RequestParams params = new RequestParams();
			params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
			params.addBodyParameter("phone", new UserUtils(this).getPhone());
			params.addBodyParameter("studentNo", student.getStudentNo());
			params.addBodyParameter("semesterName",orderDetail.getSchoolPo().getSemesterName());
			if(uniform!=null){
				params.addBodyParameter("height", uniform.getBodyHeight());
				params.addBodyParameter("sex", String.valueOf(uniform.getSex()));
				if(uniform.isFlag()){
					params.addBodyParameter("bust",String.valueOf(uniform.getBust()));
					params.addBodyParameter("waist", String.valueOf(uniform.getWaistline()));
					params.addBodyParameter("hipline", String.valueOf(uniform.getHipline()));
				}
			}
			addPayment = MHttpUtils.obtain(this, "Dorrorio/paymentfees/addPaymentOrder.do", params,  new MHttpUtils.MHttpCallBack() {
				@Override
				public void onSuccess(String result) {
					try {
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 0) {
							order = GsonTools.getClass( json.getString("data"), ResultOrder.class);
							selectPayWay = new SelectPayWay(PaymentOrder.this,mHandler);
							selectPayWay.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
								@Override
								public void onDismiss() {
									// Restores full window opacity when the picker closes, undoing
									// the 0.7 dimming applied after it is shown.
									WindowManager.LayoutParams lp= getWindow().getAttributes();
									lp.alpha = 1.0f;
									getWindow().setAttributes(lp);
								}
							});
							selectPayWay.showAtLocation((View) findViewById(R.id.payment_order), Gravity.BOTTOM, 0, 0);
							WindowManager.LayoutParams lp= getWindow().getAttributes();
							lp.alpha = 0.7f;
							getWindow().setAttributes(lp);
						}else{
							MyDialog.Builder builder = new MyDialog.Builder(PaymentOrder.this);
							builder.setMessage(json.getString("message"));
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							});
							builder.show();
						}
					} catch (Exception e) {
					}finally{
						proDialog.dismiss();
					}
				}
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					showToastShort(R.string.network_exception);
					proDialog.dismiss();
					
				}
			}).send();
		}
	}
	
	/**
	 * Description:创建支付
	 * @param type
	 */
	private void getCharge(int type,String password){
			proDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
			RequestParams params = new RequestParams();
			params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
			params.addBodyParameter("orderNo", order.getOrderNo());
			// Row 0 sends no Channel parameter, only its type value.
			if(type!=0){
				params.addBodyParameter("Channel",Channels[type][0]);
			}
			params.addBodyParameter("type", Channels[type][1]);
			if(StringUtils.idEmpty(password) == false){
				params.addBodyParameter("passwd", AES.encryptECB(password, null));
			}
			ordertPays = MHttpUtils.obtain(this, "Dorrorio/paymentfees/orderPays.do", params,  new MHttpUtils.MHttpCallBack() {
				@Override
				public void onSuccess(String result) {
					try{
						JSONObject json = new JSONObject(result);
						if (json.getInt("code") == 0) {	
							if(json.has("data")){
								startPayment(json.getString("data"));
							}else{
								openActivity();
							}
						} else {
							showToastShort(json.getString("message"));
						}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						proDialog.dismiss();
					}
					
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onFailure(HttpException error, String msg) {
					proDialog.dismiss();
					showToastShort(R.string.network_exception);
				}
			}).send();
	}
	/**
	 * Description:跳转页面
	 */
	private void openActivity(){
		Intent intent = new Intent(PaymentOrder.this, com.dorrorio.swd.activity.home.gp.PaymentDetails.class);
		intent.putExtra("result", order);
		intent.putExtra("cost", (Serializable) orderDetail.getItemPos());
		intent.putExtra(PaymentDetails.INTENT_KEY, PaymentDetails.INTENT_VALUE);
		startActivity(intent);
	}
	/**
	 * Type 0 shows a non-cancelable password dialog that displays the order total. Submit rejects
	 * a blank trimmed password; otherwise it calls getCharge and closes the dialog. Every other
	 * type calls getCharge directly with no password.
	 */
	private void payment(int type){
		if(type==0){
			dialog = new Dialog(PaymentOrder.this,R.style.MyAlertDialog);
			View view = LayoutInflater.from(PaymentOrder.this).inflate(R.layout.enter_password, null);
			View close = view.findViewById(R.id.dialog_close);
			TextView money = (TextView)view.findViewById(R.id.dialog_money);
			final EditText password = (EditText)view.findViewById(R.id.password);
			money.setText(order.getAllPrice().toString());
			close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button submit = (Button)view.findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pass = password.getText().toString().trim();
					if(StringUtils.idEmpty(pass)){
						showToastShort("密码不能为空");
						return;
					}
					getCharge(type, pass);
					dialog.dismiss();
				}
			});
			dialog.setContentView(view);
			dialog.setCancelable(false);
			dialog.show();
			// The layout is changed after show() so the dialog spans the full width with no decor
			// padding.
			Window window = dialog.getWindow();
			window.getDecorView().setPadding(0, 0 , 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}else{
			getCharge(type, null);
		}
	}
	
	/**
	* Description:获取费用明细
	*/
	private void getItemInfo(){
		proDialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
		RequestParams params = new RequestParams();
		params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
		params.addBodyParameter("schoolNo", student.getStudentInfoPo().getSchoolNo());
		params.addBodyParameter("gradeNo", student.getStudentInfoPo().getGradeNo());
		getInfo = MHttpUtils.obtain(this, "Dorrorio/item/getItems.do", params,  new MHttpUtils.MHttpCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("code") == 0) {
						orderDetail = GsonTools.getClass( json.getString("data"), OrderDetail.class);
						showOrderDetail();
					} else {
						showToastShort(json.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					proDialog.dismiss();
				}
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				showToastShort(R.string.network_exception);
				proDialog.dismiss();
				
			}
		}).send();	
	}
	
	/**
	* Titile:显示数据到具体布局中
	*/
	private void showOrderDetail(){
		if(orderDetail!=null){
			costs=orderDetail.getItemPos();
			costAdapter=new CostAdapter(this, costs);
			costListView.setAdapter(costAdapter);
			allPrice.setText("合计："+orderDetail.getAllPrice());
			money.setText(orderDetail.getAllPrice().toString()+"元");
			semester.setText(orderDetail.getSchoolPo().getSemesterName());
			List<Uniform> uniformsPos=orderDetail.getUniformsPos();
			if(!uniformsPos.isEmpty()){
				completeTip.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (getInfo != null) {
			getInfo.recycle();
			getInfo = null;
		}
		if (addPayment != null) {
			addPayment.recycle();
			addPayment = null;
		}
		if (ordertPays != null) {
			ordertPays.recycle();
			ordertPays = null;
		}
	}
	/**
	 * Description:pp支付
	 * @param charge
	 */
	private void startPayment(String charge){
		PingppLog.DEBUG = true;
		
		Intent intent = new Intent();
        String packageName = getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        if(proDialog!=null){
			proDialog.dismiss();
		}
        startActivityForResult(intent, 12);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (dialog != null) {
            dialog.dismiss();
        }
		if (requestCode == 12 && resultCode == Activity.RESULT_OK && data!=null) {
            String result = data.getExtras().getString("pay_result");
            /* 处理返回值 
             * "success" - 支付成功
             * "fail"    - 支付失败
             * "cancel"  - 取消支付
             * "invalid" - 支付插件未安装
            */
            String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
            String extraMsg = data.getExtras().getString("extra_msg");
            returnUpperLevel(result);
        }
	}
	
	/**
	 * On "success" the screen shows a toast and opens PaymentDetails. "fail" and "cancel" only
	 * show a toast. On "invalid", row 3 (upacp) installs a bundled plugin through AssetUtils, and
	 * any other way asks the user to install the client. Other strings do nothing.
	 */
	private void returnUpperLevel(String result){
		if(result.equals("success")){
			showToastShort("支付成功");
			openActivity();
		}else if(result.equals("fail")){
			showToastShort("支付失败");
		}else if(result.equals("cancel")){
			showToastShort("用户取消支付");
		}else if(result.equals("invalid")){
			if(payType==3){
				AssetUtils.addUpacpApk(this);
			}else{
				showToastShort("请安装客户端");
			}
		} 
	}

	/**
	 * Kept in a field so the option listeners can dismiss it.
	 */
	private PopupWindow popupWindow;
	@Override
	public void onClick(final TextView view) {
		popupWindow = new PopupWindow(this);
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_select_sex, null);
		TextView men = (TextView)contentView.findViewById(R.id.men);
		TextView women = (TextView)contentView.findViewById(R.id.women);
		men.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view.setText("男");
				popupWindow.dismiss();
			}
		});
		women.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				view.setText("女");
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(contentView);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.AnimUpdateHeaderDialog);
		popupWindow.showAtLocation((View) findViewById(R.id.payment_order), Gravity.BOTTOM, 0, 0);
	}
}
