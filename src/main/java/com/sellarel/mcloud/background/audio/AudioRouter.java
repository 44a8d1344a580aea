/*
 * Audio plugin that reacts to wired headset plugging. start saves the music volume, registers a
 * headset receiver, takes audio focus and broadcasts a music pause command. The receiver then
 * calls notifyPaused or notifyResumed, which post handler messages carrying the route type. It
 * also switches between communication mode and normal mode, restoring the saved volume.
 */
package com.sellarel.mcloud.background.audio;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.DeviceManager;
import com.sellarel.mcloud.background.abHelper.DevicePlugin;

public class AudioRouter implements DevicePlugin {

	private HeadsetPlugReceiver headsetReceiver;
	private Handler handler;
	private Context context;
	private AudioManager audioManager;
	private int savedVolume;
	private int routeType;
	public final static String DEFAULT_NAME = null;

	public AudioRouter(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Created together with the router, so it exists before start first requests focus.
	 */
	private AudioFocusListener focusListener = new AudioFocusListener(this);

	
	private void requestPause() {
		audioManager.requestAudioFocus
		(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		Intent localIntent = new Intent();
		localIntent.setAction("com.android.music.musicservicecommand.pause");
		localIntent.putExtra("command", "pause");
		context.sendBroadcast(localIntent);
	}

	private void abandonFocus() {
		audioManager.abandonAudioFocus(focusListener);
	}

	/**
	 * Posts message 12288 with the route type in arg1, then requests focus again. It needs start
	 * to have run, because it uses the context and audio manager.
	 */
	final void notifyPaused() {
		Message localMessage = handler.obtainMessage();
		localMessage.what = 12288;
		localMessage.arg1 = this.routeType;
		localMessage.obj = null;
		this.handler.sendMessage(localMessage);
		requestPause();
	}

	/**
	 * Posts message 1014 with the route type and arg2 set to 1; focus is left unchanged.
	 */
	final void notifyResumed() {
		Message localMessage = handler.obtainMessage();
		localMessage.what = 1014;
		localMessage.arg1 = routeType;
		localMessage.arg2 = 1;
		handler.sendMessage(localMessage);
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public boolean isSupported(String name) {
		return false;
	}

	/**
	 * Stores the registered code of the type, or 0 if the type is unregistered, so later messages
	 * carry it.
	 */
	@Override
	public int onDeviceChanged(DeviceType type, String name) {
		routeType = DeviceManager.getDeviceId(type);
		if (audioManager.isWiredHeadsetOn())
			notifyPaused();
		return 0;
	}

	@Override
	public int start(Context context) {
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Registration, context capture and the focus request happen only on the first start, so
		// repeated starts keep a single receiver.
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetPlugReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.HEADSET_PLUG");
			context.registerReceiver(headsetReceiver, filter);
			this.context = context;
			requestPause();
		}
		return 0;
	}

	public void restoreAudio() {	
		audioManager.setMode(AudioManager.MODE_NORMAL);
		audioManager.setSpeakerphoneOn(false);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
				AudioManager.FLAG_PLAY_SOUND);
	}

	public void setCallMode() {
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		audioManager.setSpeakerphoneOn(false);
	}

	@Override
	public int stop(Context context) {
		if (headsetReceiver != null) {
			context.unregisterReceiver(headsetReceiver);
			headsetReceiver = null;
			abandonFocus();
		}
		return 0;
	}
}
