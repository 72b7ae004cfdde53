// Stand-in for the UMS (ChinaUMS) POS SDK's Mifare card manager (no registry serves it): no
// Mifare card is ever on the reader, so each call fails (-1).
package com.ums.upos.sdk.card.m1;

import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;

public class M1CardManager {
    public int authority(AuthEntity auth) throws SdkException, CallServiceException {
        return -1;
    }

    public int readBlock(BlockEntity block) throws SdkException, CallServiceException {
        return -1;
    }
}
