/*
 * Holds app-wide constants and a few static helpers: the request timeout, the shared-preference
 * name, the server base address with its relative endpoint paths, two mutable process-wide flags,
 * and device queries for IP address, model, storage paths and running services. Other classes
 * build request URLs by appending an endpoint path to SERVICE_HOST, and they read TIME_OUT when
 * they create HTTP clients.
 */
package com.dorrorio.swd;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;

import com.dorrorio.swd.utils.StringUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 * 
 */
public class AppConfig {
	public final static String PLATFORM_CODE="1";
	public final static int DEFAULT_BORDER_WIDTH = 0;  
    public final static int DEFAULT_BORDER_COLOR = Color.BLACK;  
    public final static boolean DEFAULT＿BORDER_OVERLAY = false;
    
	public final static int REGISTER_SUCCESSED = 0;
	public final static int REGISTER_FAILED = 1;
	public final static int GET_VALIDATE_CODE_SUCCESS = 32;
	public final static int GET_VALIDATE_CODE_FAILED = 33;
	
	/**
	 * Mutable and process-wide; LoginActivity sets this to true after a login that returned a key,
	 * and also stores a logined flag in the SP_NAME preferences.
	 */
	public static boolean logined = false;
	public static boolean isExecuting = false;
	
	/**
	 * In milliseconds, so 20 * 1000 gives 20000; it is passed straight to the HttpUtils
	 * constructor by MyApplication and the activities.
	 */
	public final static int TIME_OUT = 20 * 1000;   //超时时间：20s
	public final static int SMS_DEFAULT_TIME = 180;
	
	public final static String SP_NAME="config";
	
	/**
	 * Read once at class load from the swd.host system property, with the built-in address as
	 * fallback. The value must end with a slash because the endpoint paths below have none and are
	 * joined to it by plain string concatenation.
	 */
	public final static  String SERVICE_HOST = System.getProperty("swd.host", "http://203.0.113.10:8080/");
	
	public static final String AREA_URL 				= "Dorrorio/area/findArea.do";
	public static final String REGISTER_URL 				= "Dorrorio/user/register.do";
	public static final String RESET_PASSWORD_URL 				= "Dorrorio/user/resetPassword.do";
	public static final String PHONE_VALIDATE_URL 				= "Dorrorio/validation/getValidateCode.do";
	public static final String FIND_BANKCARD_URL			="Dorrorio/bankcard/findBankCard.do";
	public static final String ADD_BANKCARD_URL			="Dorrorio/bankcard/addBankCard.do";
	public static final String DELETE_BANKCARD_URL			="Dorrorio/bankcard/deleteBankCard.do";

	
	/** 
	 * 获取本地IP地址
	 * @return 本地IP地址
	 */  
	public static  String getLocalIpAddress() {  
	    String ipAddress = null;  
	    try {  
	        // Walks every address of every interface and overwrites ipAddress on each match, so
	        // the last non-loopback IPv4 address found wins. The method returns null if nothing
	        // matches or if enumeration throws.
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {  
	            NetworkInterface nif = en.nextElement();  
	            for (Enumeration<InetAddress> inet = nif.getInetAddresses(); inet.hasMoreElements();) {  
	                InetAddress ip = inet.nextElement();  
	                if (!ip.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ip.getHostAddress())) {  
	                   ipAddress = ip.getHostAddress();  
	                }  
	            }  
	        }  
	    } catch (Exception e) {  
	        e.printStackTrace();  
	    }  
	    return ipAddress;  
	} 
	
	/** 
	 * 获取手机型号
	 * @return 手机型号
	 */  
	public static  String getPhoneModel() {  
	    return android.os.Build.MODEL;  
	} 
	
	/** 
	 * 获取安卓机中sd卡的目录
	 * @return 安卓机中sd卡的目录， 当且仅当SD卡挂载，否则返回 null
	 */  
	public static String getSdCardDir() {  
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().toString();
		}  
	    return null;  
	}
	
	/*** 
	 * 获取磁盘缓存根目录
	 */  
	public static String getDiskCacheDir(Context context, String uniqueName) {  
	    String cachePath;  
	    // Uses the app's external cache when external storage is mounted or is not removable;
	    // otherwise it uses the internal cache directory.
	    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {  
	        cachePath = context.getExternalCacheDir().getPath();  
	    } else {  
	        cachePath = context.getCacheDir().getPath();  
	    }  
	    // An empty name leaves the base path unchanged; with "cache", as LoginActivity passes, the
	    // result is the base path plus "/cache".
	    if(!StringUtils.idEmpty(uniqueName)){
	    	 cachePath +="/"+ uniqueName;  
	    }
	    return cachePath;  
	}  
	
	/**
	 * desc	:检测Service是否已经启动
	 * param context 
	 * param serviceName	传入服务的全路径名字
	 * return true 启动，false 停止
	 */
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		if(!StringUtils.idEmpty(serviceName)){
			ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the first 40 running services are examined, and an empty service name skips the
			// lookup entirely and yields false.
			List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
			if (myList.size() <= 0) {
				return false;
			}
			for (ActivityManager.RunningServiceInfo runningServiceInfo : myList) {
				String mName = runningServiceInfo.service.getClassName();
				if (mName.equals(serviceName)) {
					isWork = true;
					break; //如果存在的话立即退出。
				}
			}
		}
		return isWork;
	}

}
