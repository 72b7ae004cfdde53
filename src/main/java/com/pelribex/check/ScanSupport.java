/*
 * Reports through isAvailable whether a scan capability can be used.
 */
package com.pelribex.check;

public interface ScanSupport {
    boolean isAvailable();
}
