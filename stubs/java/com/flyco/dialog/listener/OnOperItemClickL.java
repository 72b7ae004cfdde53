// Stand-in for FlycoDialog's item click listener (com.flyco.dialog:FlycoDialog_Lib, not served by
// any registry).
package com.flyco.dialog.listener;

import android.view.View;
import android.widget.AdapterView;

public interface OnOperItemClickL {
    void onOperItemClick(AdapterView<?> parent, View view, int position, long id);
}
