/*
 * Copies a bundled APK asset into the disk cache directory and opens the system package installer
 * on it. copyApk skips the copy when the target file already exists, so later calls reuse the
 * first copy and launch the installer again.
 */
package com.dorrorio.swd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dorrorio.swd.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetUtils {
	/**
	 * 拷贝upacp.apk
	 * @param assetFile
	 * @param newPath
	 */
	private static boolean copyApk(Context context, String assetFile, String newPath) {
		try {
			File file = new File(newPath);
			if (file.exists()) {
				return true;
			} else {
				file.createNewFile();
				// Copies in 1 KB chunks, and the try-with-resources closes both streams before
				// true is returned.
				try (FileOutputStream out = new FileOutputStream(file);
						InputStream in = context.getAssets().open(assetFile)) {
					byte[] data = new byte[1024];
					int len = -1;
					while ((len = in.read(data)) > 0) {
						out.write(data, 0, len);
					}
				}
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 拷贝失败不留下残缺的文件
			new File(newPath).delete();
			return false;
		}
	}


	public static void addUpacpApk(Context context) {
		String apkPath = AppConfig.getDiskCacheDir(context, "upacp.apk");
		if (copyApk(context, "UPPayPluginExPro.apk", apkPath)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}


}
