/*
 * Drives the scan as a loop of messages: the constructor sets the reader's hints, starts the
 * preview and asks CameraManager for one frame. Each frame comes back as a DECODE message and is
 * decoded; a hit ends the loop through the callback, and a miss asks for the next frame. quit ends
 * the loop and the preview.
 */
package com.pelribex.zxing;

import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pelribex.check.CaptureCallback;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Starts the preview and decodes preview frames one at a time until a code is read, which goes to
 * the screen's {@link CaptureCallback#onDecoded}. Null formats or character set mean zxing's defaults.
 */
public final class CaptureHandler extends Handler {

	private static final int DECODE = 1;

	private final CaptureCallback callback;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Cleared by a decode or by quit, so frames still queued are ignored.
	 */
	private boolean running = true;

	public CaptureHandler(CaptureCallback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.callback = callback;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		CameraManager.getInstance().startPreview();
		callback.restartPreview();
		CameraManager.getInstance().requestPreviewFrame(this, DECODE);
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what != DECODE || !running) return;
		Result result = null;
		try {
			// arg1 and arg2 are width and height as requestPreviewFrame sends them; the whole
			// frame is decoded, not just the framing rect.
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(CameraManager.getInstance()
					.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2)));
			result = reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Clears the reader's state from this frame before the next one.
			reader.reset();
		}
		if (result != null) {
			running = false;
			callback.onDecoded(result, null);
		} else {
			// Only now is the next one-shot frame asked for, so at most one frame is decoded at a
			// time.
			CameraManager.getInstance().requestPreviewFrame(this, DECODE);
		}
	}

	public void quit() {
		running = false;
		CameraManager.getInstance().stopPreview();
		// Drops a frame message already queued.
		removeMessages(DECODE);
	}
}
