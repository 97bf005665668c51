package com.dorrorio.swd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Runs the app the way its host would: starts the launcher activity with the manifest's
 * permissions granted, follows the activities and services it starts and the results it
 * returns, and reads and works the screen. Used by the tests and by AppHost.
 * It also plays the device's part: an accelerometer, mounted storage, the camera, the gallery, the contacts
 * (DeviceContacts) and the download manager, answering the app's requests to them.
 */
public class AppDriver {

	private static StubServer server;

	/** The stand-in server, started once per JVM; AppConfig.SERVICE_HOST points at it. */
	public static synchronized StubServer server() {
		if (server == null) {
			try {
				server = StubServer.start(Integer.getInteger("swd.port", 0));
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("swd.host", server.baseUrl());
		}
		return server;
	}

	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Application app = RuntimeEnvironment.getApplication();
	private int toastsSeen;
	/** The intents sent to other apps since the screen was last read. */
	private final StringBuilder sent = new StringBuilder();
	/** The caller and intent of the latest request to another app, which a photo or contact answers. */
	private Object[] pending;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final DeviceContacts contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
	private int downloads;

	public AppDriver() throws Exception {
		server();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null) {
			shadowOf(app).grantPermissions(info.requestedPermissions);
		}
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The seed account of the stand-in server (stubs/server/seed.json). */
	public static final String PHONE = "13800000000";
	public static final String PASSWORD = "123456";
	private static int users;

	/** Registers a new account through the server's register call, with PASSWORD; returns its phone. */
	public static String newUser() {
		StubServer server = server();
		String phone = String.format("139%08d", ++users);
		post("Dorrorio/validation/getValidateCode.do", "phone=" + phone + "&type=1");
		String code = server.account().lastCode(phone, 1);
		post("Dorrorio/user/register.do", "phone=" + phone + "&code=" + code + "&passWord="
				+ java.net.URLEncoder.encode(com.dorrorio.swd.utils.AES.encryptECB(PASSWORD, null), java.nio.charset.StandardCharsets.UTF_8));
		return phone;
	}

	private static void post(String path, String form) {
		try {
			java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl() + path).openConnection();
			http.setDoOutput(true);
			http.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			http.getInputStream().readAllBytes();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs in through the app's own login screen. */
	public void login(String phone, String password) {
		start(com.dorrorio.swd.activity.LoginActivity.class);
		type("phone_number", phone);
		type("password", password);
		click("login");
		waitFor(() -> com.dorrorio.swd.AppConfig.logined && !(current() instanceof com.dorrorio.swd.activity.LoginActivity));
	}

	/** Sets the device's last known position, which the location stand-in reports. */
	public static void position(double longitude, double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(longitude);
		fix.setLatitude(latitude);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Sends one accelerometer reading to the listeners, as the device does. */
	public void shake(float x, float y, float z) {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { x, y, z }).setTimestamp(System.nanoTime()).build());
		run(100);
	}

	/** Answers the open camera or gallery request with the file, as the device's app would. */
	public void photo(File file) throws IOException {
		Intent request = answering(MediaStore.ACTION_IMAGE_CAPTURE, Intent.ACTION_PICK);
		Intent result = new Intent();
		if (MediaStore.ACTION_IMAGE_CAPTURE.equals(request.getAction())) {
			Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			if (MediaStore.AUTHORITY.equals(output.getAuthority())) {
				// the media store's entry keeps the picture's path
				RoboCursor entry = new RoboCursor();
				entry.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
				entry.setResults(new Object[][] { { file.getAbsolutePath() } });
				shadowOf(app.getContentResolver()).setCursor(output, entry);
			} else {
				try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
					Files.copy(file.toPath(), out);
				}
			}
		} else if (MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(request.getData())) {
			result.setData(Uri.fromFile(file));
		} else {
			throw new AssertionError("no camera or gallery open");
		}
		answer(result);
	}

	/** Answers the open pick of a contact with the contact of that name and phone, added if the device lacks it. */
	public void contact(String name, String phone) {
		Intent request = answering(Intent.ACTION_PICK);
		if (!ContactsContract.Contacts.CONTENT_URI.equals(request.getData())) {
			throw new AssertionError("no contact pick open");
		}
		answer(new Intent().setData(contacts.contact(name, phone)));
	}

	private Intent answering(String... actions) {
		if (pending == null || !Arrays.asList(actions).contains(((Intent) pending[1]).getAction())) {
			throw new AssertionError("no " + String.join(" or ", actions) + " open");
		}
		return (Intent) pending[1];
	}

	private void answer(Intent result) {
		shadowOf((Activity) pending[0]).receiveResult((Intent) pending[1], Activity.RESULT_OK, result);
		pending = null;
		run(100);
	}

	/** Closes every screen and launches the app again; its stored data stays. */
	public Activity relaunch() {
		while (!stack.isEmpty()) {
			ActivityController<? extends Activity> controller = stack.pop();
			if (controller.get() == top) {
				controller.pause().stop();
			}
			controller.destroy();
		}
		requests.clear();
		pending = null;
		return launch();
	}

	/** Starts the manifest's launcher activity. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return open(intent);
	}

	public <T extends Activity> T start(Class<T> cls) {
		return start(new Intent(app, cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T start(Intent intent) {
		return (T) open(intent);
	}

	private Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			if (!stack.isEmpty()) {
				stack.peek().pause().stop();
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			stack.push(controller);
			top = controller.get();
			return top;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T current(Class<T> cls) {
		Activity activity = current();
		if (!cls.isInstance(activity)) {
			throw new AssertionError("on " + (activity == null ? "no screen" : activity.getClass().getSimpleName())
					+ ", not " + cls.getSimpleName() + "\n" + screen());
		}
		return (T) activity;
	}

	/** Runs the main looper and the clock for about ms milliseconds, following what the app starts. */
	public void run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the app until cond holds; fails after 10 s. */
	public void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out\n" + screen());
			}
			step();
		}
	}

	/** Runs the app until a screen of cls is on top. */
	public <T extends Activity> T waitFor(Class<T> cls) {
		waitFor(() -> cls.isInstance(current()));
		return current(cls);
	}

	private void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		follow();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void follow() {
		download();
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			startService(next);
		}
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null || !next.getComponent().getClassName().startsWith(app.getPackageName())) {
				sent.append("intent: ").append(next.getAction()).append(' ').append(next.getType()).append(' ').append(next.getData()).append('\n');
				pending = new Object[] { current(), next };
				continue;
			}
			Activity caller = current();
			requests.put(open(next), new Object[] { caller, next });
		}
		boolean topGone = false;
		List<Object[]> results = new ArrayList<>();
		for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext();) {
			ActivityController<? extends Activity> controller = it.next();
			Activity activity = controller.get();
			if (activity.isFinishing()) {
				it.remove();
				if (activity == top) {
					controller.pause().stop();
					topGone = true;
				}
				controller.destroy();
				Object[] request = requests.remove(activity);
				if (request != null) {
					results.add(new Object[] { request[0], request[1], activity });
				}
			}
		}
		if (topGone && !stack.isEmpty()) {
			Activity below = stack.peek().get();
			for (Object[] result : results) {
				if (result[0] == below) {
					Activity finished = (Activity) result[2];
					shadowOf(below).receiveResult((Intent) result[1], shadowOf(finished).getResultCode(),
							shadowOf(finished).getResultIntent());
				}
			}
			stack.peek().restart().resume();
			top = below;
		}
	}

	/** Plays the download manager: fetches each new download into its destination and announces it done. */
	private void download() {
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		while (downloads < manager.getRequestCount()) {
			DownloadManager.Request request = manager.getRequest(downloads++);
			File destination = new File(shadowOf(request).getDestination().getPath());
			try (InputStream in = new java.net.URL(shadowOf(request).getUri().toString()).openStream()) {
				Files.copy(in, destination.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
				continue;
			}
			shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
			app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, shadowOf(request).getId()));
		}
	}

	private final Map<Activity, Object[]> requests = new HashMap<>();
	/** The resumed activity. */
	private Activity top;

	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(cls, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Goes back, as the back key does. */
	public void back() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.onBackPressed();
		} else {
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		run(100);
	}

	/** Finds a shown view by its id name or its text: dialogs and pop-ups first, then the screen. */
	public View find(String idOrText) {
		for (View root : roots()) {
			View found = find(root, idOrText);
			if (found != null) {
				return found;
			}
		}
		throw new AssertionError("no view '" + idOrText + "'\n" + screen());
	}

	public boolean shows(String idOrText) {
		for (View root : roots()) {
			if (find(root, idOrText) != null) {
				return true;
			}
		}
		return false;
	}

	public void click(String idOrText) {
		View view = find(idOrText);
		View target = view;
		while (!target.isClickable() && target.getParent() instanceof View && !(target.getParent() instanceof AdapterView)) {
			target = (View) target.getParent();
		}
		if (!target.performClick()) {
			for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
				if (row.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					int position = list.getPositionForView(row);
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
					break;
				}
			}
		}
		run(100);
	}

	/** Taps row position (headers not counted) of the list or grid with the given id, turns a pager to that page or picks a spinner's entry. */
	public void clickItem(String listId, int position) {
		View view = find(listId);
		if (view instanceof ViewPager) {
			((ViewPager) view).setCurrentItem(position);
			run(100);
			return;
		}
		if (view instanceof Spinner) {
			// its listener hears the choice once, after layout, as on a device
			System.setProperty("robolectric.useRealSpinnerSelection", "true");
			try {
				((Spinner) view).setSelection(position);
				run(200);
			} finally {
				System.clearProperty("robolectric.useRealSpinnerSelection");
			}
			return;
		}
		if (view instanceof PullToRefreshBase) {
			view = ((PullToRefreshBase<?>) view).getRefreshableView();
		}
		AdapterView<?> list = (AdapterView<?>) view;
		if (list instanceof ListView) {
			position += ((ListView) list).getHeaderViewsCount();
		}
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		run(100);
	}

	/** Pulls a pull-to-refresh list up at its end, as a finger does, for its next page. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void pullUp(String id) {
		PullToRefreshBase view = (PullToRefreshBase) find(id);
		try {
			java.lang.reflect.Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener2) listener.get(view)).onPullUpToRefresh(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		run(300);
	}

	public void type(String id, String text) {
		((EditText) find(id)).setText(text);
	}

	public String text(String id) {
		return ((TextView) find(id)).getText().toString();
	}

	public String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The windows the screen shows: each pop-up and dialog of the current activity, topmost first, then the activity. */
	private List<View> roots() {
		List<View> roots = new java.util.ArrayList<>();
		Activity activity = current();
		if (activity == null) {
			return roots;
		}
		View screen = activity.getWindow().getDecorView();
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			Context owner = window.getContext();
			while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
				owner = ((ContextWrapper) owner).getBaseContext();
			}
			// a window being removed has lost its parent already
			if (owner == activity && window != screen && window.getParent() != null) {
				roots.add(0, window);
			}
		}
		roots.add(screen);
		return roots;
	}

	private View find(View view, String idOrText) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (idOrText.equals(idName(view))
				|| (view instanceof TextView && idOrText.contentEquals(((TextView) view).getText()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), idOrText);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String idName(View view) {
		if (view.getId() == View.NO_ID || (view.getId() >>> 24) == 0) {
			return null;
		}
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Resources.NotFoundException e) {
			return null;
		}
	}

	/** The screen as a person sees it: the activity, its shown texts (with their ids), dialogs and new toasts. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		List<Toast> toasts = shadowOf(app).getShownToasts();
		if (toastsSeen < toasts.size()) {
			toastsSeen = toasts.size();
			out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		Activity activity = current();
		out.append(sent);
		sent.setLength(0);
		out.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getSimpleName()).append('\n');
		List<View> roots = roots();
		for (int i = 0; i < roots.size(); i++) {
			if (i < roots.size() - 1) {
				out.append("-- dialog --\n");
			}
			dump(roots.get(i), out);
		}
		return out.toString();
	}

	private void dump(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(view);
		CharSequence text = view instanceof TextView ? ((TextView) view).getText() : "";
		if (view instanceof CompoundButton) {
			out.append(id == null ? "" : "[" + id + "] ").append(((CompoundButton) view).isChecked() ? "(ticked) " : "(not ticked) ").append(text).append('\n');
		} else if (text.length() > 0 || view instanceof EditText) {
			CharSequence hint = ((TextView) view).getHint();
			out.append(id == null ? "" : "[" + id + "] ").append(text.length() > 0 ? text : "(" + (hint == null ? "" : hint) + ")").append('\n');
		} else if (id != null && view.isClickable()) {
			out.append("[").append(id).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), out);
			}
		}
	}
}
