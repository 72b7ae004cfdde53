/*
 * Contract a barcode-capture host implements: viewfinder and Handler access, a hook for each
 * decoded ZXing Result with its Bitmap, and a preview restart.
 */
package com.pelribex.check;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.pelribex.zxing.ViewfinderView;

public interface CaptureCallback {

    public ViewfinderView getViewfinder();

    public Handler getHandler();

    public void onDecoded(Result rawResult, Bitmap barcode);

    public void restartPreview();

}
