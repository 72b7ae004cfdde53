package com.pelribex.check;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.a.p;
import com.pelribex.zxing.ViewfinderView;

public interface CaptureCallback {

    public ViewfinderView getViewfinder();

    public Handler getHandler();

    public void onDecoded(p rawResult, Bitmap barcode);

    public void restartPreview();

}
