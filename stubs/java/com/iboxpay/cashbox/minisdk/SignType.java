// Stand-in for the iBoxPay cashbox SDK's signature types (no registry serves it).
package com.iboxpay.cashbox.minisdk;

public enum SignType {
    TYPE_MD5
}
