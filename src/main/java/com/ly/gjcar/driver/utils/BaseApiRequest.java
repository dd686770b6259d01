package com.ly.gjcar.driver.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ly.gjcar.driver.dialog.LoadingDialog;
import com.ly.gjcar.driver.okhttp.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's one HTTP path. Every request is a POST to the URL given with setTag; each parameter
 * travels as a request header whose value is percent-encoded UTF-8, so Chinese text arrives
 * intact. The reply is the envelope {code, message, data}: code 200 goes to onSuccess with the
 * whole envelope; any other code, or no reply, toasts (unless turned off) and goes to onError.
 * A caller that reads the code itself (setDeliverEveryCode) gets every envelope in onSuccess, and
 * onError only when no envelope came. Both callbacks run on the main thread.
 * <p>
 * The system property driver.api.url, when set, replaces scheme and host of every URL, keeping
 * the path from /intercar-driver-api/.
 */
public abstract class BaseApiRequest {

    private static final String API_PATH = "/intercar-driver-api/";

    private String url;
    private String token;
    private boolean showErrorToast = true;
    private boolean deliverEveryCode;
    /**
     * Cleared after each execute, so an instance that runs again sends only what was added since.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    private File avatar;

    public abstract void onSuccess(JSONObject envelope);

    public abstract void onError();

    public void setTag(String url) {
        this.url = url;
    }

    public void setAuthToken(String token) {
        this.token = token;
    }

    public void addClientCredentials() {
        headers.put("client_id", "driver_app");
        headers.put("client_secret", "driver_app_secret");
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Sends the file as multipart/form-data part "file"; the parameters still travel as headers.
     */
    public void uploadAvatar(File file) {
        this.avatar = file;
    }

    public void setShowErrorToast(boolean showErrorToast) {
        this.showErrorToast = showErrorToast;
    }

    public void setDeliverEveryCode(boolean deliverEveryCode) {
        this.deliverEveryCode = deliverEveryCode;
    }

    /**
     * @param showLoading shows the LoadingDialog until the reply, when the context is an Activity
     */
    public void execute(final Context context, boolean showLoading) {
        Request request = buildRequest();
        headers.clear();
        avatar = null;

        final boolean toast = showErrorToast;
        final boolean everyCode = deliverEveryCode;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final LoadingDialog loadingDialog = showLoading && context instanceof Activity
                ? new LoadingDialog(context) : null;
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        HttpManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                JSONObject envelope;
                try {
                    envelope = new JSONObject(response.body().string());
                } catch (JSONException | IOException e) {
                    envelope = null;
                } finally {
                    response.close();
                }
                deliver(envelope);
            }

            private void deliver(final JSONObject envelope) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismissLoading();
                        }
                        if (envelope != null && (everyCode || envelope.optInt("code") == 200)) {
                            onSuccess(envelope);
                            return;
                        }
                        if (toast) {
                            ToastUtils.show(context, envelope == null
                                    ? "网络连接失败，请检查网络" : envelope.optString("message"));
                        }
                        onError();
                    }
                });
            }
        });
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(resolveUrl(url));
        if (token != null) {
            builder.header("token", encode(token));
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), encode(header.getValue()));
        }
        RequestBody body;
        if (avatar != null) {
            body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", avatar.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), avatar))
                    .build();
        } else {
            body = RequestBody.create(null, new byte[0]);
        }
        return builder.post(body).build();
    }

    private static String resolveUrl(String url) {
        String base = System.getProperty("driver.api.url");
        int path = url.indexOf(API_PATH);
        if (base == null || base.isEmpty() || path < 0) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(path);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
