/*
 * Downloads a file from a URL through an RxJava stream, writes the response body into a local
 * folder and reports the saved File and progress percentages to a ScanSaveListener. Passing itself
 * to DownloadRequest as the DownloadListener is how onProgress gets called. Each percentage is
 * posted to the main thread before it reaches the callback.
 */
package com.pelribex.server;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import com.pelribex.check.ScanSaveListener;
import com.pelribex.net.download.DownloadListener;
import com.pelribex.net.download.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public class FileDownloader implements DownloadListener {

    // 本地的保存目录
    private File cacheDir;
    private ScanSaveListener callback;
    public FileDownloader(ScanSaveListener callback) {
        this.callback = callback;
    }


    /**
     *
     * @param url 下载地址
     */
    public void download(final String url) {


        // Work is subscribed on the io scheduler, but results are observed on the main thread, so
        // onNext and the file writing in saveToFile run on the main thread.
        new DownloadRequest(this).createService().download(url)
                .subscribeOn(Schedulers.io())//一般写在订阅前面，订阅就是执行该链式编程的地方
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        callback.onStart();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        // saveToFile turns an IOException into a RuntimeException, which would be
                        // thrown out of onNext here.
                        File file = saveToFile(url, responseBody.byteStream());
                        callback.onSaved(file);
                    }
                });
    }



    /**
     * DownloadListener 回调
     */
    @Override
    public void onProgress(long progress, long total, boolean done) {

        // 换算成百分比后回调到主线程
        Observable.just(Integer.valueOf((int) (100.0F * progress / total)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())// 视图(弹框)-----必须回调到主线程
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer integer) {
                        // Identity mapping; the percentage passes through unchanged.
                        return integer;
                    }
                })
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        // The value was computed in float: progress 512 of total 2048 gives 25; a
                        // total of 0 gives Infinity, which the int cast turns into
                        // Integer.MAX_VALUE, or NaN, which becomes 0 when progress is also 0.
                        callback.onProgress(integer);
                    }
                });

    }

    /**
     * 保存文件
     *
     * @param url
     * @param inputStream
     * @return
     */
    private File saveToFile(String url, InputStream inputStream) {
        File dir;
        // With cacheDir null, the file goes to /sdcard/tcslSystem, which is created along with its
        // parents if absent.
        if(cacheDir==null){
            dir = new File("/sdcard/tcslSystem");
        } else {
            dir = cacheDir;
        }
        if (!dir.exists()) {
            // 创建文件夹
            dir.mkdirs();
        }
        // 例如： http://files.example/adsf/asdf.apk  /asdf.apk
        String name = url.subSequence(url.lastIndexOf(File.separator), url.length()).toString();
        // 例如：/sdcard/tcslSystem/asdf.apk
        File file = new File(dir, name);
        // Declared outside the try so that finally can close it.
        FileOutputStream fos = null;
        try {
            // An existing file with the same name is overwritten, since FileOutputStream truncates
            // it.
            fos = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = inputStream.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            fos.flush();
            fos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Wraps the failure in an unchecked exception, so the caller gets no File back.
            throw new RuntimeException(e);
        } finally {
            // On success the streams are already closed here; closing them again is harmless, and
            // any error from it is ignored.
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }

        return file;
    }
}
