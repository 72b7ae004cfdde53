/*
 * Builds a Retrofit download service whose OkHttp client wraps every network response body in
 * ProgressBody, so reading the streamed body reports progress to the one listener given at
 * construction. Progress comes as the body is consumed, on whichever thread reads it, and not when
 * the response first arrives.
 */
package com.pelribex.net.download;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/** Downloads a file from a full URL, reporting the bytes read to the listener as they arrive. */
public class DownloadRequest {

    public interface DownloadService {
        @Streaming
        @GET
        Observable<ResponseBody> download(@Url String url);
    }

    private final DownloadListener listener;

    public DownloadRequest(DownloadListener listener) {
        this.listener = listener;
    }

    public DownloadService createService() {
        OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressBody(response.body())).build();
            }
        }).build();
        // The base address is never used: every download names its full URL.
        return new Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(DownloadService.class);
    }

    private class ProgressBody extends ResponseBody {
        private final ResponseBody body;
        private BufferedSource source;

        ProgressBody(ResponseBody body) {
            this.body = body;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Built once and cached, so every caller of source() shares one stream and one running
            // count and no bytes are counted twice.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    long read;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long count = super.read(sink, byteCount);
                        // A count of -1 marks the end of the stream: it adds nothing, and the call
                        // with done true is the last report. The total is body.contentLength(),
                        // which is -1 when the server sent no length.
                        read += count == -1 ? 0 : count;
                        listener.onProgress(read, body.contentLength(), count == -1);
                        return count;
                    }
                });
            }
            return source;
        }
    }
}
