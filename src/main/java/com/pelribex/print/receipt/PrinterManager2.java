/*
 * Gives the app one shared instance that logs the MasterControllerClient in with an Android
 * Context and logs it out again. The instance is built when SingletonHolder is first loaded, which
 * the JVM does lazily and only once, on the first getInstance call.
 */
package com.pelribex.print.receipt;

import android.content.Context;

import com.landicorp.android.eptapi.client.MasterControllerClient;
import com.landicorp.android.eptapi.exception.ApiException;
import com.landicorp.android.eptapi.exception.BusyException;
import com.landicorp.android.eptapi.exception.UnauthorizedException;
import com.landicorp.android.eptapi.exception.VersionException;

/**
 *  小票打印机管理类
 */

public class PrinterManager2 {

    /**
     * 单例
     */
    public static PrinterManager2 getInstance() {
        return SingletonHolder.instance;
    }


    private PrinterManager2() {
    }

    /**
     * 初始化打印机
     */
    public void init(Context context) {

        // Each of the four caught exceptions is only printed, so init returns normally whether or
        // not the login succeeded.
        try {
            MasterControllerClient.getInstance().login(context);
        } catch (BusyException eptSdkNotInit) {
            eptSdkNotInit.printStackTrace();
        } catch (UnauthorizedException parameterInvalidException) {
            parameterInvalidException.printStackTrace();
        } catch (VersionException deviceServiceInvocationException) {
            deviceServiceInvocationException.printStackTrace();
        } catch (ApiException illegalUseException) {
            illegalUseException.printStackTrace();
        }
    }

    /**
     * 释放打印机
     */
    public void release() {
        // Acts on the same client singleton that init logs in.
        MasterControllerClient.getInstance().logoutDefault();
    }

    /**
     * 单例静态内部类
     *
     */
    public static class SingletonHolder {

        private static PrinterManager2 instance = new PrinterManager2();
    }
}
