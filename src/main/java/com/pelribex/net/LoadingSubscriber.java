package com.pelribex.net;

import rx.Subscriber;

/**
 * Shows the view's spinner from subscription until the call completes or fails, and hands the
 * result to onSuccess.
 */
public abstract class LoadingSubscriber<T> extends Subscriber<T> {

    private final LoadingView view;

    public LoadingSubscriber(LoadingView view) {
        this.view = view;
    }

    public abstract void onSuccess(T result);

    @Override
    public void onStart() {
        view.showLoading();
    }

    @Override
    public void onNext(T result) {
        onSuccess(result);
    }

    @Override
    public void onCompleted() {
        view.hideLoading();
    }

    @Override
    public void onError(Throwable e) {
        view.hideLoading();
    }
}
