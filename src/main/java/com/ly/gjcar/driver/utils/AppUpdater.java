/*
 * Runs one update download. showUpdateDialog shows a non-cancelable 0 to 100 progress dialog, then
 * enqueues a GET for apkUrl on the shared OkHttp client. The response callback runs off the main
 * thread, streams the body to update.apk and posts progress changes through mainHandler. finish
 * always posts to the main thread, dismisses the dialog, then either shows a failure toast or
 * starts ACTION_VIEW on the file so the package installer opens it. save and finish both use
 * progressDialog, which showUpdateDialog creates before the request is sent.
 */
package com.ly.gjcar.driver.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ly.gjcar.driver.okhttp.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the new APK with a progress dialog, then hands it to the package installer.
 */
public class AppUpdater {

    private final Context context;
    private final String apkUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProgressDialog progressDialog;

    public AppUpdater(Context context, String apkUrl) {
        this.context = context;
        this.apkUrl = apkUrl;
    }

    public void showUpdateDialog() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载新版本");
        // Not cancelable, so the dialog stays until finish dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMax(100);
        progressDialog.show();

        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, hence the
        // cache-dir fallback; FileOutputStream later overwrites any earlier update.apk.
        final File apk = new File(dir != null ? dir : context.getCacheDir(), "update.apk");
        Request request = new Request.Builder().url(apkUrl).build();
        // Uses whichever client HttpManager holds, so the app's configured client is used once it
        // has been handed in.
        HttpManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-success status goes down the same failure path as a network error.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    save(response.body(), apk);
                    finish(apk);
                } catch (IOException e) {
                    finish(null);
                } finally {
                    // Closing in finally releases the response on success and on every failure.
                    response.close();
                }
            }
        });
    }

    private void save(ResponseBody body, File apk) throws IOException {
        // -1 when the server sends no length; the progress bar then never moves.
        long total = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(apk);
        try {
            byte[] buffer = new byte[8192];
            long done = 0;
            int shown = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Example: 2 MB written of 8 MB gives 25. With an unknown length, percent equals
                // shown (-1), so nothing is posted. Posting only on a change caps the posts at
                // 101, one for each value from 0 to 100.
                final int percent = total > 0 ? (int) (done * 100 / total) : shown;
                if (percent != shown) {
                    shown = percent;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.setProgress(percent);
                        }
                    });
                }
            }
        } finally {
            // Only the file stream is closed here; the input belongs to the body and closes with
            // the response.
            out.close();
        }
    }

    private void finish(final File apk) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, where dialog and toast calls must happen.
                progressDialog.dismiss();
                if (apk == null) {
                    ToastUtils.show(context, "下载失败，请检查网络");
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start even when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
