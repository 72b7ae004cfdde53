// Stand-in for the Tesla/Tunguska CPOS SDK's contactless (Mifare) card reader (no registry serves
// the SDK): no card is ever on it, so waiting times out (-1) and each card call fails (-1).
package com.tesla.tunguska.cpos.device;

public class ContactlessCardReader extends Device {
    private static final int NO_CARD = -1;

    public int waitForCard(int category, int count, int timeoutMillis) {
        return NO_CARD;
    }

    public void getCardType(int[] category, int[] type) {
    }

    public int verifyPinMifare(int keyType, int sector, byte[] key) {
        return NO_CARD;
    }

    public int readMifare(int sector, int block, byte[] data) {
        return NO_CARD;
    }
}
