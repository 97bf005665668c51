/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (served by no registry; the
 * location is a device, so this is a plain stand-in). start() reports once, on the main thread, the
 * platform's last known location (android.location.LocationManager: GPS, then network; a test or the
 * user can set it) as a BDLocation of TypeGpsLocation, or a BDLocation of TypeCriteriaException when
 * there is none. The coordinates are passed on as the platform gives them.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			BDLocation location = lastKnownLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		handler.post(report);
	}

	public void stop() {
		handler.removeCallbacks(report);
	}

	private BDLocation lastKnownLocation() {
		BDLocation result = new BDLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		} catch (SecurityException e) {
			// no location permission: reported as no location
		}
		if (last == null) {
			result.setLocType(BDLocation.TypeCriteriaException);
		} else {
			result.setLocType(BDLocation.TypeGpsLocation);
			result.setLatitude(last.getLatitude());
			result.setLongitude(last.getLongitude());
		}
		return result;
	}
}
