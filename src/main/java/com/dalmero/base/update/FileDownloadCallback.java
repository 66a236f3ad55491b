/*
 * Streams a successful OkHttp response body into a fixed target file and reports the outcome
 * through three abstract hooks that subclasses supply. A failure before any response arrives maps
 * to ERROR_NETWORK. Being unable to open the file maps to ERROR_STORAGE. A non-successful
 * response, a missing body or a read/write failure maps to ERROR_IO. While copying, onProgress is
 * called after every chunk, and onSuccess follows once the body is exhausted. OkHttp runs these
 * callbacks on its worker thread.
 */
package com.dalmero.base.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.dalmero.comment.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class FileDownloadCallback implements Callback {

    private File targetFile;

    public FileDownloadCallback(File targetFile) {
        this.targetFile = targetFile;
    }

    /**
     * Each failure category carries the user-facing message that is handed to onError.
     */
    enum DownloadError {
        ERROR_NETWORK("网络连接失败，请重试"),
        ERROR_STORAGE("下载失败，手机存储空间不足"),
        ERROR_IO("下载遇到问题，请重试");

        private String msg;

        DownloadError(String msg) {
            this.msg = msg;
        }

        public String getMessage() {
            return msg;
        }
    }

    @Override
    public void onFailure(Call e, IOException ex) {
        Logger.log(ex);
        onError(DownloadError.ERROR_NETWORK.getMessage());
    }

    /**
     * current is the running byte count. total comes from body.contentLength(), which OkHttp
     * reports as -1 when the length is unknown.
     */
    abstract void onProgress(long current, long total);

    abstract void onSuccess(File file);

    abstract void onError(String error);

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        InputStream is = null;
        // At most 1024 bytes are read per call, so a 10 KB body yields at least 10 onProgress
        // calls.
        byte[] buf = new byte[1024];
        int len;
        FileOutputStream fos;
        ResponseBody body = response.body();
        if (response.isSuccessful() && body != null) {
            is = body.byteStream();
            long total = body.contentLength();
            try {
                // Opening the stream creates or truncates the file. Any failure here is reported
                // as a storage problem, and the body is closed first so the connection is
                // released.
                fos = new FileOutputStream(targetFile);
            } catch (Exception e) {
                body.close();
                onError(DownloadError.ERROR_STORAGE.getMessage());
                return;
            }
            long sum = 0l;
            try {
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                    sum += len;
                    onProgress(sum, total);
                }
                // Reached only after read returns -1, so the whole body has been written.
                onSuccess(targetFile);
            } catch (Exception e) {
                Logger.log(e);
                onError(DownloadError.ERROR_IO.getMessage());
            } finally {
                // Closing in finally releases the connection even when copying failed. An
                // IOException from close propagates out of onResponse.
                if (is != null) is.close();
                fos.close();
            }
        } else {
            // The body is closed even when it is unused so the connection is released.
            if (body != null) body.close();
            onError(DownloadError.ERROR_IO.getMessage());
        }
    }
}
