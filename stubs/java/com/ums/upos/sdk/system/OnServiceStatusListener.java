// Stand-in for the UMS (ChinaUMS) POS SDK's device service status listener (no registry serves
// it): 0 = logged in.
package com.ums.upos.sdk.system;

public interface OnServiceStatusListener {
    void onStatus(int status);
}
