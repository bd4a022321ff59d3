package com.calsatro.xxyytbkt.util;

/** The landscape lesson screen's name for FileDownloader (prepare = reset). */
public class DownloadUtil extends FileDownloader {

    private static DownloadUtil instance;

    public static DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }

    public void prepare() {
        reset();
    }
}
