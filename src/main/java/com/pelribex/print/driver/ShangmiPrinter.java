/*
 * Prints receipt items through a bound service. The constructor starts and binds that service and
 * creates the callback; the connection stores the service object, and a disconnect clears it.
 * printItems passes each item's text with a trailing newline to the service, then makes one more
 * call that carries the ResultCallback, so the receipt's outcome reaches the BasePrinter hooks
 * through that callback's boolean method. Exceptions while sending are reported as a failure, and
 * release unbinds.
 */
package com.pelribex.print.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.pelribex.R;
import com.pelribex.TCSLApplication;
import com.pelribex.print.base.bean.PrintItemBean;

import java.util.Collection;

public class ShangmiPrinter extends BasePrinter
{
    public ShangmiPrinter(Context context)
    {
        super(context);
        bindShangmiService();
    }

    // 商米定制服务
    private c.a.a.b_2 shangmiService;

    private ServiceConnection connection = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.e(tag, "商米服务断开了");
            shangmiService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.e(tag, "商米服务连接成功");
            shangmiService = c.a.a.b_2.a_2.a(service);
        }
    };

    // 商米定制服务绑定
    private void bindShangmiService()
    {
        Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Created at bind time rather than on connection, so it exists before any print and does
        // not depend on the service being up.
        listener = new ResultCallback();
    }

    private ResultCallback listener;

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        try
        {
            for (PrintItemBean d : items)
            {
                if (d.isTitle())
                {
                    shangmiService.b(1, null);
                    shangmiService.a(d.getText() + "\n", "", 48, null);
                }
                else
                {
                    shangmiService.b(0, null);
                    if (d.getSize() == PrintItemBean.fontSize.big)
                    {
                        shangmiService.a(d.getText() + "\n", "", 36, null);
                    }
                    else
                    {
                        shangmiService.a(d.getText() + "\n", "", 24, null);
                    }
                }
            }
            // Only this trailing call passes listener, and every earlier call passes null, so one
            // result reaches the callback per receipt.
            shangmiService.a(" ", "", 24, listener);
        }
        catch (Exception e)
        {
            onPrintFailed();
        }
    }

    @Override
    public void release()
    {
        super.release();
        context.unbindService(connection);
    }

    private class ResultCallback extends c.a.a.a_2.a_3
    {

        /**
         * True becomes success and false an error with the print_again text; the other two
         * overrides only log.
         */
        @Override
        public void a(boolean arg0) throws RemoteException
        {
            Log.e(tag, "onRunResult:" + arg0);
            if (arg0)
            {
                onPrintSuccess();
            }
            else
            {
                onPrintError(TCSLApplication.getInstance().getResources().getString(R.string.print_again));
            }
        }

        @Override
        public void a(String arg0) throws RemoteException
        {
            Log.e(tag, "printlength:" + arg0 + "\n");
        }

        @Override
        public void a(int arg0, String arg1) throws RemoteException
        {
            Log.e(tag, "onRaiseException: " + arg1);
        }

    }
}
