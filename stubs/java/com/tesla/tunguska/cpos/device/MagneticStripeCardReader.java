// Stand-in for the Tesla/Tunguska CPOS SDK's magnetic card reader (no registry serves the SDK):
// waitForCard gives 0 when a test has put a card in stub.device.CardSlot, else -1 (timed out);
// getTrackData(1) gives the card's second track.
package com.tesla.tunguska.cpos.device;

import stub.device.CardSlot;

public class MagneticStripeCardReader extends Device {
    public int waitForCard(int timeoutMillis) {
        return CardSlot.track2() != null ? 0 : -1;
    }

    public byte[] getTrackData(int track) {
        String track2 = CardSlot.track2();
        return track == 1 && track2 != null ? track2.getBytes() : null;
    }
}
