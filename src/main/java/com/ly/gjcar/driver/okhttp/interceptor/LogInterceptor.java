/*
 * OkHttp interceptor that writes one debug line before handing a request down the chain and one
 * after the response comes back. It times the round trip with wall-clock milliseconds.
 */
package com.ly.gjcar.driver.okhttp.interceptor;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL, and the reply's status and time, under the given tag.
 */
public class LogInterceptor implements Interceptor {

    private final String tag;

    public LogInterceptor(String tag) {
        this.tag = tag;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(tag, "--> " + request.method() + " " + request.url());
        long start = System.currentTimeMillis();
        // The timing covers everything after this interceptor in the chain; if proceed throws, the
        // exception propagates and no reply line is logged.
        Response response = chain.proceed(request);
        Log.d(tag, "<-- " + response.code() + " " + request.url() + " (" + (System.currentTimeMillis() - start) + "ms)");
        return response;
    }
}
