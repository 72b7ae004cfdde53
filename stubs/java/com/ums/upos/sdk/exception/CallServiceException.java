// Stand-in for the UMS (ChinaUMS) POS SDK's exception for a failed call to the device service (no
// registry serves it).
package com.ums.upos.sdk.exception;

public class CallServiceException extends Exception {
}
