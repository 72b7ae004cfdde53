// Stand-in for the UMS (ChinaUMS) POS SDK's Mifare key types (no registry serves it).
package com.ums.upos.sdk.card.m1;

public enum KeyTypeEnum {
    KEY_B
}
