// Stand-in for the UMS (ChinaUMS) POS SDK's card slot manager (no registry serves it): a read
// hands over the swiped card that a test put in stub.device.CardSlot, and otherwise goes on
// waiting (the app stops it).
package com.ums.upos.sdk.cardslot;

import android.os.Bundle;

import com.ums.upos.sdk.exception.CallServiceException;
import com.ums.upos.sdk.exception.SdkException;

import java.util.Map;
import java.util.Set;

import stub.device.CardSlot;

public class CardSlotManager {
    public void setConfig(Map<CardSlotTypeEnum, Bundle> config) throws SdkException, CallServiceException {
    }

    public void readCard(Set<CardSlotTypeEnum> slots, Set<CardTypeEnum> types, int timeoutMillis,
            OnCardInfoListener listener, Bundle options) throws SdkException, CallServiceException {
        String track2 = CardSlot.track2();
        if (track2 != null && slots.contains(CardSlotTypeEnum.SWIPE) && types.contains(CardTypeEnum.MAG_CARD)) {
            listener.onCardInfo(0, new CardInfoEntity(CardTypeEnum.MAG_CARD, track2, track2));
        }
    }

    public void stopRead() throws SdkException, CallServiceException {
    }
}
