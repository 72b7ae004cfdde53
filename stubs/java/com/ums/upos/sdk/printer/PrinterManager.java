// Stand-in for the UMS (ChinaUMS) POS SDK's printer (no registry serves it): the app hands it a
// whole receipt as one bitmap, which holds no text to record, and the print succeeds (result 0).
package com.ums.upos.sdk.printer;

import android.graphics.Bitmap;

import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;

public class PrinterManager {
    public int initPrinter() throws SdkException, CallServiceException {
        return 0;
    }

    public void setGray(GrayLevelEnum level) throws SdkException, CallServiceException {
    }

    public void setBitmap(Bitmap bitmap) throws SdkException, CallServiceException {
    }

    public void startPrint(OnPrintResultListener listener) throws SdkException, CallServiceException {
        listener.onPrintResult(0);
    }
}
