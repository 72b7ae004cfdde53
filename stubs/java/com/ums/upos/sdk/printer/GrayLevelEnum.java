// Stand-in for the UMS (ChinaUMS) POS SDK's print darkness levels (no registry serves it).
package com.ums.upos.sdk.printer;

public enum GrayLevelEnum {
    LEVEL_10
}
