package com.pelribex.net.api;

import com.pelribex.bean.CheckUpdateResponse;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/** The app-update endpoint of the back-office server. */
public interface ApiService {

    @POST("api/checkUpdate")
    Observable<Response<CheckUpdateResponse>> postJson(@Body String json);
}
