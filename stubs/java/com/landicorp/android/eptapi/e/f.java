// Stand-in for one of the Landi EPT SDK's exceptions, under the obfuscated name the app catches:
// the device service call failed.
package com.landicorp.android.eptapi.e;

public class f extends Exception {
}
