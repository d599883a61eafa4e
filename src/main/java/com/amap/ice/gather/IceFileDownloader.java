/*
 * Downloads one file at a time to a local path on a background thread and reports the outcome to a
 * Callback as a numeric code. A flag guarded by stateLock rejects overlapping calls, and fileLock
 * covers deleting, writing and closing the target file. When isDownloadAllowed returns false, a
 * HEAD request first checks the status and size and can stop the download early. The network
 * client is taken from SupportRegistry once, when the singleton is built.
 */
package com.amap.ice.gather;

import com.amap.location.support.SupportRegistry;
import com.amap.location.support.log.Logger;
import com.amap.location.support.net.HttpResponse;
import com.amap.location.support.net.NetworkClient;
import com.amap.location.support.net.RequestConfig;
import com.amap.location.support.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ice文件下载
 */

public class IceFileDownloader {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile IceFileDownloader instance = null;

    private NetworkClient loader;
    private Object fileLock = new Object();
    private Object stateLock = new Object();
    private boolean downloading = false;

    public abstract static class Callback {

        /**
         * The worker thread reads this before downloading and after each chunk; volatile so a
         * change made on another thread is seen.
         */
        private volatile boolean cancelled = false;

        private boolean isCancelled() {
            return cancelled;
        }

        /**
         * 下载的回调
         *
         * @param code   返回码：1 成功，2 删除旧文件失败，3 取消，4 无响应，5 无数据流，
         *               6 HTTP错误，7 异常，8 正在下载，9 文件过大
         * @param status HTTP状态码
         * @param e 下载时的异常
         */
        public abstract void onResult(int code, int status, Throwable e);
    }

    public static IceFileDownloader getInstance() {
        if (instance == null) {
            synchronized (IceFileDownloader.class) {
                if (instance == null) {
                    instance = new IceFileDownloader();
                }
            }
        }
        return instance;
    }

    private IceFileDownloader() {
        loader = SupportRegistry.getNetworkClient();
    }

    /**
     * 下载文件
     *
     * @param targetPath 下载到该路径，存在的话会删掉
     * @param request    web加载信息
     */
    public void download(final RequestConfig request, final String targetPath, final Callback callback) {
        // Without a network client the call returns silently and the callback is never invoked.
        if (null == loader) {
            return;
        }
        synchronized (stateLock) {
            if (this.downloading) {
                // Reported on the caller's thread, before any worker thread starts.
                callback.onResult(8, 0, null);
                return;
            } else
                this.downloading = true;
        }

        new Thread("dwfjf") {
            @Override
            public void run() {
                int status = 0;
                // Starts as 3 so the early return on cancellation reports "cancelled"; every other
                // exit path assigns its own code.
                int code = 3;
                Throwable error = null;
                InputStream input = null;
                BufferedOutputStream out = null;
                try {
                    if (callback.isCancelled()) {
                        code = 3;
                        return;
                    }
                    // 估计文件大小，如果太大就算了。
                    if (!isDownloadAllowed()) {
                        HttpURLConnection connection = null;
                        try {
                            connection = (HttpURLConnection) new URL(request.url).openConnection();
                            connection.setRequestMethod("HEAD");
                            connection.setUseCaches(false);
                            connection.connect();

                            int response = connection.getResponseCode();
                            if (response > 400) {
                                code = 6;
                                return;
                            }
                            // getContentLength returns -1 when the length is unknown, which passes
                            // this check.
                            if (connection.getContentLength() >= 5242880L) {
                                code = 9;
                                return;
                            }
                        } catch (Throwable e) {
                            Logger.error("IceElevatedCollectionManager", "HEAD请求异常：" + e.getMessage());
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }

                    request.enabled = false;
                    HttpResponse response = loader.executeSync(request);
                    if (response == null) {
                        code = 4;
                        return;
                    }
                    status = response.statusCode;
                    // Any status of 400 or above ends with code 6, and the status is passed on to
                    // the callback.
                    if (status >= 400) {
                        code = 6;
                        return;
                    }
                    input = response.stream;
                    if (input == null) {
                        code = 5;
                        return;
                    }
                    // 放入下载
                    synchronized (fileLock) {
                        File file = new File(targetPath);
                        if (file.exists() && !file.delete()) {
                            code = 2;
                            return;
                        }
                        out = new BufferedOutputStream(new FileOutputStream(file, true));
                        int bytes;
                        byte[] buffer = new byte[4 * 1024];
                        while ((bytes = input.read(buffer)) != -1) {
                            // Cancelling mid-stream stops with code 3 and leaves the bytes written
                            // so far in the file.
                            if (callback.isCancelled()) {
                                code = 3;
                                return;
                            }
                            out.write(buffer, 0, bytes);
                        }
                        out.flush();
                    }
                    code = 1;
                } catch (Throwable e) {
                    code = 7;
                    error = e;
                } finally {
                    synchronized (fileLock) {
                        IoUtils.closeQuietly(out);
                    }
                    IoUtils.closeQuietly(input);
                    // The callback runs on the worker thread before downloading is cleared, so a
                    // new download started from inside onResult is refused with code 8.
                    callback.onResult(code, status, error);
                    synchronized (stateLock) {
                        downloading = false;
                    }
                }
            }
        }.start();
    }

    /**
     * 网络状态是否满足，满足时不检查文件大小
     */
    private boolean isDownloadAllowed() {
        try {
            // Any network type above 0 counts as allowed; an exception yields false, which turns
            // the size check on.
            return SupportRegistry.getSystemInfo().getNetworkType() > 0;
        } catch (Exception e) {
            Logger.logError(e);
            return false;
        }
    }
}
