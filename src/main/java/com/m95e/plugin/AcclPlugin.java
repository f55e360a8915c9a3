/*
 * Detects a shake from accelerometer readings, plays a sound and sends notify.shake to the page
 * through the manager. init creates the player first and only then registers the listener, so
 * onSensorChanged never sees a null _player; close undoes both. Events are dropped while the
 * static _paused flag is set by the activity. The plugin answers no page messages.
 */
package com.m95e.plugin;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import org.json.JSONObject;

// 摇一摇: 播放提示音并向页面发送 notify.shake
public class AcclPlugin extends Plugin implements SensorEventListener {
	// 页面不在前台时不响应
	public static boolean _paused;

	/**
	 * Raw resource id that init passes to MediaPlayer.create.
	 */
	private final int _soundResId;
	private SensorManager _sensorManager;
	private MediaPlayer _player;

	public AcclPlugin(int soundResId) {
		super("accl");
		_soundResId = soundResId;
	}

	@Override
	public void init(PluginManager pluginManager) {
		super.init(pluginManager);
		Activity activity = pluginManager.getActivity();
		_player = MediaPlayer.create(activity, _soundResId);
		_sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		_sensorManager.registerListener(this, _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void close() {
		_sensorManager.unregisterListener(this);
		_player.release();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Squared magnitude avoids a square root: (20, 0, 9.8) gives 400 + 96.04 ≈ 496, at least
		// 385, so it fires; (0, 0, 9.8) gives about 96 and returns.
		float[] v = event.values;
		// 合加速度超过两倍重力 ((2g)² ≈ 385), 且提示音已放完
		if (_paused || v[0] * v[0] + v[1] * v[1] + v[2] * v[2] < 385 || _player.isPlaying())
			return;
		_player.start();
		_manager.sendMessage("notify.shake", null);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public JSONObject handleMessage(String typeSuffixName, JSONObject parameter) {
		return null;
	}
}
