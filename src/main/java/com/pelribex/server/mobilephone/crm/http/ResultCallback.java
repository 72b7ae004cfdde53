/*
 * Receives one request's outcome: a parsed bean, or an error message with a retry flag.
 */
package com.pelribex.server.mobilephone.crm.http;

import com.pelribex.server.mobilephone.crm.bean.BaseResponseBean;

public interface ResultCallback<T extends BaseResponseBean> {
    void onSuccess(T bean);

    void onError(boolean retryEnabled, String msg);

    boolean handlesErrorCodes();

}
