/*
 * Checks a server for a newer app version and, if there is one, offers to download it through the
 * system DownloadManager. getServerVersion sends an HTTP GET and parses the JSON reply into
 * mNewApk. It then compares the reply's versionNumber with the installed versionName, read as a
 * double. If the server's is higher, showUpdateDialog lists the log entries, and confirming calls
 * downloadAndInstall. That method queues the APK download, saves the download id in preferences
 * and registers a DownloadReceiver for the download broadcasts. mNewApk is the shared state
 * linking these steps.
 */
package com.dorrorio.swd.utils;

import com.dorrorio.swd.AppConfig;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dorrorio.swd.bean.NewApk;
import com.dorrorio.swd.dialog.MyDialog;
import com.dorrorio.swd.receiver.DownloadReceiver;

import java.io.File;

import org.json.JSONObject;

/**
 * 实现应用程序版本更新的检测 下载 更新等
 * 
 */
public class UpdateApp {

	/**
	 * Relative path appended to AppConfig.SERVICE_HOST to form the request address.
	 */
	private static final String URL = "Dorrorio/version/getNewVersion.do";
	
	private static final String TAG = "UpdateApp";

	private Context mContent;

	/**
	 * Set only in the success callback of getServerVersion; showUpdateDialog and
	 * downloadAndInstall read it, so they run only after a successful fetch.
	 */
	private NewApk mNewApk;

	public UpdateApp(Context context) {
		mContent = context;
	}

	/** 
	 * 从服务器获取最新的版本信息
	 */
	public void getServerVersion() {
		HttpUtils httpUtils = new HttpUtils(AppConfig.TIME_OUT);
		httpUtils.send(HttpRequest.HttpMethod.GET, AppConfig.SERVICE_HOST + URL,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObjectAll = new JSONObject(
									responseInfo.result);
							// Only a reply whose "code" string is "0" and that carries "data"
							// counts; other replies are ignored, and missing fields or malformed
							// JSON throw into the catch below, so no dialog appears.
							if (jsonObjectAll.getString("code").equals("0")
									&& jsonObjectAll.has("data")) {
								JSONObject data = jsonObjectAll
										.getJSONObject("data");
								mNewApk = new NewApk();
								mNewApk.setAppName(data.getString("appName"));
								mNewApk.setAppUrl(data.getString("appUrl"));
								mNewApk.setVersionNumber(data.getDouble("versionNumber"));
								mNewApk.setLog(data.getString("log"));
								// Compared as doubles: server 1.2 against installed "1.1" gives
								// 1.2 > 1.1, so the dialog opens; if the package lookup failed the
								// local value is -1.0, so any server number above that triggers
								// it.
								if (mNewApk.getVersionNumber() > getAppCurrentVersion()) {// 获取服务器是否有最新版本
									showUpdateDialog();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Failed requests are dropped with no message or retry.
					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 获取当前客户端版本信息
	 */
	private double getAppCurrentVersion() {
		PackageManager packageManager = mContent.getPackageManager();
		// Returned as -1.0 when the package info cannot be read.
		double versionCode = -1.0;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContent.getPackageName(), 0);
			// Uses versionName, not versionCode, so it expects a decimal string such as "1.3";
			// this catch covers only NameNotFoundException.
			versionCode = Double.valueOf(packInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	private void showUpdateDialog() {
		MyDialog.Builder builder = new MyDialog.Builder(mContent);
		builder.setTitle("新版本");
		// The log is one string with entries joined by "#": "Fix crash#Add chat" becomes two list
		// rows.
		String[] logs = mNewApk.getLog().split("#");
		builder.setListView(logs);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载新版本
				downloadAndInstall();
			}
		});
		builder.setNegativeButton("以后再说", null);
		builder.show();
	}

	/**
	 * 通过系统的服务（DownloadManager）进行下载
	 */
	private void downloadAndInstall() {
		/**
		 * 创建下载对象
		 */
		DownloadManager downloadManager = (DownloadManager) mContent.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(mNewApk.getAppUrl());
		DownloadManager.Request request = new DownloadManager.Request(uri);
		/**
		 * 允许通过移动网络和WiFi下载
		 */
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
		request.setVisibleInDownloadsUi(true);
		// deleteFile removes any earlier swd.apk and makes the folder, then returns its argument
		// unchanged, so the target is Downloads/swd/newapk/swd.apk.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, deleteFile("swd/newapk") + "/swd.apk");
		SharedPreferences sp = mContent.getSharedPreferences("download", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// The id exists only once the request is queued, so it is stored afterwards under "id" in
		// the "download" preferences.
		long id = downloadManager.enqueue(request);
		edit.putLong("id", id);
		edit.commit();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		// A new receiver is registered on each call, listening for both completion and
		// notification-click broadcasts.
		mContent.registerReceiver(new DownloadReceiver(),intentFilter);
	}
	
	private String deleteFile(String path) {	
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), path+"/swd.apk");
		// An existing file is deleted so the new download can take its name; otherwise parent
		// folders are created, since a file that exists already has them.
		if (file.exists()) {
			file.delete();
		}else{
			File parentFile = file.getParentFile();
			if (!parentFile.exists()) {
				parentFile.mkdirs();
			}
		}
		return path;
	}

}
