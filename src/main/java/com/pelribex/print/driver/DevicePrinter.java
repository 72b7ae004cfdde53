/*
 * Prints receipt items on a built-in terminal printer obtained from DeviceProvider, which is
 * opened in the constructor if one is present. printItems checks the printer's status before and
 * after sending. It builds a single PrintContent in which every item becomes a styled section
 * followed by a line break. A missing printer is reported as a failure. A non-empty status
 * message, either before or after printing, is reported as an error instead of success.
 */
package com.pelribex.print.driver;

import android.content.Context;
import android.text.TextUtils;

import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.print.base.device.DeviceProvider;
import com.tesla.tunguska.cpos.device.DeviceManager;
import com.tesla.tunguska.cpos.device.Printer;
import com.tesla.tunguska.cpos.device.protocol.PrintContent;
import com.tesla.tunguska.cpos.device.protocol.PrintStyle;

import java.util.Collection;

/**
 * 内置设备打印机服务
 * 
 */

class DevicePrinter extends BasePrinter
{
    private final DeviceManager deviceManager = DeviceProvider.getDeviceManager();

    /**
     * May be null when the provider has no printer; the constructor and printItems check for that
     * before using it, and release sets it to null.
     */
    private Printer printer = DeviceProvider.getPrinter();

    public DevicePrinter(Context context)
    {
        super(context);
        if (printer != null)
        {
            printer.open();
        }
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        if (printer == null)
        {
            onPrintFailed();
        }
        else
        {
            // Checked before anything is built, so a printer that is already in a bad state is
            // reported without sending any content.
            String message = getStatusMessage();
            if (!TextUtils.isEmpty(message))
            {
                onPrintError(message);
            }
            else
            {
                PrintContent.Builder printBuilder = new PrintContent.Builder();
                for (PrintItemBean itemBean : items)
                {
                    PrintContent.SectionContent content = new PrintContent.SectionContent();
                    content.mText = itemBean.getText();
                    // Each item gets its own new PrintStyle, so a title's alignment and font never
                    // carry over to the body lines that follow it.
                    if (itemBean.isTitle())
                    {
                        PrintStyle style = new PrintStyle();
                        style.mAlign = 1;
                        style.mFont = 6;
                        content.printStyle = style;
                        printBuilder.addSectionContent(content).addLine();
                    }
                    else
                    {
                        PrintStyle style = new PrintStyle();
                        style.mAlign = 0;
                        if (itemBean.getSize() == PrintItemBean.fontSize.big)
                        {
                            style.mFont = 1;
                        }
                        else
                        {
                            style.mFont = 0;
                        }
                        content.printStyle = style;
                        printBuilder.addSectionContent(content).addLine();
                    }
                }
                PrintContent content = printBuilder.getPrintContent();
                printer.print(content);
                // The status is read again after print, so a fault raised by the job itself is
                // reported instead of success.
                message = getStatusMessage();
                if (!TextUtils.isEmpty(message))
                {
                    onPrintError(message);
                }
                else
                {
                    onPrintSuccess();
                }
            }
        }
    }

    /**
     * Maps the printer's status code to a message; codes other than 1, 0 and -4 keep the initial
     * value. Callers must already have checked that printer is not null.
     */
    public String getStatusMessage()
    {
        int status = printer.getStatus();
        String message = "";
        if (status == 1)
        {
            message = "";
        }
        else if (status == 0)
        {
            message = "";
        }
        else if (status == -4)
        {
            message = "";
        }
        return message;
    }

    @Override
    public void release()
    {
        // Runs the base release first, then drops the device reference, so any later printItems
        // call ends in onPrintFailed.
        super.release();
        if (printer != null)
        {
            printer = null;
        }
    }
}
