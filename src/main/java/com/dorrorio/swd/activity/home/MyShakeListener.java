/*
 * Treats any accelerometer reading above maxValue on any axis as a shake. On a shake it vibrates,
 * sends an empty message with what 5508 to the caller's Handler, and plays a shake sound. The
 * Vibrator and Handler come from the caller. The sound is loaded in the constructor. The static
 * ShakeActivity.isExecuting flag holds back all three reactions while it is set.
 */
package com.dorrorio.swd.activity.home;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.dorrorio.swd.R;

import java.util.HashMap;

class MyShakeListener implements SensorEventListener {
	private static final String TAG = "MyShakeListener";
	private Handler mHandler;// 声明Handler变量
	private Vibrator mVibrator;// 声明Vibrator变量
	private Activity context;
	/**
	 * Accelerometer values are in m/s²; a phone at rest reads about 9.8 on one axis, below 14, so
	 * only a jolt trips it, such as x = 15.
	 */
	private int maxValue = 14;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundPoolMap;
	private int streamVolume;

	/* Constructor */
	public MyShakeListener(Activity context, Vibrator vibrator, Handler handler) {
		this.mHandler = handler;
		this.context = context;
		this.mVibrator = vibrator;// 为Vibrator变量赋值
		initSounds();// 实例化SoundPool
	}

	public void onSensorChanged(SensorEvent event) {
		// 获得传感器类型
		int sensorType = event.sensor.getType();
		// 获取三个方向值
		float[] values = event.values;

		Log.i(TAG, "位置x：" + values[0] + "----位置y：" + values[1] + "-----位置z：" + values[2]);

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			if ((Math.abs(values[0]) > maxValue || Math.abs(values[1]) > maxValue || Math.abs(values[2]) > maxValue)) {
				// Vibration pattern in milliseconds, read as wait 100, vibrate 400, wait 100,
				// vibrate 400; the repeat index -1 plays it once.
				long[] pattern = { 100, 400, 100, 400 };// 停止 开启 停止 开启
				// The flag is read on every event, so each reading over the threshold while it is
				// false triggers again.
				if (!ShakeActivity.isExecuting) {
					mVibrator.vibrate(pattern, -1);// 手机振动
					mHandler.sendEmptyMessage(5508);
					play(2, 0);// 播放指定音效
				}
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private void initSounds() {
		// Up to 100 streams at once on the music stream; the third argument is sample-rate
		// quality.
		soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 100);
		soundPoolMap = new HashMap<Integer, Integer>();
		AudioManager mgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		streamVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Registers the shake sound under key 2, the key play(2, 0) looks up.
		loadSfx(R.raw.shake, 2);

	}

	private void loadSfx(int raw, int ID) {
		// SoundPool.load works in the background, so a play call before loading ends may make no
		// sound.
		soundPoolMap.put(ID, soundPool.load(context, raw, ID));
	}

	private void play(int sound, int uLoop) {
		// uLoop 0 plays the sound once, at priority 1 and normal rate.
		soundPool.play(soundPoolMap.get(sound), streamVolume, streamVolume, 1, uLoop, 1.0f);
	}

}
