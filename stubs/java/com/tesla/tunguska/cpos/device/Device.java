// Stand-in for the Tesla/Tunguska CPOS SDK's device, the common type of its printer and card
// readers (no registry serves the SDK): open() and close() need nothing here.
package com.tesla.tunguska.cpos.device;

public abstract class Device {
    public void open() {
    }

    public void close() {
    }
}
