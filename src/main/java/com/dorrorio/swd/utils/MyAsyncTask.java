/*
 * Runs a form POST on a background thread through HttpUtils.executePostByClient. The raw result,
 * tagged with the caller's responseCode, is handed to a listener on the main thread. The url and
 * IMIE must be set, and a listener registered, before execute, because onPostExecute calls the
 * listener directly.
 */
package com.dorrorio.swd.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyAsyncTask extends AsyncTask<List<NameValuePair>, Integer, String> {
    private static final String TAG = "MyAsyncTask";
    private String url;//请求地址
    private String IMIE;
    private int responseCode;
    private OnResultListener mOnResultListener;
 
    public void setUrl(String url) {
        this.url = url;
    }
 
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
 
    public void setIMIE(String IMIE) {
        this.IMIE = IMIE;
    }
 
    public void setdDatas(String url, int responseCode, String IMIE) {
        this.url = url;
        this.IMIE = IMIE;
        this.responseCode = responseCode;
    }
 
    @Override
    protected String doInBackground(List<NameValuePair>... params) {
        // Only the first list passed to execute is sent.
        String result = HttpUtils.executePostByClient(params[0], url, IMIE);
        Log.i(TAG, "post request result :" + result);
        return result;
    }
 
    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The listener gets back the responseCode given to the setters, which lets one listener
        // tell several tasks apart.
        mOnResultListener.onResult(responseCode, s);
    }
 
    public void setOnResultListener(OnResultListener onRsultListener) {
        // Only the first listener is kept, and later calls are ignored while one is set.
        if (mOnResultListener == null) {
            mOnResultListener = onRsultListener;
        }
    }
 
    /**
     * 回调接口，当请求结束后会回调onResult方法
     */
    public interface OnResultListener {
        public void onResult(int requestCode, String result);
    }
}
