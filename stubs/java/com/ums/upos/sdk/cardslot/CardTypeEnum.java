// Stand-in for the UMS (ChinaUMS) POS SDK's card types (no registry serves it).
package com.ums.upos.sdk.cardslot;

public enum CardTypeEnum {
    M1CARD, MAG_CARD
}
