/*
 * Posts an input stream as a PNG file part, plus text fields, as a multipart request to a path
 * under AppConfig.SERVICE_HOST, and returns the UTF-8 response body. A single shared instance is
 * kept, and each getInstance call replaces its preferences object. doUpload reads that object for
 * the stored user key only while MyApplication.swdKey is empty. Once the key is loaded into that
 * static field, it is sent as a swdKey cookie on this request and on later ones. Any exception or
 * any status other than 200 yields null.
 */
package com.dorrorio.swd.utils;

import android.util.Log;

import com.dorrorio.swd.AppConfig;
import com.dorrorio.swd.MyApplication;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 文件上传（multipart/form-data），如上传头像
 */
public class FileUploadUtils {

	private static final String TAG = "FileUploadUtils";

	private static FileUploadUtils instance;

	private SignSharedPreferences sp;

	private FileUploadUtils() {
	}

	/**
	 * The instance is created only once, but sp is overwritten on every call, so the preferences
	 * passed by the latest caller are the ones used by every holder of the instance.
	 */
	public static synchronized FileUploadUtils getInstance(SignSharedPreferences sp) {
		if (instance == null) {
			instance = new FileUploadUtils();
		}
		instance.sp = sp;
		return instance;
	}

	/**
	 * 上传图片，文件域名为 file
	 * @param is 图片数据（PNG）
	 * @param url 请求地址（相对于服务器地址）
	 * @param params 其它表单参数
	 * @return 响应内容，失败时返回 null
	 */
	public String doUpload(InputStream is, String url, HashMap<String, String> params) {
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), AppConfig.TIME_OUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), AppConfig.TIME_OUT);
		try {
			HttpPost post = new HttpPost(AppConfig.SERVICE_HOST + url);
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			// The part is named "file" with the file name "upload.png"; the entity writes the
			// stream's bytes while the request is sent.
			builder.addBinaryBody("file", is, ContentType.create("image/png"), "upload.png");
			for (Map.Entry<String, String> entry : params.entrySet()) {
				builder.addTextBody(entry.getKey(), entry.getValue(),
						ContentType.create("text/plain", Consts.UTF_8));
			}
			post.setEntity(builder.build());
			// The key is read from preferences only when the shared static is empty; if
			// preferences also hold an empty key, no Cookie header is added.
			if ("".equals(MyApplication.swdKey)) {
				MyApplication.swdKey = sp.getUserKey();
			}
			if (!"".equals(MyApplication.swdKey)) {
				post.addHeader("Cookie", "swdKey=" + MyApplication.swdKey);
			}
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e(TAG, "upload failed: " + url, e);
		} finally {
			// Runs on success, on a non-200 reply and on an exception, so the client's connections
			// are released in every case.
			client.getConnectionManager().shutdown();
		}
		return result;
	}
}
