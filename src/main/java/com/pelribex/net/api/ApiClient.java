package com.pelribex.net.api;

import com.pelribex.AppSettings;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Calls the update service of the back-office server whose address the settings hold (the same
 * host and port 9000 that serve info.xml and the database archive).
 */
public class ApiClient {

    private static ApiClient instance;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** Built for the server address of the moment, which the network settings may change. */
    public ApiService getService() {
        return new Retrofit.Builder()
                .baseUrl("http://" + AppSettings.getInstance().getServerIp() + ":9000/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
