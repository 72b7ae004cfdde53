// Stand-in for the UMS (ChinaUMS) POS SDK's card slots (no registry serves it).
package com.ums.upos.sdk.cardslot;

public enum CardSlotTypeEnum {
    SWIPE, RF
}
