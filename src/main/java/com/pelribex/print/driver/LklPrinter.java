/*
 * Prints receipt items through a remote printer interface obtained by binding to a device service
 * in another package. The constructor starts the bind. Once the service connects, the connection
 * stores the printer and creates the listener. printItems converts the items into PrintItemObj
 * entries and submits them with that listener, and results arrive on PrintListener, which maps
 * finish to success and error codes to messages. A disconnect clears the printer, and release
 * unbinds.
 */
package com.pelribex.print.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lkl.cloudpos.aidl.AidlDeviceService;
import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;
import com.pelribex.R;
import com.pelribex.print.base.bean.PrintItemBean;

import java.util.ArrayList;
import java.util.Collection;

/**************************** 拉卡拉打印机 ***************************************************/
public class LklPrinter extends BasePrinter
{

    /**
     * Null until the service connects and again after a disconnect; while it is null, the call in
     * printItems throws and is reported as a failure.
     */
    private AidlPrinter aidlPrinter; // 丛云打印服务对象
    /**
     * Created together with aidlPrinter when the service connects, so both become available at the
     * same time.
     */
    private PrintListener listener = null;

    public LklPrinter(Context context)
    {
        super(context);
        bindPrinterService();
    }

    // 打印文本
    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        try
        {
            ArrayList<PrintItemObj> data = new ArrayList<PrintItemObj>();
            for (PrintItemBean d : items)
            {
                if (d.isTitle())
                {
                    data.add(new PrintItemObj(d.getText(), 24, true, PrintItemObj.ALIGN.CENTER));
                }
                else
                {
                    // Big body lines match the title's size and weight and differ from it only in
                    // alignment.
                    if (d.getSize() == PrintItemBean.fontSize.big)
                    {
                        data.add(new PrintItemObj(d.getText(), 24, true, PrintItemObj.ALIGN.LEFT));
                    }
                    else
                    {
                        data.add(new PrintItemObj(d.getText(), 8, false, PrintItemObj.ALIGN.LEFT));
                    }
                }
            }
            aidlPrinter.printText(data, listener);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            onPrintFailed();
        }
    }

    // 绑定打印服务
    private void bindPrinterService()
    {
        Intent intent = new Intent();
        intent.setAction("lkl_cloudpos_mid_service");
        intent.setPackage("com.lklcloudpos.midservice");
        // bindService returning true only means the bind has started; the printer becomes usable
        // once onServiceConnected runs.
        if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
        {
            Log.e("服务绑定成功", "服务绑定成功");
        }
        else
        {
            Log.e("", "");
        }
    }

    private ServiceConnection connection = new ServiceConnection()
    {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.e(tag, "aidlService服务连接成功");
            // A null binder leaves aidlPrinter and listener unchanged, so prints keep failing
            // until a connection delivers a service.
            if (null != service)
            {
                AidlDeviceService aidlDeviceService = AidlDeviceService.Stub.asInterface(service);
                try
                {
                    // 获取打印接口
                    aidlPrinter = AidlPrinter.Stub.asInterface(aidlDeviceService.getPrinter());
                    // Reached only if getPrinter did not throw, so a failure there leaves listener
                    // unchanged too.
                    listener = new PrintListener();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.e(tag, "");
            aidlPrinter = null;
        }
    };

    @Override
    public void release()
    {
        super.release();
        // Unbinds the same connection used in bindPrinterService; Android does not call
        // onServiceDisconnected for an explicit unbind, so aidlPrinter keeps its last value.
        context.unbindService(connection);
    }

    // 打印结果
    private class PrintListener extends AidlPrinterListener.Stub
    {

        @Override
        public void onPrintFinish() throws RemoteException
        {
            onPrintSuccess();
        }

        @Override
        public void onError(int arg0) throws RemoteException
        {
            String error;
            // Code 1 is reported with the print_again resource; every code, known or not, ends in
            // exactly one onPrintError call.
            switch (arg0)
            {
            case 1:
                error = context.getResources().getString(R.string.print_again);
                break;
            case 2:
                error = "";
                break;
            default:
                error = "";
                break;
            }
            onPrintError(error);
        }

    }

}
