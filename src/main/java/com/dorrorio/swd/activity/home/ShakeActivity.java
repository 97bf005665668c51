/*
 * Runs the shake-to-win screen. The accelerometer listener is registered in onResume and removed
 * in onPause, and shake events reach mHandler, which rate-limits them and calls getShakeData to
 * POST a shake record with the chosen activity type. The server reply is either a goods object or
 * a plain coupon amount, and showShakeData renders it into the result panel. Tapping the panel
 * opens goods details only for a goods result. The static isExecuting flag gates the flow: it is
 * set when a shake is accepted and cleared only when a result is shown or a dialog's confirm
 * button is pressed, so shakes in between are ignored.
 */
package com.dorrorio.swd.activity.home;

import com.dorrorio.swd.AppConfig;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.Random;

import org.json.JSONObject;

/**
 * 随机活动摇一摇
 */
public class ShakeActivity extends BaseActivity implements DialogInterface.OnClickListener {

    private static final String TAG = "ShakeActivity";
    private final String SHAKE_URL = "Dorrorio/shake/addShakeRecord.do";
    /**
     * Sent unchanged as the type body parameter. The two image buttons switch it between 1 and 2,
     * and it keeps its value across shakes.
     */
    private int state = 1;//1--常规活动，2--有促销的活动
    /**
     * Time in milliseconds of the last shake that was allowed to reach the server. Because it
     * starts at 0, the first shake always passes the 3000 ms gap check.
     */
    private long shakeTime = 0;
    /**
     * Static, so its value is shared by every instance of this screen. initData resets it to false
     * each time the screen is created.
     */
    public static boolean isExecuting = false;
    private SensorManager mSensorManager;
    private Vibrator mVibrator;
    private MyShakeListener mMyShakeListener;//摇一摇监听器
    private TextView mTitleContent;
    private ImageView mTitleBack;
    private LinearLayout shake_result;
    private ImageView goodsImg;
    private TextView goodsName;
    private RelativeLayout relativeLayout;
    private ImageView phoneShake;
    private ImageButton activityShake;
    private ImageButton routineShake;
    private HttpUtils utils;
    private MyDialog.Builder builder;
    private String storeNo;//门店编号
    private String[] tips;
    private BitmapUtils bitmapUtils;
    /**
     * Text of genusId from the last goods result. It is converted with Integer.valueOf when the
     * result panel is tapped, so it must be numeric text by then.
     */
    private String gId;
    /**
     * Decides whether tapping the result panel opens goods details. A coupon result sets it back
     * to false.
     */
    private boolean isGoods = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake);

        tips = new String[]{"换个姿势再摇一次", "据说用脚摇中奖率更高哦", "看什么看，没中，再来过啦", "你摇你的，红包我的"};
        builder = new MyDialog.Builder(this);
        SharedPreferences preferences = getSharedPreferences("location", Context.MODE_PRIVATE);
        storeNo = preferences.getString("storeNo", "");

        initView();
        initData();
    }

    private void initView() {
        mTitleBack = (ImageView) findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView) findViewById(R.id.common_title_content);
        shake_result = (LinearLayout) findViewById(R.id.shake_result);
        goodsImg = (ImageView) findViewById(R.id.goods_img);
        goodsName = (TextView) findViewById(R.id.tv_goods_name);
        relativeLayout = (RelativeLayout) findViewById(R.id.shake_rl);
        phoneShake = (ImageView) findViewById(R.id.phone_shake);
        activityShake = (ImageButton) findViewById(R.id.activity_shake);
        routineShake = (ImageButton) findViewById(R.id.routine_shake);
    }

    /**
     * 初始化网络、图片、震动、标题及点击事件
     */
    private void initData() {
        utils = new HttpUtils(AppConfig.TIME_OUT);
        // Responses from this HttpUtils instance are cached for at most 2 seconds.
        utils.configCurrentHttpCacheExpiry(2 * 1000);
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.display(relativeLayout, "assets/shake_bg.png");
        bitmapUtils.display(phoneShake, "assets/shake_phone.png");
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The listener is given the vibrator and mHandler, whose case 5508 drives each request.
        mMyShakeListener = new MyShakeListener(this, mVibrator, mHandler);
        mTitleBack.setImageResource(R.mipmap.title_back);
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText(R.string.shake);
        shake_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only goods results navigate. For a coupon result, tapping the panel has no
                // effect.
                if (isGoods) {
                    Intent intent = new Intent(ShakeActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goods_id", Integer.valueOf(gId));
                    intent.putExtra("storeNo", "0999");
                    intent.putExtra("path", 1534);
                    intent.putExtra("storeName", "分配中心");
                    startActivity(intent);
                }
            }
        });
        activityShake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = 2;
            }
        });
        routineShake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                state = 1;
            }
        });
        // Clears any flag left set by an earlier instance, since the field is static.
        isExecuting = false;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake_phone);
        phoneShake.startAnimation(animation);
    }

    /**
     * 注册加速传感器监听
     */

    @Override
    protected void onResume() {
        super.onResume();
        // 获取加速传感器
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Registered here and unregistered in onPause, so shake events arrive only while the
        // screen is in the foreground. mSensorManager is first assigned here, so onPause depends
        // on onResume having run.
        mSensorManager.registerListener(mMyShakeListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        Log.i(TAG, "onResume---------注册监听成功" + mSensorManager);
    }

    /**
     * 注销摇一摇监听
     */
    @Override
    protected void onPause() {
        mSensorManager.unregisterListener(mMyShakeListener);
        super.onPause();
    }

    /**
     * Activity停止时同时停止震动。
     */

    @Override
    protected void onStop() {
        super.onStop();
        // Stops any vibration still running once the screen is no longer visible.
        mVibrator.cancel();
    }

    //接收传感器发来的消息
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only code 5508 is handled here; any other message is ignored.
            switch (msg.what) {
                case 5508:
                    // The previous result panel is hidden on every shake, including one that is
                    // then ignored or rejected.
                    shake_result.setVisibility(View.GONE);
                    // Shakes that arrive while a request or dialog is pending are dropped.
                    // Example: an accepted shake at 10,000 ms sets shakeTime. A shake at 12,000 ms
                    // comes 2,000 ms later, so the too-fast dialog appears. After that dialog is
                    // confirmed, a shake at 13,500 ms comes 3,500 ms later and sends a request.
                    if (!isExecuting) {
                        isExecuting = true;
                        long temp = System.currentTimeMillis();
                        if (temp - shakeTime > 3000) {
                            shakeTime = temp;
                            getShakeData();
                        } else {
                            builder.setMessage("您摇的太快了，请稍后再试");
                            builder.setPositiveButton("确定", ShakeActivity.this);
                            // isExecuting stays true until the confirm button calls this
                            // activity's onClick, which clears it.
                            builder.show();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 获取服务器的摇一摇结果
     */
    private void getShakeData() {
        RequestParams params = new RequestParams();
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("type", String.valueOf(state));//活动Or日常
        params.addBodyParameter("storeNo", "0999");//门店号
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + SHAKE_URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // Code 0 carries a result in data. Any other code counts as no win and shows
                    // one of the four tips.
                    switch (jsonObject.getInt("code")) {
                        case 0:
                            showShakeData(jsonObject.getString("data"));
                            break;
                        default:
                            // nextInt(4) returns 0 to 3, which matches the four entries of tips.
                            // The confirm button clears isExecuting through onClick.
                            builder.setMessage(tips[new Random().nextInt(4)]);
                            builder.setPositiveButton("确定", ShakeActivity.this);
                            builder.show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    builder.setMessage(tips[new Random().nextInt(4)]);
                    builder.setPositiveButton("确定", ShakeActivity.this);
                    builder.show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                builder.setMessage(tips[new Random().nextInt(4)]);
                // Uses its own listener, which also only clears isExecuting.
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isExecuting = false;
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * 显示摇一摇的结果
     *
     * @param data 可能是购物券Or商品
     */
    private void showShakeData(String data) {
        shake_result.setVisibility(View.VISIBLE);
        // Goods results arrive as a JSON object string and coupons as a bare amount, so a brace
        // anywhere in the text selects the goods branch. Example: data "5" shows 恭喜您获得5元购物券一张.
        if (data.indexOf("{") != -1) {//商品数据
            try {
                JSONObject json = new JSONObject(data);
                isGoods = true;
                goodsName.setText(json.getString("commodityName"));
                bitmapUtils.display(goodsImg, json.getString("commodityUrl"));
                gId = json.getString("genusId");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally so that a malformed goods object still reopens the shake
                // gate.
                isExecuting = false;
            }
        } else {
            isGoods = false;
            goodsName.setText("恭喜您获得" + data + "元购物券一张");
            bitmapUtils.display(goodsImg, "assets/pay_balance.png");
            isExecuting = false;
        }
    }

    /**
     * 点击回退键关闭当前的Activity
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press finishes the screen directly and consumes the event. Other keys go to
        // the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Shared confirm handler for the too-fast and no-win dialogs; it reopens the shake gate.
        isExecuting = false;
    }

}
