// Stand-in for the iBoxPay cashbox SDK's signature picture (no registry serves it); the stand-in
// cashbox never takes a signature.
package com.iboxpay.cashbox.minisdk.model;

public class ParcelableBitmap {
}
