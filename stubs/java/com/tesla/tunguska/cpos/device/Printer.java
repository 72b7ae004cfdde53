// Stand-in for the Tesla/Tunguska CPOS SDK's printer (no registry serves the SDK): it is always
// ready (status 0) and records the lines it prints (stub.device.PrintRecorder).
package com.tesla.tunguska.cpos.device;

import com.tesla.tunguska.cpos.device.protocol.PrintContent;

import stub.device.PrintRecorder;

public class Printer extends Device {
    public int getStatus() {
        return 0;
    }

    public void print(PrintContent content) {
        for (String line : content.lines) {
            PrintRecorder.print(line);
        }
    }
}
