// Stand-in for the UMS (ChinaUMS) POS SDK's card read listener (no registry serves it): 0 = read.
package com.ums.upos.sdk.cardslot;

public interface OnCardInfoListener {
    void onCardInfo(int result, CardInfoEntity card);
}
