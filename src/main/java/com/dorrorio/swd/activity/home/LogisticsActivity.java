/*
 * Collects a tracking number and a courier name, then opens QueryLogisticsResult with a
 * tracking-query URL built from the two. The spinner's onItemSelected stores the chosen name in
 * selectExpressName, and queryLogistics reads it when the button is pressed. Nothing is sent
 * unless both a number and a real courier have been given.
 */
package com.dorrorio.swd.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorrorio.swd.R;

import java.net.URLEncoder;

public class LogisticsActivity extends AppCompatActivity implements Spinner.OnItemSelectedListener{

    private static final String TAG = "LogisticsActivity";

    private ImageView mTitleBack;
    private TextView mTitleContent;
    private EditText mNumberEditText;
    private Spinner mExpressSpinner;
    private Button button;

    /**
     * Index 0 is a prompt entry, not a courier; queryLogistics refuses it.
     */
    private String[] expressNames = new String[]{
            "请选择快递公司","顺丰快递","韵达快递","申通快递","百世汇通","天天快递","国通快递"
    };
    /**
     * Stays null until the spinner reports a selection, and queryLogistics treats null like the
     * prompt.
     */
    private String selectExpressName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.see_logistics);
        initView();
        initData();
    }

    private void initView(){
        mTitleBack = (ImageView)findViewById(R.id.common_title_left_back);
        mTitleContent = (TextView)findViewById(R.id.common_title_content);
        mNumberEditText = (EditText)findViewById(R.id.number);
        mExpressSpinner = (Spinner)findViewById(R.id.express);
        button = (Button)findViewById(R.id.queryLogistics);
    }

    private void initData(){
        mTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleContent.setText("查看物流");

        ArrayAdapter<String> _Adapter=new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,expressNames);
        mExpressSpinner.setAdapter(_Adapter);
        mExpressSpinner.setOnItemSelectedListener(this);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryLogistics();
            }
        });
    }

    public void queryLogistics(){
        String number = mNumberEditText.getText().toString();
        // An empty number, no selection, or the prompt entry makes the button do nothing, with no
        // message to the user.
        if(!number.equals("") && selectExpressName != null && !selectExpressName.equals(expressNames[0])){
            Intent intent = new Intent(this,QueryLogisticsResult.class);
            // The courier name is Chinese text, so it is URL-encoded; the number is appended
            // exactly as typed. The logged URL below shows the name unencoded.
            intent.putExtra("url","http://m.kuaidi100.com/index_all.html?type=" + URLEncoder.encode(selectExpressName) + "&postid=" + number);
            Log.i(TAG,"url=" + "http://m.kuaidi100.com/index_all.html?type=" + selectExpressName + "&postid=" + number);
            startActivity(intent);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position maps straight into expressNames because the adapter was built from that array.
        selectExpressName = expressNames[position];
        Log.i(TAG,"selectExpressName=" + selectExpressName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
