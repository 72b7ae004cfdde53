/*
 * Carries one boolean, set at construction and changeable later through setCrm, for whichever code
 * receives the message.
 */
package com.pelribex.bean;

public class LoginModeMessage {
    boolean isCrm;

    public LoginModeMessage(boolean isCrm) {
        this.isCrm = isCrm;
    }

    public boolean isCrm() {
        return isCrm;
    }

    public void setCrm(boolean isCrm) {
        this.isCrm = isCrm;
    }
}
