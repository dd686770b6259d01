package com.ly.gjcar.driver.utils;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Registered as "JSInterface" for assets/jsdisplaymap.html. When the page has loaded it calls
 * jsCallJavaNoParams(); the reply is initMap(lat1,lng1,lat2,lng2) for a route between two points,
 * or initMap(lat,lng) for one point.
 */
public class MapJsInterface {

    private final WebView webView;
    private final String script;

    public MapJsInterface(WebView webView, double lat, double lng) {
        this.webView = webView;
        this.script = "javascript:initMap(" + lat + "," + lng + ")";
    }

    public MapJsInterface(WebView webView, double departLat, double departLng, double arriveLat, double arriveLng) {
        this.webView = webView;
        this.script = "javascript:initMap(" + departLat + "," + departLng + "," + arriveLat + "," + arriveLng + ")";
    }

    /**
     * Mode 1 (line and charter orders, whose trips have no single destination) shows the one point.
     */
    public MapJsInterface(WebView webView, double lat, double lng, int mode) {
        this(webView, lat, lng);
    }

    @JavascriptInterface
    public void jsCallJavaNoParams() {
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
