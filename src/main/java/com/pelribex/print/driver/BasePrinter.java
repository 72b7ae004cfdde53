/*
 * Base for printer drivers: print stores the items and callback, then runs the subclass's
 * printItems on a new background thread. Subclasses report the outcome through onPrintSuccess,
 * onPrintError or onPrintFailed, which post to the main thread to dismiss the loading dialog and
 * call the callback. Also holds a padding helper and the set of supported equipment codes.
 */
package com.pelribex.print.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.pelribex.TCSLApplication;
import com.pelribex.print.PrintCallback;
import com.pelribex.print.base.bean.PrintItemBean;
import com.pelribex.utils.TipDialog;

import java.util.Collection;

public abstract class BasePrinter {
    protected String tag;
    protected Context context;
    protected Activity activity;
    private TipDialog loadingDialog;
    private Handler handler;
    protected PrintCallback callback;
    private Collection<PrintItemBean> pendingItems;

    /**
     * The context must be an Activity, and a failed cast becomes IllegalArgumentException. The
     * handler is bound to the main looper so callbacks run on the UI thread although printItems
     * runs on a worker.
     */
    public BasePrinter(Context context) {
        this.tag = getClass().getSimpleName();
        this.context = context;
        try {
            activity = (Activity) context;
        } catch (Exception e) {
            throw new IllegalArgumentException("the context must be activity");
        }
        this.loadingDialog = new TipDialog(context);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void release() {
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Returns at once; items and callback are kept so reprint can send them again.
     */
    public void print(final Collection<PrintItemBean> items, PrintCallback callback) {
        this.pendingItems = items;
        this.callback = callback;
        loadingDialog.setMessage("正在打印,请稍后.....");
        new Thread(new Runnable() {
            @Override
            public void run() {
                printItems(items);
            }
        }).start();
    }

    /**
     * Repeats the last print with the same items and callback; before any print both are null.
     */
    public void reprint() {
        this.print(pendingItems, callback);
    }

    protected abstract void printItems(Collection<PrintItemBean> items);

    /**
     * A failed print reaches the caller as onCancel, not as a printer error.
     */
    protected void onPrintFailed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                callback.onCancel();
            }
        });
    }

    protected void onPrintError(final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                callback.onPrinterError(BasePrinter.this, error);
            }
        });
    }

    protected void onPrintSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                callback.onSuccess();
            }
        });
    }


    /**
     * Left-pads with half the free width in spaces and adds nothing on the right; when text is as
     * wide as totalWidth or wider, no padding is added.
     */
    protected String padCenter(int totalWidth, String text) {
        int charSize = totalWidth - textLength(text);
        String padding = "";
        for (int i = 0; i < charSize / 2; i++) {
            padding += " ";
        }
        padding += text;
        return padding;
    }

    public static int textLength(String t) {
        return t.replaceAll("", "**").length();
    }

    /**
     * Equipment codes 1 to 8 and 11 count as supported.
     */
    public static  boolean isSupportedModel(){
        int printerModel = TCSLApplication.getInstance().getSettings().getEquipment();
        if(printerModel==1||printerModel==2||printerModel==3||printerModel==4||printerModel==5||printerModel==6||printerModel==7||printerModel==8||printerModel==11){
            return true;
        }
        return false;
    }

}
