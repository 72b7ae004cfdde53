/*
 * Attach and detach hooks that every view interface in this package extends.
 */
package com.pelribex.server.mobilephone.crm.mvp;

public interface BaseView {

    void onAttach();
    void onDetach();

}
