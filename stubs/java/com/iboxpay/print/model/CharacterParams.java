// Stand-in for the iBoxPay terminal's character parameters (no registry serves it): the width and
// height scale and the weight of the text, which the stand-in printer does not keep.
package com.iboxpay.print.model;

public class CharacterParams {
    public CharacterParams(int width, int height) {
    }

    public CharacterParams(int width, int height, int bold) {
    }
}
