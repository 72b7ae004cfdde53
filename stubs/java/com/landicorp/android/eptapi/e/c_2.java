// Stand-in for one of the Landi EPT SDK's exceptions, under the obfuscated name the app catches:
// a request was refused or the device is in use.
package com.landicorp.android.eptapi.e;

public class c_2 extends Exception {
}
