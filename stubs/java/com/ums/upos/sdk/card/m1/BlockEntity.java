// Stand-in for the UMS (ChinaUMS) POS SDK's Mifare block (no registry serves it): its number and
// its data.
package com.ums.upos.sdk.card.m1;

public class BlockEntity {
    private int blkNo;
    private byte[] blkData;

    public void setBlkNo(int blkNo) {
        this.blkNo = blkNo;
    }

    public void setBlkData(byte[] blkData) {
        this.blkData = blkData;
    }

    public byte[] getBlkData() {
        return blkData;
    }
}
