/*
 * Plays the video file named by the intent's Path extra with the music stream set to zero volume,
 * and leaves on the back key or any touch. onCreate saves the current music volume, sets it to 0
 * and posts handler message 1 after 500 ms; onDestroy restores the saved volume when restoreVolume
 * is set and stops playback. The playback position is kept in AppHelper across pause and resume.
 */
package com.pelribex.server;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.pelribex.R;
import com.pelribex.TCSLActivity;
import com.pelribex.utils.VideoView;

public class ScreenSaver_Video extends TCSLActivity {
	VideoView videoView;

	AudioManager audioManager; // 音量

	int spareCounterD = 0;

	// 保存原始音量
	int savedVolume = 0;

	Boolean restoreVolume = true;

	Handler handler = new ScreenSaverVideoHandler(this);

	/**
	 * 按返回键退出
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back finishes on key-down but the event is still passed to the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK)// 按下的如果是BACK
		{
			this.finish();
		}
		
		return super.dispatchKeyEvent(event);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_movie);
		videoView = (VideoView)findViewById(R.id.vv);
		
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		
		Log.e("当前音量", savedVolume + "");
		
		audioManager.setStreamVolume(   
				AudioManager.STREAM_MUSIC,   
					0,   
						0);  
		handler.sendEmptyMessageDelayed(1, 500);
		
		videoView.setVideoFile(getIntent().getStringExtra("Path"));
		
		videoView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,  
				LinearLayout.LayoutParams.FILL_PARENT));
		
		videoView.setPlayListener(new ScreenSaverVideoPlayListener(this));
		videoView.setStopListener(new ScreenSaverVideoStopListener(this));
	}

	@Override
	protected void onDestroy() {
		handler.removeMessages(1);
		
		if (restoreVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
					0);
		}
		//停止播放
		if (videoView.isPlaying()) {	
			videoView.stopVideo();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		int t = videoView.getCurrentPosition();
		appHelper.setVideoPosition(t);
		videoView.pause();
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		int t = appHelper.getVideoPosition();
		// Resuming rewinds one second when past the first second: a saved 5300 ms seeks to 4300,
		// while 800 seeks to 800.
		if (t > 1000) t -= 1000;
		videoView.seekTo(t);
		videoView.start();
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch action, including the first down, closes the screen.
		finish();
		return super.onTouchEvent(event);
	}
}
