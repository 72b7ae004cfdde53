// Stand-in for the iBoxPay cashbox SDK's exception for a missing configuration (no registry serves it).
package com.iboxpay.cashbox.minisdk.exception;

public class ConfigErrorException extends Exception {
    public ConfigErrorException(String message) {
        super(message);
    }
}
