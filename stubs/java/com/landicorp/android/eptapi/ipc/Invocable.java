// Part of the Landi EPT SDK that its copy under src/main/java names and lacks (no registry serves
// the SDK): the mark of a card driver or request that the terminal service can be asked to run.
package com.landicorp.android.eptapi.ipc;

public interface Invocable {
}
