/*
 * Lets the hosting screen react to table taps and to sync results.
 */
package com.pelribex.server.mobilephone.paydirect;

import android.database.Cursor;
import android.view.View;

public interface TableEventListener {

    void onItemClick(View v, int position, Cursor cursor);

    void onError(String error);

    void onSuccess(String data);
}
