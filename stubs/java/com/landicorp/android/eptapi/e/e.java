// Stand-in for one of the Landi EPT SDK's exceptions, under the obfuscated name the app catches:
// the SDK was not initialised.
package com.landicorp.android.eptapi.e;

public class e extends Exception {
}
