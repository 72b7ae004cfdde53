// Stand-in for the UMS (ChinaUMS) POS SDK's print result listener (no registry serves it):
// 0 = printed.
package com.ums.upos.sdk.printer;

public interface OnPrintResultListener {
    void onPrintResult(int result);
}
