/*
 * Shows a two-pane category screen: the left ListView lists first-level categories fetched from
 * the server, and the right GridView shows the second-level items of the selected one. The
 * launching Intent must supply a String array under parentId, whose element 0 is the title and
 * element 1 the parent id sent in the request. getClassify fills categories once. The grid adapter
 * holds a reference to the contents list, so both the initial load and nav clicks refill that same
 * list in place and then notify the adapter. Tapping a grid item opens goods details with that
 * item's id.
 */
package com.dorrorio.swd.activity.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.R;
import com.dorrorio.swd.activity.BaseActivity;
import com.dorrorio.swd.activity.goods.GoodsDetailActivity;
import com.dorrorio.swd.adapter.SpeciaContentAdapter;
import com.dorrorio.swd.adapter.SpecialFirstAdapter;
import com.dorrorio.swd.bean.Category;
import com.dorrorio.swd.bean.CategoryContent;
import com.dorrorio.swd.utils.GsonTools;
import com.dorrorio.swd.utils.MHttpUtils;
import com.dorrorio.swd.utils.SignSharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 专题分类：左侧一级分类，右侧二级分类内容
 */
public class SpecialClassify extends BaseActivity {

    private TextView mContentTitle;
    private ImageView mContentBack;
    private ListView classifyNav;
    private GridView classifyContent;
    public static final String TYPE_INTENT = "parentId";
    /**
     * Element 0 is the screen title and element 1 is the parentId request value. An array with
     * fewer than two elements fails in initData or getClassify.
     */
    private String[] st;
    private final String URL = "Dorrorio/category/getSecondCategory.do";
    private HttpUtils utils;
    private ProgressDialog dialog;
    private SpecialFirstAdapter firstAdapter;
    private List<Category> categories;
    private BitmapUtils bitmapUtils;
    private List<CategoryContent> contents;
    private SpeciaContentAdapter contentAdapter;
    /**
     * Index of the first-level category whose children are shown. The initial load uses it, and
     * nav clicks update it.
     */
    private int mDefault = 0;//进入时的默认Item
    public static View lastView = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specia_classify);
        st = getIntent().getStringArrayExtra(TYPE_INTENT);
        utils = new HttpUtils(AppConfig.TIME_OUT);
        initView();
        initData();
    }

    private void initView() {
        mContentTitle = (TextView) findViewById(R.id.common_title_content);
        mContentBack = (ImageView) findViewById(R.id.common_title_left_back);
        classifyNav = (ListView) findViewById(R.id.classify_nav);
        classifyContent = (GridView) findViewById(R.id.classify_content);

    }

    private void initData() {

        mContentTitle.setText(st[0]);//设置标题
        mContentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        classifyNav.setOnItemClickListener(new navSelectListener());//设置listview一级选项事件
        // Created empty before the adapter, which is built around this same list. Later loads
        // change its contents instead of replacing it.
        contents = new ArrayList<CategoryContent>();
        contentAdapter = new SpeciaContentAdapter(this, contents, initBitmapUtils());
        classifyContent.setAdapter(contentAdapter);//初始化右侧内容
        classifyContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SpecialClassify.this, GoodsDetailActivity.class);
                // position indexes contents, which matches what the grid shows after each
                // notifyDataSetChanged.
                intent.putExtra("goods_id", contents.get(position).getId());
                startActivity(intent);
            }
        });
        getClassify();
    }

    /**
     * 网络请求
     */
    private void getClassify() {
        RequestParams params = new RequestParams();
        // Indeterminate dialog shown before the request. Every callback path dismisses it.
        dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        params = MHttpUtils.getDefaultParams(params, new SignSharedPreferences(this));
        params.addBodyParameter("parentId", st[1]);
        utils.send(HttpRequest.HttpMethod.POST, AppConfig.SERVICE_HOST + URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("SWD_TAG", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Dismissed before code is checked, so a non-zero code leaves the screen empty
                    // with no message.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (json.getInt("code") == 0) {
                        categories = GsonTools.getClasses(json.getString("data"), Category.class);//解析成Data集合
                        if (null != categories) {
                            firstAdapter = new SpecialFirstAdapter(SpecialClassify.this, categories);
                            classifyNav.setAdapter(firstAdapter);
                            classifyNav.setSelection(0);
                            contents.clear();
                            // If the category list is empty, get(mDefault) throws. The catch below
                            // logs the error and both panes stay empty.
                            contents.addAll(categories.get(mDefault).getCategoryList());
                            contentAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("SWD_TAG", e + "-----" + s);
                if (dialog != null) {
                    dialog.dismiss();
                }
                showToastShort(R.string.network_exception);
            }
        });
    }


    private BitmapUtils initBitmapUtils() {
        // Uses a disk cache under the goods directory and a memory cache sized by
        // getMemoryCacheSize. Failed loads show default_img.
        bitmapUtils = new BitmapUtils(this, AppConfig.getDiskCacheDir(this, "goods"), getMemoryCacheSize());
        bitmapUtils.configDefaultLoadFailedImage(R.mipmap.default_img);
        return bitmapUtils;
    }

    /**
     * 获取内存缓存大小（最大可用内存的1/8）
     */
    public int getMemoryCacheSize() {
        // Example: a 256 MB heap limit is 268,435,456 bytes, so 33,554,432 bytes (32 MB) are
        // returned.
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        return maxMemory / 8;
    }

    /**
     * NavSelect事件
     */
    private class navSelectListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking the category already shown does nothing. Otherwise the highlight moves and
            // the grid is refilled from that category's children.
            if (mDefault != position) {
                firstAdapter.setSelectedPosition(position);
                firstAdapter.notifyDataSetChanged();
                contents.clear();
                contents.addAll(categories.get(position).getCategoryList());
                contentAdapter.notifyDataSetChanged();
                mDefault = position;
            }

        }
    }

}
