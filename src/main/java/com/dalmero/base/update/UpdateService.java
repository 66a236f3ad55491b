/*
 * Background service that downloads an APK from the "url" in the start intent's "UpdateInfo"
 * bundle, shows the progress in a notification and hands the finished file to ApkInstaller.
 * onStartCommand validates the input and calls startDownload. That method shows the notification
 * and then enqueues the download. The callback hooks drive updateProgress while copying, and on
 * success or error they call finishUpdate, which removes the notification and stops the service.
 * The notification builder and manager are shared fields, and the progress field throttles
 * notification updates.
 */
package com.dalmero.base.update;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dalmero.comment.util.ApkInstaller;
import com.dalmero.comment.util.Logger;
import com.dalmero.comment.util.ToastUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UpdateService extends Service {

    /**
     * Self-reference used as the Context inside the anonymous callback and by showNotification.
     */
    private UpdateService service;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private int progress = 0;//记录上次的下载进度，用来判断进度是否增加
    private String notifyTag = "STGameUpdateServiceNotify";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Must be assigned before startDownload, because showNotification builds with it.
        service = this;
        Bundle bundle = intent != null ? intent.getBundleExtra("UpdateInfo") : null; // 系统重启服务时 intent 为 null
        if (bundle != null) {
            String title = bundle.getString("title", "发现新的版本");
            String msg = bundle.getString("detail", "更新包下载中...");
            // The empty default makes a bundle without a url stop the service instead of
            // downloading.
            String url = bundle.getString("url", "");
            if (!TextUtils.isEmpty(url)) {
                startDownload(title, msg, url);
            } else {
                stopSelf();
            }
        } else {
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(String title, String msg, String url) {
        // Showing the notification first sets notificationManager, so updateProgress can post once
        // progress callbacks arrive.
        showNotification(title, msg);
        download(url, getExternalFilesDir("Update"), "update.apk");
    }

    private void download(String url, final File dir, final String fileName) {
        File tmpDir = dir;
        // 目录不存在时创建，否则使用内部存储目录
        if (tmpDir != null && !tmpDir.exists()) {
            tmpDir.mkdirs();
        } else {
            tmpDir = getFilesDir();
        }
        // The fixed name means each download overwrites the previous update.apk in the chosen
        // directory.
        final File targetFile = new File(tmpDir, fileName);
        // A fresh client per download with a 100 s connect timeout. enqueue is asynchronous, so
        // onStartCommand returns without waiting.
        new OkHttpClient.Builder()
                .connectTimeout(100 * 1000, TimeUnit.MILLISECONDS)
                .build()
                .newCall(new Request.Builder().url(url).build())
                .enqueue(new FileDownloadCallback(targetFile) {
                    @Override
                    void onError(String result) {
                        Logger.log("onFailure " + result);
                        ToastUtils.show(result); // 回调在 OkHttp 的工作线程
                        finishUpdate();
                    }

                    @Override
                    void onProgress(long current, long contentLength) {
                        // Converts to a percentage, e.g. 512 of 2048 bytes gives 25.0.
                        double percent = 1.00 * current / contentLength * 100;
                        updateProgress(percent);
                    }

                    @Override
                    void onSuccess(File file) {
                        // The service itself serves as the Context for the installer, and the
                        // notification is cleared afterwards.
                        ApkInstaller.install(service, file);
                        finishUpdate();
                    }
                });
    }

    private void finishUpdate() {
        cancelNotification();
        stopSelf();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void showNotification(String title, String msg) {
        notificationBuilder = new NotificationCompat.Builder(service)
                .setContentText(msg)
                .setContentTitle(title)
                .setProgress(100, 0, false);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Build and issue the notification.
        notificationManager.notify(10901, notificationBuilder.build());
    }

    public void updateProgress(double percent) {
        if (notificationManager != null) {
            // Truncation keeps partial values below the next whole number, e.g. 99.9 becomes 99,
            // so 100 appears only when every byte has arrived.
            int pc = (int) percent;
            // 只在进度增加时发送通知
            if (progress < pc) {
                // Re-notifying with the same id 10901 replaces the existing notification instead
                // of adding a new one.
                notificationBuilder.setProgress(100, pc, false);
                notificationBuilder.setContentText("已完成下载 " + pc + "%");
                notificationManager.notify(10901, notificationBuilder.build());
            }
            //记录当前进度
            progress = (int) percent;
        }
    }

    public void cancelNotification() {
        if (notificationManager != null) {
            // Cancels by the same id used in notify, so only this download's notification is
            // removed.
            notificationManager.cancel(10901);
        }
    }
}
