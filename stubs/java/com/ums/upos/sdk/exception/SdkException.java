// Stand-in for the UMS (ChinaUMS) POS SDK's exception for a failed SDK call (no registry serves it).
package com.ums.upos.sdk.exception;

public class SdkException extends Exception {
}
