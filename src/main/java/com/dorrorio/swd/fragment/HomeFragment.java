/*
 * Builds the home screen: an auto-advancing ad pager with position dots, a second pager, a grid of
 * function entries, and several panels that open other activities. onCreateView loads the cached
 * ad images from the "location" preferences and binds the views. initData then wires the listeners
 * and adapters and starts a Handler message chain that advances both pagers every 2.5 seconds.
 * onResume shows the cached school name, requests fresh ads over HTTP, and restarts the chain
 * after a pause; onPause cancels the pending tick. Entries that need an account check the
 * "logined" flag in the "config" preferences and open the login screen when it is unset.
 */
package com.dorrorio.swd.fragment;

import com.dorrorio.swd.AppConfig;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.LoginActivity;
import com.dorrorio.swd.activity.MainActivity;
import com.dorrorio.swd.activity.home.AttentionActivity;
import com.dorrorio.swd.activity.home.ClassifyActivity;
import com.dorrorio.swd.activity.home.LightActivity;
import com.dorrorio.swd.activity.home.ShakeActivity;
import com.dorrorio.swd.activity.home.WitClassRoom;
import com.dorrorio.swd.activity.home.WoService;
import com.dorrorio.swd.activity.home.gp.GenerationPayment;
import com.dorrorio.swd.activity.location.LocationActivity;
import com.dorrorio.swd.activity.mywallet.CardReplacement;
import com.dorrorio.swd.adapter.AdAdapter;
import com.dorrorio.swd.adapter.AppAdAdapter;
import com.dorrorio.swd.adapter.HomeFunctionAdapter;
import com.dorrorio.swd.bean.SchoolAdvertisement;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.views.NoSlideGridView;

import java.util.List;

import org.json.JSONObject;

/**
 * Listens to page changes of the ad pager itself, keeping mDefaultCurrent and the highlighted dot
 * in step with the page shown. The second pager uses its own anonymous listener.
 */
public class HomeFragment extends Fragment implements OnPageChangeListener {
    private static final String TAG = "HomeFragment";
    private ViewPager mAd;
    private ViewPager mApp;
    private ImageButton mineButton;
    private LinearLayout mDotll;
    private NoSlideGridView functionGridView;
    private HomeFunctionAdapter functionAdapter;
    private TextView homeSchool;
    private LinearLayout cardReplacement;
    private LinearLayout homeBt;
    private LinearLayout homeRecommendation;
    private LinearLayout newActivity;
    private LinearLayout witClassroom;
    private PullToRefreshScrollView refreshScrollView;
    /**
     * These are the absolute pager positions the carousel will select next. autoCarouselImage
     * advances them, and page selection overwrites them, so a manual swipe moves the starting
     * point.
     */
    private int mDefaultCurrent = 0;
    private int mAppDefaultCurrent = 0;
    /**
     * Index into mDots of the dot currently drawn as selected, so setDotStatus knows which one to
     * reset.
     */
    private int mCurrentDot;
    private final String mDefaultCity = "北京";
    /**
     * Message code of the carousel tick; onPause removes pending messages by this code to stop the
     * chain.
     */
    private final int AUTO_P = 0x154;
    private ImageView[] mDots;
    private AdAdapter mAdAdaoter;
    private AppAdAdapter appAdAdapter;

    //用于获取sp
    private SharedPreferences sps;
    /**
     * Preferences file "location": holds the schoolId sent with the ad request, the school name
     * and the '^'-joined ad image list.
     */
    private SharedPreferences sp;
    /**
     * Has exactly three slots after onCreateView; getSchoolAd writes fresh values into this same
     * array.
     */
    private String[] imageUrl;
    private HomeMineButtonClickListener cilckListener;//按钮监听器
    /**
     * Set by onPause and cleared by initData or onResume, so onResume restarts the tick only when
     * onPause has stopped it.
     */
    private boolean isStop = false;


    /**
     * Parallel to nameID: entry i of both arrays forms grid cell i. FunctionItemClickListener
     * switches on these positions, so reordering either array changes what each cell opens.
     */
    private int[] imageResID = {
            R.mipmap.home_jwmis,
            R.mipmap.home_acation,
            R.mipmap.home_attention,
            R.mipmap.home_teacher_area,
            R.mipmap.home_tesco_inn,
            R.mipmap.home_shake,
            R.mipmap.home_generation_payment,
            R.mipmap.home_wo_service
    };
    private int[] nameID = {
            R.string.home_jwmis,
            R.string.home_acation,
            R.string.home_attention,
            R.string.home_teacher_area,
            R.string.home_tesco_inn,
            R.string.home_shake,
            R.string.home_generation_payment,
            R.string.home_wo_service
    };

    /**
     * Each tick moves both pagers to their stored positions, then calls autoCarouselImage, which
     * advances the positions and queues the next tick. One message therefore keeps the chain alive
     * until it is removed.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // setCurrentItem fires onPageSelected, which writes this same value back into
            // mDefaultCurrent before autoCarouselImage increments it.
            mAd.setCurrentItem(mDefaultCurrent);
            mApp.setCurrentItem(mAppDefaultCurrent);
            autoCarouselImage();
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_new, container, false);
        // Must be read before initData, since the ad adapter and the start position are both built
        // from imageUrl.
        sp = getActivity().getSharedPreferences("location", Activity.MODE_PRIVATE);
        imageUrl = new String[3];
        // With nothing cached, three null slots are kept. A cached value is the '^'-joined list
        // written by getSchoolAd and is split back into its parts here, kept in three slots.
        if(!sp.getString("schoolAdImg", "").equals(""))
            imageUrl = java.util.Arrays.copyOf(sp.getString("schoolAdImg", "").split("\\^"), 3);
        // Fetched before initData wires the mine button, whose click handler calls this listener.
        cilckListener = MainActivity.getClick();
        initView(view);
        initData();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        mAd = (ViewPager) view.findViewById(R.id.image_vp);
        mApp = (ViewPager) view.findViewById(R.id.app_image_vp);
        mineButton = (ImageButton) view.findViewById(R.id.app_mine);
        mDotll = (LinearLayout) view.findViewById(R.id.image_dots);
        functionGridView = (NoSlideGridView) view.findViewById(R.id.home_function_gridview);
        homeSchool = (TextView) view.findViewById(R.id.home_school);
        cardReplacement = (LinearLayout) view.findViewById(R.id.card_replacement);
        homeBt = (LinearLayout) view.findViewById(R.id.home_bt);
        refreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView_home);
        homeRecommendation = (LinearLayout) view.findViewById(R.id.home_recommendation);
        newActivity = (LinearLayout) view.findViewById(R.id.new_activity);
        witClassroom = (LinearLayout) view.findViewById(R.id.wit_classroom);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        //配置sp
        sps = getActivity().getSharedPreferences("config", Activity.MODE_PRIVATE);
        //初始化广告栏
        mDefaultCurrent = (Integer.MAX_VALUE / 3) - (Integer.MAX_VALUE / 3) % imageUrl.length;
        // Needs mDotll bound by initView; marks dot 0 as selected to match the start page.
        initDots();
        mineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the listener obtained in onCreateView, so the host side handles the
                // mine button.
                cilckListener.onClick(v);
            }
        });
        functionAdapter = new HomeFunctionAdapter(getActivity(), nameID, imageResID);
        functionGridView.setAdapter(functionAdapter);
        functionGridView.setOnItemClickListener(new FunctionItemClickListener());
        homeSchool.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LocationActivity.class));
            }
        });
        cardReplacement.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(CardReplacement.class, true);
            }
        });
        // The first three children of the homeBt row each open LightActivity with their index as
        // name_position, so the row must hold at least three children.
        homeBt.getChildAt(0).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LightActivity.class);
                intent.putExtra("name_position", 0);
                startActivity(intent);
            }
        });
        homeBt.getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LightActivity.class);
                intent.putExtra("name_position", 1);
                startActivity(intent);
            }
        });
        homeBt.getChildAt(2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LightActivity.class);
                intent.putExtra("name_position", 2);
                startActivity(intent);
            }
        });
        witClassroom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three panels passes its own title and page address; the receiving
                // screen gets them as the "params" extra.
                openActivity(WitClassRoom.class, new String[]{"妙答课堂", "http://203.0.113.41/appHome/classroom.html"});
            }
        });
        homeRecommendation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(WitClassRoom.class, new String[]{"精彩推荐", "http://203.0.113.41/appHome/hotRecommended.html"});
            }
        });
        newActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(WitClassRoom.class, new String[]{"最新活动", "http://203.0.113.41/appHome/latestActivity.html"});
            }
        });
        mAdAdaoter = new AdAdapter(getActivity(), imageUrl);
        mAd.setAdapter(mAdAdaoter);
        // mDefaultCurrent was rounded down to a multiple of imageUrl.length. With three slots,
        // Integer.MAX_VALUE / 3 is 715827882, which leaves remainder 0, so the pager starts at
        // 715827882 and position % 3 gives the first image, matching dot 0.
        mAd.setCurrentItem(mDefaultCurrent);
        // Registered after setCurrentItem, so the initial jump does not pass through setDotStatus;
        // initDots has already highlighted dot 0.
        mAd.addOnPageChangeListener(this);
        appAdAdapter = new AppAdAdapter(getActivity());
        mApp.setAdapter(appAdAdapter);
        // Integer.MAX_VALUE / 5 is 429496729; unlike the ad pager, this start is not rounded to
        // any page count.
        mAppDefaultCurrent = (Integer.MAX_VALUE / 5);
        mApp.setCurrentItem(mAppDefaultCurrent);
        mApp.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the second pager's tick in step with manual swipes, as onPageSelected does
                // for the ad pager.
                mAppDefaultCurrent = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 轮播从这里开始，onResume 不必再起一条
        isStop = false;
        autoCarouselImage();
    }

    /**
     * 获取广告内容
     */
    private void getSchoolAd() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("level", "1");
        // schoolId is sent as text; with no stored id, the value "-1" is sent.
        params.addBodyParameter("schoolId", sp.getInt("schoolId", -1)+"");
        HttpUtils utils = new HttpUtils(AppConfig.TIME_OUT);
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + "Dorrorio/advertisement/findAdvertisement.do", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Only code 0 is handled. Other codes and onFailure leave the displayed school
                    // name and the cached ad list as they were.
                    if (json.getInt("code") == 0) {
                        List<SchoolAdvertisement> scads = GsonTools.getClasses(json.getString("data"), SchoolAdvertisement.class);
                        // An empty data list makes get(0) throw, which the catch below absorbs, so
                        // nothing is updated.
                        homeSchool.setText(scads.get(0).getSchoolname());
                        // Stored so onResume can show the name before the next response arrives.
                        sp.edit().putString("school", scads.get(0).getSchoolname()).commit();
                        String imgUrl = "";
                        // 最多保存三张广告图
                        for (int i = 0; i < scads.size(); i++) {
                            if (i > 2)
                                break;
                            // Slots past the number of returned ads keep their earlier values.
                            imageUrl[i] = scads.get(i).getGenre();
                            // A separator follows every element except the list's last one. Two
                            // ads a and b give "a^b". Five ads stop after three and give "a^b^c^",
                            // whose trailing separator String.split drops when onCreateView reads
                            // it back.
                            if (i != scads.size() - 1)
                                imgUrl += imageUrl[i] + "^";
                            else
                                imgUrl += imageUrl[i];
                        }
                        sp.edit().putString("schoolAdImg", imgUrl).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    //自动轮播
    private void autoCarouselImage() {
        // Positions only grow; the ad page shown is position % 3, and the dot is position % dot
        // count.
        mDefaultCurrent++;
        mAppDefaultCurrent++;
        //设置轮播时间
        mHandler.sendEmptyMessageDelayed(AUTO_P, 2500);

    }

    private void initDots() {
        // One dot per child of the dot container, in layout order. At least one child is required,
        // since dot 0 is set below.
        mDots = new ImageView[mDotll.getChildCount()];

        for (int i = 0; i < mDots.length; i++) {
            mDots[i] = (ImageView) mDotll.getChildAt(i);

        }

        mDots[0].setImageResource(R.drawable.bg_image_dot_org);
        mCurrentDot = 0;
    }

    private void setDotStatus(int position) {
        mDots[mCurrentDot].setImageResource(R.drawable.border_org_oral);
        // Marks the dot for this absolute position after clearing the previous one. For example,
        // position 715827884 with three dots marks dot 2, since 715827884 % 3 = 2.
        mDots[position % mDots.length]
                .setImageResource(R.drawable.bg_image_dot_org);
        mCurrentDot = position % mDots.length;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Removing the queued tick ends the chain, since each tick is what schedules the next one.
        mHandler.removeMessages(AUTO_P);
        isStop = true;
        Log.i(TAG,"onPause");
        super.onPause();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // After a manual swipe, the pending tick selects this same page again before incrementing,
        // so the carousel waits one extra interval before moving on.
        mDefaultCurrent = position;
        setDotStatus(position);

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        homeSchool.setGravity(Gravity.CENTER_VERTICAL);
        // The cached name is shown at once; getSchoolAd replaces it when a response with code 0
        // arrives.
        homeSchool.setText(sp.getString("school", ""));
        getSchoolAd();
        // The loop is already running after initData, so it is restarted only after a pause that
        // no initData has followed. Otherwise two message chains would run and the carousel would
        // advance twice as fast.
        if (isStop) {
            isStop = false;
            mHandler.sendEmptyMessageDelayed(AUTO_P, 2500);
            Log.i(TAG,"onResume");
        }

        super.onResume();
    }

    private class FunctionItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow nameID order. Positions 0, 1 and 3 fall to the default toast, and
            // position 4 opens without the login check.
            switch (position) {
                case 2:
                    openActivity(AttentionActivity.class, true);
                    break;
                case 4:
                    openActivity(ClassifyActivity.class, false);
                    break;
                case 5:
                    openActivity(ShakeActivity.class, true);
                    break;
                case 6:
                    openActivity(GenerationPayment.class, true);
                    break;
                case 7:
                    openActivity(WoService.class, true);
                    break;
                default:
                    Toast.makeText(getActivity(), "敬请期待", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When needLogin is true and the "logined" flag in the config prefs is not set, the login screen
     * opens instead. The target is not opened afterwards.
     */
    private void openActivity(Class cls, boolean needLogin) {
        if (needLogin && !sps.getBoolean("logined", false)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            startActivity(new Intent(getActivity(), cls));
        }
    }

    /**
     * Unlike the boolean overload, this one always requires login; when logged in, the array is
     * attached as the "params" extra.
     */
    private void openActivity(Class cls, String[] params) {
        if (!sps.getBoolean("logined", false)) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), cls);
            intent.putExtra("params", params);
            startActivity(intent);
        }
    }

    /**
     * Obtained through MainActivity.getClick(); only the mine button's clicks are forwarded to it.
     */
    public interface HomeMineButtonClickListener {
        public void onClick(View view);
    }
}
