/*
 * Camera screen that scans barcodes and adds the decoded items to an order through
 * ScanAddOrderActivity's presenter. The camera opens once a preview surface exists: onResume opens
 * it directly when the surface survived, and otherwise surfaceCreated opens it later. Each decode
 * beeps and vibrates, then hands non-empty text to the presenter. Two seconds later the screen
 * builds a new CaptureHandler so that scanning resumes. onPause stops the handler, cancels any
 * pending restart and closes the camera driver, so every resume must go through the open path
 * again. The presenter reports back through showMessage as a toast.
 */
package com.pelribex.server.mobilephone.addorder;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.pelribex.R;
import com.pelribex.TCSLFragmentActivity;
import com.pelribex.check.CaptureCallback;
import com.pelribex.server.mobilephone.addorder.model.EmptyModel;
import com.pelribex.server.mobilephone.addorder.service.ScanAddOrderPresenter;
import com.pelribex.server.mobilephone.crm.data.DisplayUtils;
import com.pelribex.utils.MessageDialog;
import com.pelribex.utils.ToastUtils;
import com.pelribex.zxing.CameraManager;
import com.pelribex.zxing.CaptureHandler;
import com.pelribex.zxing.InactivityTimer;
import com.pelribex.zxing.ViewfinderView;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * 扫描订单
 */
public class ScanAddOrderActivity extends TCSLFragmentActivity implements SurfaceHolder.Callback, CaptureCallback, MessageListener {

	/**
	 * Set only after the camera driver opens, and returned by getHandler. It stays null before
	 * that, after an open failure, and after onPause.
	 */
	private CaptureHandler captureHandler = null;
	/**
	 * True from surfaceCreated until surfaceDestroyed. onResume uses it to choose between opening
	 * the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface = false;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	/**
	 * Recomputed on every onResume from the ringer mode.
	 */
	private boolean playBeep;
	private ScanAddOrderPresenter presenter;
	private ImageView backButton;
	private int fromSource;
    private MessageDialog messageDialog;
    private Button flashlightButton, navigateButton;
    /**
     * Its parity holds the flashlight state. It starts at 0, so an even count means the light is
     * off and the next click turns it on.
     */
    private int flashlightToggleCount;
    private ViewfinderView viewfinderView;

    /** 播放完成后回到开头 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * Posted 2000 ms after a successful decode to create a fresh CaptureHandler, which restarts
	 * scanning. onPause and onDestroy remove it so it cannot run after the camera is closed.
	 */
	private final Runnable restartCaptureRunnable = new Runnable() {
		@Override
		public void run() {
			captureHandler = new CaptureHandler(ScanAddOrderActivity.this, null, null);
		}
	};

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activit_scan_addorder);

        findViews();
        initData();
        setClickListeners();
    }

    private void setClickListeners() {
        flashlightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: the first click sees count 0 and turns the light on, leaving count 1.
				// The second click sees 1, turns it off and leaves 2.
				if (flashlightToggleCount % 2 == 0) {
					CameraManager.getInstance().turnOnFlashlight();
					flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_pressed));
				} else {
					CameraManager.getInstance().turnOffFlashlight();
					flashlightButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.light_normal));
				}
				flashlightToggleCount++;
			}
		});

		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}

		});

        navigateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Posts an EmptyModel on the default EventBus for any subscribers and then
                // finishes. The back button instead finishes with RESULT_OK.
                EventBus.getDefault().post(new EmptyModel());
                finish();
            }
        });
    }

	private void initData() {
		// "from" defaults to 2. Only the value 4 changes what the presenter receives, as its
		// boolean flag. The order id is passed on only when RvID is non-empty.
		fromSource = getIntent().getIntExtra("from", 2);
		String rvID=getIntent().getStringExtra("RvID");

        messageDialog = new MessageDialog(this);
		inactivityTimer = new InactivityTimer(this);
		// CameraManager is initialised here, before onResume or initCamera call getInstance.
		CameraManager.init(getApplication());
		presenter = new ScanAddOrderPresenter(this, fromSource == 4);
		if(!TextUtils.isEmpty(rvID)){
			presenter.setOrderId(rvID);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface is still alive after a pause, the camera can reopen now. Otherwise this
		// activity registers as the surface callback and surfaceCreated opens the camera.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		playBeep = true;
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off. The vibration in playBeepAndVibrate
		// still happens.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeep();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Any exception from openDriver shows a dialog whose button finishes the screen. The
		// return skips handler creation, so getHandler keeps returning null.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (Exception ioe) {
			messageDialog.showMessage("\u65e0\u6cd5\u83b7\u53d6\u6444\u50cf\u5934\u6743\u9650\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5df2\u7ecf\u6253\u5f00\u6444\u50cf\u5934\u6743\u9650", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					messageDialog.dismiss();
					finish();
	                overridePendingTransition(R.anim.push_left_in,
              				R.anim.push_left_out);
				}
			});
			return;
		}
		captureHandler = new CaptureHandler(this, null, null);
	}

	private void initBeep() {
		// The player is built only once, because of the null check, so later resumes reuse it. An
		// IOException resets it to null, and from then on no beep plays.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}

		}
	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public Handler getHandler() {
		return captureHandler;
	}

	/** 解析 */
	@Override
	public void onDecoded(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();
		String text = result.getText();
		// Empty text only shows a toast. Only the non-empty branch forwards the code and schedules
		// the handler restart.
		if (text.equals("")) {
			ToastUtils.show(ScanAddOrderActivity.this, "\u626b\u63cf\u5931\u8d25\uff01");
		} else {
			presenter.addByBarcode(text);
			viewfinderView.postDelayed(restartCaptureRunnable, 2000);

		}
	}

	/**
	 * 播放提示音并震动
	 */
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(200L);
	}

	/**
	 * 计算扫描框的位置并刷新取景框
	 */
	@Override
	public void restartPreview() {
		// The scan box is a centred square with a margin of a sixth of the screen width. Example:
		// for width 1080, margin = 1080/3/2 = 180 and cropWidth = 720, giving left 180, right 900,
		// and bottom = top + 720. The top sits 48 dp plus the margin below the screen top. The
		// rect returned by getFramingRect is changed in place.
		Point point=DisplayUtils.getScreenSize(this);
		int margin = point.x / 3 / 2;
		int cropWidth = point.x - margin * 2;
		Rect rect = CameraManager.getInstance().getFramingRect();
        rect.top = DisplayUtils.dpToPx(this, 48F) + margin;
        rect.left = margin;
		rect.bottom = rect.top + cropWidth;
		rect.right = cropWidth + margin;
		viewfinderView.drawViewfinder();
	}

    private void findViews() {
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        backButton = (ImageView) findViewById(R.id.btn_return);
        flashlightButton = (Button) findViewById(R.id.btn_flashlight);
        navigateButton = (Button) findViewById(R.id.btn_navigate);
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps the camera from opening twice when the surface is created again while it
		// is still marked present.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for surfaceCreated instead of opening the
		// camera at once.
		hasSurface = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The pending restart is removed first so that it cannot recreate a handler after quit and
		// closeDriver.
		viewfinderView.removeCallbacks(restartCaptureRunnable);
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		// The camera is released while paused; onResume or surfaceCreated opens it again.
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The beep player is released only here, not in onPause, so it lives for the whole screen.
		inactivityTimer.shutdown();
		viewfinderView.removeCallbacks(restartCaptureRunnable);
		if (beepPlayer != null) {
			beepPlayer.release();
			beepPlayer = null;
		}
	}

	@Override
	public void showMessage(String message) {
		ToastUtils.show(this, message);
	}

}
