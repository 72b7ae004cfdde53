// Stand-in for the UMS (ChinaUMS) POS SDK's printer (no registry serves it): the app hands it a
// whole receipt as one bitmap, which it keeps as the paper would show it, and the print succeeds (result 0).
package com.ums.upos.sdk.printer;

import android.graphics.Bitmap;

import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;

public class PrinterManager {
    /** The last receipt handed to the printer. */
    public static Bitmap lastBitmap;

    public int initPrinter() throws SdkException, CallServiceException {
        return 0;
    }

    public void setGray(GrayLevelEnum level) throws SdkException, CallServiceException {
    }

    public void setBitmap(Bitmap bitmap) throws SdkException, CallServiceException {
        lastBitmap = bitmap;
    }

    public void startPrint(OnPrintResultListener listener) throws SdkException, CallServiceException {
        listener.onPrintResult(0);
    }
}
