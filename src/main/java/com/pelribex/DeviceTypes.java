package com.pelribex;

/**
 * The device types offered by the device settings: NAMES[i] labels CODES[i], the value stored as
 * the equipment type that picks the printer, the card reader and the payment menus.
 */
public class DeviceTypes {
    public static final String[] NAMES = {"普通手机", "拉卡拉", "旺POS", "云纳", "盒子", "商米", "美团POS", "银联商务",
            "CPOS", "图片打印", "联迪"};
    public static final int[] CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 11};
}
