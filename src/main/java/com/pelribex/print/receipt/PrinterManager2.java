package com.pelribex.print.receipt;

import android.content.Context;

/**
 *  小票打印机管理类
 */

public class PrinterManager2 {

    /**
     * 单例
     */
    public static PrinterManager2 getInstance() {
        // The instance is created when SingletonHolder is first initialized, which the JVM does
        // once and thread-safely.
        return SingletonHolder.instance;
    }


    private PrinterManager2() {
    }

    /**
     * 初始化打印机
     */
    public void init(Context context) {

        // All four exception types are only printed, so init returns normally whether or not the
        // call succeeded.
        try {
            com.landicorp.android.eptapi.a_2.a(context);
        } catch (com.landicorp.android.eptapi.e.e eptSdkNotInit) {
            eptSdkNotInit.printStackTrace();
        } catch (com.landicorp.android.eptapi.e.a_2 parameterInvalidException) {
            parameterInvalidException.printStackTrace();
        } catch (com.landicorp.android.eptapi.e.f deviceServiceInvocationException) {
            deviceServiceInvocationException.printStackTrace();
        } catch (com.landicorp.android.eptapi.e.c_2 illegalUseException) {
            illegalUseException.printStackTrace();
        }
    }

    /**
     * 释放打印机
     */
    public void release() {
        com.landicorp.android.eptapi.a_2.a();
    }

    /**
     * 单例静态内部类
     *
     */
    public static class SingletonHolder {

        private static PrinterManager2 instance = new PrinterManager2();
    }
}
