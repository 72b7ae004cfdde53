// Stand-in for one of the Landi EPT SDK's exceptions, under the obfuscated name the app catches:
// a parameter was invalid.
package com.landicorp.android.eptapi.e;

public class a_2 extends Exception {
}
