package com.pelribex.net;

import retrofit2.HttpException;
import retrofit2.Response;
import rx.functions.Func1;

/** Turns an HTTP answer into its body, and an unsuccessful or empty answer into an error. */
public class ResponseMapper<T> implements Func1<Response<T>, T> {

    @Override
    public T call(Response<T> response) {
        if (!response.isSuccessful() || response.body() == null) {
            throw new HttpException(response);
        }
        return response.body();
    }
}
