/*
 * Lazily created, process-wide holder for one OkHttpClient, with every accessor synchronized. Each
 * getInstance(client) call overwrites the stored client, so the last client passed is the one
 * used. getClient creates a default OkHttpClient only while none has been stored.
 */
package com.ly.gjcar.driver.okhttp;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttp client of the app. DGApplication hands in its configured client; a request
 * made before that (the launch heartbeat) gets a plain client created on first use.
 */
public class HttpManager {

    private static HttpManager instance;

    private OkHttpClient client;

    private HttpManager() {
    }

    /**
     * Stores the given client as the app's client and returns the single manager.
     */
    public static synchronized HttpManager getInstance(OkHttpClient client) {
        // Goes through the lazy singleton, so the setter form and the plain form always return the
        // same manager.
        HttpManager manager = getInstance();
        manager.client = client;
        return manager;
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    public synchronized OkHttpClient getClient() {
        // The default client is stored; a later getInstance(client) replaces it, so requests made
        // before and after that call use different clients.
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
