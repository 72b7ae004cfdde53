package com.pelribex.server;

import b.c.d;
import b.e_2;
import b.k;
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


        new DownloadRequest(this).createService().download(url)
                .b(b.g.a_2.b())//一般写在订阅前面，订阅就是执行该链式编程的地方
                .a(b.a.b.a_2.a())
                .b(new k<ResponseBody>() {
                    @Override
                    public void k_() {
                    }
                    @Override
                    public void a(Throwable e) {
                        callback.onStart();
                    }

                    @Override
                    public void a(ResponseBody responseBody) {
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
        e_2.a(Integer.valueOf((int) (100.0F * progress / total)))
                .b(b.g.a_2.b())
                .a(b.a.b.a_2.a())// 视图(弹框)-----必须回调到主线程
                .c(new d<Integer, Integer>() {
                    @Override
                    public Integer a(Integer integer) {
                        return integer;
                    }
                })
                .b(new k<Integer>() {
                    @Override
                    public void k_() {
                    }

                    @Override
                    public void a(Throwable e) {

                    }

                    @Override
                    public void a(Integer integer) {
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
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            byte[] b = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(b)) != -1) {
                fos.write(b, 0, len);
            }
            fos.flush();
            fos.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }
}
