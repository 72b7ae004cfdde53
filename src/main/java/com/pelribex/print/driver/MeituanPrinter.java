/*
 * Prints by launching an external print activity. The items are converted into print item objects,
 * serialised with Gson into a JSON string extra, and the activity is started for a result with
 * request code 32767. The outcome comes back only when the hosting activity forwards its
 * onActivityResult call here, where the result code is mapped to success or an error.
 */
package com.pelribex.print.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.pelribex.R;
import com.pelribex.print.base.bean.MeiTuanPrintItemObj;
import com.pelribex.print.base.bean.PrintItemBean;

import java.util.ArrayList;
import java.util.Collection;

class MeituanPrinter extends BasePrinter
{
    private final int titleWidth = 24;

    public MeituanPrinter(Context context)
    {
        super(context);
    }

    @Override
    protected void printItems(Collection<PrintItemBean> items)
    {
        ArrayList<MeiTuanPrintItemObj> printArray = new ArrayList<MeiTuanPrintItemObj>();
        for (PrintItemBean d : items)
        {
            if (d.isTitle())
            {
                printArray.add(new MeiTuanPrintItemObj(0, 1, 5, padCenter(titleWidth, d.getText())));
            }
            else
            {
                printArray.add(new MeiTuanPrintItemObj(d.getText()));
            }
        }
        String printInfo = new Gson().toJson(printArray);
        Intent it = new Intent();
        it.setComponent(new ComponentName("com.sankuai.poscashier",
                "com.sankuai.poscashier.activity.PrintActivity"));
        it.putExtra("lines", printInfo);
        // activity is inherited from BasePrinter; this request code must match the one checked in
        // onActivityResult.
        activity.startActivityForResult(it, 32767);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Returns true only for this request code, so callers can pass other results on; -1 is
        // success, -2 reads a reason extra from data, and any other code is reported with the
        // print_again text.
        if (32767 == requestCode)
        {
            switch (resultCode)
            {
            case -1:
                onPrintSuccess();
                break;
            case -2:
                String reason = data.getStringExtra("reason");
                Log.i("reason", reason);
                onPrintError(reason);
                break;
            case -3:
                onPrintError(activity.getResources().getString(R.string.print_again));
                break;
            default:
                onPrintError(activity.getResources().getString(R.string.print_again));
            }
            return true;
        }
        else
        {
            return false;
        }
    }
}
