/*
 * Receives a print job's outcome: an error with the printer that raised it and its message,
 * success, or cancellation.
 */
package com.pelribex.print;

import com.pelribex.print.driver.BasePrinter;

public interface PrintCallback
{
    /**
     * 打印出错
     */
    void onPrinterError(BasePrinter printer, String message);

    /**
     * 打印成功
     */
    void onSuccess();

    /**
     * 取消打印
     */
    void onCancel();
}
