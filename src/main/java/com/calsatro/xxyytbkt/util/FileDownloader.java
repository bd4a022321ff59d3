/*
 * getInstance lazily creates one shared downloader that remembers the Cancelable of its latest
 * download. download creates the folder and has xUtils save the response to dir/fileName without
 * renaming it. It reports the saved file with code 0, or null with code 1 on error, and reset
 * cancels the remembered download.
 */
package com.calsatro.xxyytbkt.util;

import org.xutils.common.Callback.Cancelable;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/** Downloads one file at a time into a folder, through xUtils. */
public class FileDownloader {

    /** code 0: saved as file; any other code: failed (file null). */
    public interface Callback {
        void onResult(File file, int code);
    }

    private static FileDownloader instance;
    /**
     * Every download call overwrites this field, so an earlier unfinished download can no longer
     * be cancelled through reset.
     */
    private Cancelable task;

    public static FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    /** Cancels the download under way, if any. */
    public void reset() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void download(String url, String dir, String fileName, final Callback callback) {
        new File(dir).mkdirs();
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(new File(dir, fileName).getPath());
        params.setAutoRename(false);
        task = x.http().get(params, new CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                callback.onResult(result, 0);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onResult(null, 1);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
