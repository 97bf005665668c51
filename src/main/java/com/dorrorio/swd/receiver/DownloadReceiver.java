/*
 * Reacts to two DownloadManager broadcasts. When a download completes, it compares the download's
 * id with the one stored under "id" in the "download" preferences. If they match, it opens the
 * installer on the file's URI; other downloads are ignored. When a download notification is
 * clicked, it opens the system downloads list.
 */
package com.dorrorio.swd.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * 新版本下载的广播：下载完成后打开安装界面，点击下载通知时打开下载列表
 */
public class DownloadReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// -1 means the extra was missing. Checking for it first keeps a missing id from
			// matching the -1 default of an empty preference.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			SharedPreferences sp = context.getSharedPreferences("download", Context.MODE_PRIVATE);
			if (id != -1 && id == sp.getLong("id", -1)) {
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				// Null when the download did not succeed, and in that case nothing is opened.
				Uri uri = downloadManager.getUriForDownloadedFile(id);
				if (uri != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(uri, "application/vnd.android.package-archive");
					// NEW_TASK is needed because a receiver's context is not an activity. The read
					// grant lets the installer open the content URI.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(install);
				}
			}
		} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			Intent downloads = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
			downloads.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(downloads);
		}
	}
}
