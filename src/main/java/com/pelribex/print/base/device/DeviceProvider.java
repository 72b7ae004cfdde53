/*
 * Lazily creates one shared DeviceManager on the application context and hands out the printer,
 * magnetic stripe reader and contactless reader it reports. Every getter first makes sure the
 * manager exists, then asks it for devices of a numeric type and casts the first entry. A static
 * listener, registered when the manager starts, tracks SDK service status in sdkReady.
 */
package com.pelribex.print.base.device;

import android.widget.Toast;

import com.pelribex.TCSLApplication;
import com.tesla.tunguska.cpos.device.ContactlessCardReader;
import com.tesla.tunguska.cpos.device.Device;
import com.tesla.tunguska.cpos.device.DeviceManager;
import com.tesla.tunguska.cpos.device.MagneticStripeCardReader;
import com.tesla.tunguska.cpos.device.Printer;

/**
 * 设备管理，提供设备获取入口
 */
public class DeviceProvider {

    private static DeviceManager deviceManager;
    private static boolean sdkReady = false;
    /**
     * Status 0 marks the SDK ready and 1 marks it not ready. Status 2 shows a toast about an
     * incompatible version and leaves the flag alone, and other codes are ignored.
     */
    static DeviceManager.DeviceManagerListener listener = new DeviceManager.DeviceManagerListener() {

        @Override
        public int serviceEventNotify(int status) {
            if (status == 0) {
                sdkReady = true;
            } else if (status == 2) {
                Toast.makeText(TCSLApplication.getInstance(), "SDK Version is not compatable!!!", Toast.LENGTH_SHORT).show();
            } else if (status == 1) {
                sdkReady = false;
            }
            return 0;
        }

        @Override
        public int deviceEventNotify(Device device, int event) {
            return 0;
        }

    };

    public static DeviceManager getDeviceManager() {
        if (null == deviceManager) {
            deviceManager = DeviceManager.createInstance(TCSLApplication.getInstance());
            // start registers the listener only on first creation, since later calls find
            // deviceManager already set.
            deviceManager.start(listener);
        }
        return deviceManager;
    }

    public static Printer getPrinter() {
        if (null == deviceManager) {
            getDeviceManager();
        }
        Printer printer = null;
        try {
            // Only SecurityException is caught, so any other failure from the lookup or the cast
            // reaches the caller; a null array yields null.
            Device[] printDevices = deviceManager.getDeviceByType(2);
            if (null != printDevices) {
                printer = (Printer) printDevices[0];
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return printer;
    }

    public static MagneticStripeCardReader getMagneticCardReader() {
        if (null == deviceManager) {
            getDeviceManager();
        }
        MagneticStripeCardReader magneticStripeCardReader = null;
        try {
            Device[] magneticDevices = deviceManager.getDeviceByType(1);
            if (null != magneticDevices) {
                magneticStripeCardReader = (MagneticStripeCardReader) magneticDevices[0];
            }
        } catch (Exception e) {
            // Any exception, including an empty device array or a failed cast, is printed and the
            // method returns null.
            e.printStackTrace();
        }
        return magneticStripeCardReader;
    }

    public static ContactlessCardReader getContactlessCardReader() {
        if (null == deviceManager) {
            getDeviceManager();
        }
        ContactlessCardReader contactlessCardReader = null;
        try {
            Device[] cardDevices = deviceManager.getDeviceByType(0);
            if (null != cardDevices) {
                contactlessCardReader = (ContactlessCardReader) cardDevices[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactlessCardReader;
    }
}
