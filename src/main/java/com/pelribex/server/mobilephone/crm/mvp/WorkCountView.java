/*
 * Receives WorkCountPresenter's result or error; initExtras is called on the request's retry path.
 */
package com.pelribex.server.mobilephone.crm.mvp;

import com.pelribex.server.mobilephone.crm.bean.WorkCountResponseBean;

public interface WorkCountView extends BaseView {

    void onWorkCountLoaded(WorkCountResponseBean workCountResponseBean);
    void onWorkCountError(String msg);
    void initExtras();

}
