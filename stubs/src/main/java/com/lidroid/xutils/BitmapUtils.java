/*
 * Stand-in for xUtils 2's com.lidroid.xutils.BitmapUtils (xUtils is served by no registry), with only
 * the members the app calls. display() shows a picture on an ImageView (as its image) or on any other
 * View (as its background). The uri is an http(s) URL (downloaded on a background thread, shown on the
 * main thread, the loading image meanwhile), "assets/<name>" (read from the app's assets) or a local
 * file path. A null or empty uri, or a picture that cannot be had, shows the failed image if one is
 * configured. No caching: the cache directory and memory size are accepted and not used.
 */
package com.lidroid.xutils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;
	private static final String ASSETS_PREFIX = "assets/";

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapUtils");
			thread.setDaemon(true);
			return thread;
		}
	});

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	/** The uri each view was last given (main thread only), so that a late download does not cover a newer picture. */
	private final Map<View, String> current = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public BitmapUtils(Context context, String diskCachePath) {
		this(context);
	}

	public BitmapUtils(Context context, String diskCachePath, int memoryCacheSize) {
		this(context);
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public void display(final View container, final String uri) {
		current.put(container, uri);
		if (uri == null || uri.length() == 0) {
			showResource(container, loadFailedImage);
		} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
			showResource(container, loadingImage);
			final Handler handler = new Handler(Looper.getMainLooper());
			EXECUTOR.execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = download(uri);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (uri.equals(current.get(container))) {
								show(container, bitmap);
							}
						}
					});
				}
			});
		} else {
			show(container, decodeLocal(uri));
		}
	}

	private void show(View container, Bitmap bitmap) {
		if (bitmap == null) {
			showResource(container, loadFailedImage);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void showResource(View container, int resId) {
		if (resId == 0) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageResource(resId);
		} else {
			container.setBackgroundResource(resId);
		}
	}

	private Bitmap decodeLocal(String uri) {
		if (uri.startsWith(ASSETS_PREFIX)) {
			try (InputStream in = context.getAssets().open(uri.substring(ASSETS_PREFIX.length()))) {
				return BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				return null;
			}
		}
		return BitmapFactory.decodeFile(uri);
	}

	private static Bitmap download(String uri) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			try (InputStream in = connection.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
