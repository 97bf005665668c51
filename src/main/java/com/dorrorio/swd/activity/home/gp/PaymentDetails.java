/*
 * Shows a bill's details from data passed in the intent: a ResultOrder under "result" and a list
 * of Cost under "cost". The int extra INTENT_KEY tells where the screen was opened from. When it
 * equals INTENT_VALUE, leaving through the title back button or the back key also finishes the
 * screen held by PaymentOrder.instance.
 */
package com.dorrorio.swd.activity.home.gp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.home.gp.adapter.CostAdapter;
import com.dorrorio.swd.activity.home.gp.bean.Cost;
import com.dorrorio.swd.activity.home.gp.bean.ResultOrder;
import com.dorrorio.swd.views.MyListView;

import java.util.List;

public class PaymentDetails extends BaseActivity {
	public final static String INTENT_KEY = "intentvalue";
	public final static int INTENT_VALUE = 13265;
	private ImageView mTitleBack;
	private TextView mTitleContent,money,schoolName,orderNo,studentNameNo,createTime,className,allTol;
	private MyListView costListView;//已开启缴费的列表
	private CostAdapter costAdapter;//已开启缴费项目的适配器
	private int type;//type来区分不同的Activity跳转
	private ResultOrder result;
	private List<Cost> costs;//已开启缴费列表
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_details);
		Intent intent = getIntent();
		// The default 13266 differs from INTENT_VALUE, so callers that omit the extra get a plain
		// finish.
		type = intent.getIntExtra(INTENT_KEY, 13266);
		result = (ResultOrder) intent.getSerializableExtra("result");
		costs= (List<Cost>) intent.getSerializableExtra("cost");
		initView();
		initData();
	}
	private void initView(){
		mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
		mTitleContent = (TextView) findViewById(R.id.common_title_content);
		costListView = (MyListView) findViewById(R.id.order_detail);//项目列表
		money = (TextView) findViewById(R.id.money);//金额
		schoolName = (TextView) findViewById(R.id.school_name);  //学校名称
		orderNo = (TextView) findViewById(R.id.order_no);           // 订单编号
		studentNameNo = (TextView) findViewById(R.id.student_name_no);  //学生姓名
		createTime = (TextView) findViewById(R.id.create_time); 	//创建时间
		className = (TextView) findViewById(R.id.class_name);//班级
		allTol = (TextView) findViewById(R.id.all_price);//总计
	}
	private void initData(){
		mTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myFinish();
			}
		});
		mTitleContent.setText("账单详情");//设置标题
		// Without a "result" extra, all fields keep their layout text and no adapter is set.
		if(result != null){
			costAdapter = new CostAdapter(this, costs);
			costListView.setAdapter(costAdapter);
			// allPrice is shown as a negative amount in yuan. For example, 120 gives "-120元" here
			// and "合计：120" in the total line.
			money.setText("-" + result.getAllPrice().toString() + "元");
			schoolName.setText(result.getSchoolName());//学校
			orderNo.setText(result.getOrderNo());//订单编号
			className.setText(result.getClassName());//班级
			// Name and student number are joined with a full-width space.
			studentNameNo.setText(result.getStudentName() + "　" + result.getStudentNo());//学生姓名和学籍号
			allTol.setText("合计：" + result.getAllPrice().toString());//合计
			createTime.setText(result.getCreateTime());//创建时间
		}
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Only the key-down of the back key is handled here. After myFinish the event still goes
        // to super, which runs the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch (keyCode) {  
            case KeyEvent.KEYCODE_BACK:
            	myFinish();
            	break;
            }
        }
        return super.onKeyDown(keyCode, event);  
    }
	//结束该界面
	private void myFinish(){
		// 13265 means the screen was opened from the pay flow, so the order screen behind it is
		// closed too.
		if(type == INTENT_VALUE){//代收代缴：pay界面
			PaymentOrder.instance.finish();
		}
		finish();
	}
}
