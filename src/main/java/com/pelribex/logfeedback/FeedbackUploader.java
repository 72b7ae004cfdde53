/*
 * Builds the feedback request from a FeedbackInfo and sends it asynchronously through a new
 * OkHttpClient. The result goes to the UploadCallback, which is handed itself as the first
 * argument of onSuccess and onFailure.
 */
package com.pelribex.logfeedback;

import com.pelribex.AppSettings;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Uploads the zipped logs to the back-office server (port 9000, beside info.xml): the zip is the
 * body, the sender and the text are query parameters. The callback runs on OkHttp's thread.
 */
public class FeedbackUploader {

	private static final FeedbackUploader instance = new FeedbackUploader();

	public interface UploadCallback {
		void onSuccess(UploadCallback callback);

		void onFailure(UploadCallback callback, int code, String message);
	}

	public static FeedbackUploader getInstance() {
		return instance;
	}

	public void upload(FeedbackInfo info, final UploadCallback callback) {
		// HttpUrl.Builder encodes each query value, so Chinese text or spaces in content need no
		// escaping here.
		HttpUrl url = new HttpUrl.Builder().scheme("http").host(AppSettings.getInstance().getServerIp()).port(9000)
				.addPathSegment("feedback")
				.addQueryParameter("shopCode", info.shopCode)
				.addQueryParameter("shopName", info.shopName)
				.addQueryParameter("appVersion", info.appVersion)
				.addQueryParameter("device", info.device)
				.addQueryParameter("content", info.content)
				.build();
		Request request = new Request.Builder().url(url)
				.post(RequestBody.create(MediaType.parse("application/zip"), new File(info.filePath))).build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// A connection failure has no HTTP status, so it reports code -1.
				callback.onFailure(callback, -1, "上传失败:" + e.getMessage());
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// The body is read before the status check so a failed upload can pass the
				// server's text along.
				String body = response.body().string();
				if (response.isSuccessful()) {
					callback.onSuccess(callback);
				} else {
					callback.onFailure(callback, response.code(), "上传失败:" + body);
				}
			}
		});
	}
}
