/*
 * Carries an operation's outcome as a success flag, a message and a code, all three set by the
 * constructor.
 */
package com.pelribex.server.mobilephone.addorder.model;

public class OperationResult {

    public boolean success;
    public String message;
    public String code;

    public OperationResult(boolean success, String message, String code) {
        this.success = success;
        this.message = message;
        this.code = code;
    }
}
