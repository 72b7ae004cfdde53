/*
 * A progress dialog that no user action can cancel. It downloads the URL given to its constructor
 * as soon as it is created, and shows a looping animation and a percentage. It registers itself as
 * the FileDownloader's listener. Progress updates the text, and a saved file goes to the
 * FileListener. A call to onStart while the dialog is showing closes it and reports a cancel. Call
 * setListener before show so that no result is dropped.
 */
package com.pelribex.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelribex.R;
import com.pelribex.check.FileListener;
import com.pelribex.check.ScanSaveListener;
import com.pelribex.server.FileDownloader;

import java.io.File;

public class LoadingDialog2 extends ProgressDialog implements ScanSaveListener {

	private TextView progressText;
	private String url;
	private FileDownloader loader;
	private FileListener listener;

	public LoadingDialog2(Context context, String url) {
		super(context);
		this.url = url;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_progress_glztc);
		ImageView imageView = (ImageView) findViewById(R.id.image_loading);
		progressText = (TextView) findViewById(R.id.progress_text);
		// The cast assumes the layout gives this image an AnimationDrawable background.
		AnimationDrawable background = (AnimationDrawable) imageView.getBackground();
		background.start();
		loader = new FileDownloader(this);
		// The download starts in onCreate, so it begins only when the dialog is first shown.
		loader.download(url);
	}
	
	@Override
	public void onSaved(File file) {
		if(listener != null) {
			listener.onFile(file);
		}
	}

	@Override
	public void onProgress(int progress) {
		progressText.setText(progress + "%");
	}

	@Override
	public void onStart() {
		super.onStart();
		// show() runs this before the dialog counts as showing; FileDownloader calls it again,
		// with the dialog up, when the download fails.
		if (isShowing()) {
			dismiss();
			if (listener != null) {
				listener.onCancel();
			}
		}
	}
	
	public void setListener(FileListener listener) {
		this.listener = listener;
	}
}
