// Stand-in for the Tesla/Tunguska CPOS SDK's device manager (no registry serves the SDK): start()
// reports the service ready (0); getDeviceByType gives the contactless reader (0), the magnetic
// reader (1) or the printer (2), each one device.
package com.tesla.tunguska.cpos.device;

import android.content.Context;

public class DeviceManager {
    public interface DeviceManagerListener {
        int serviceEventNotify(int status);

        int deviceEventNotify(Device device, int event);
    }

    private final Device[][] devices = {
        {new ContactlessCardReader()}, {new MagneticStripeCardReader()}, {new Printer()}
    };

    public static DeviceManager createInstance(Context context) {
        return new DeviceManager();
    }

    public void start(DeviceManagerListener listener) {
        listener.serviceEventNotify(0);
    }

    public Device[] getDeviceByType(int type) {
        return type >= 0 && type < devices.length ? devices[type] : null;
    }
}
