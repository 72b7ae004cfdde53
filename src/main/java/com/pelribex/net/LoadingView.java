package com.pelribex.net;

/** A screen that shows a loading spinner while a network call runs. */
public interface LoadingView {

    void showLoading();

    void hideLoading();
}
