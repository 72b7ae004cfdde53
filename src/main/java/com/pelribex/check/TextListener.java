/*
 * Callback that delivers a single String of text.
 */
package com.pelribex.check;

public interface TextListener {
    void onText(String text);
}
