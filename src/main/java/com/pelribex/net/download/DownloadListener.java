package com.pelribex.net.download;

/** Told how much of a download has arrived. */
public interface DownloadListener {

    void onProgress(long progress, long total, boolean done);
}
