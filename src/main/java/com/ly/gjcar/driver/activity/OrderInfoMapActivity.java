/*
 * Shows an order's locations on a local map page in a full-screen WebView, using coordinates and a
 * product id passed in the intent. Missing coordinates default to 0, and a missing product id
 * defaults to 10, which falls through to the departure-only map. The product id picks the
 * MapJsInterface constructor: 1 or 2 pass departure and arrival points, 100 or 101 pass the
 * departure point with an extra argument of 1, and any other value passes the departure point
 * only. The interface is registered before the page loads so its script can read these values, and
 * the back title bar closes the screen.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.MapJsInterface;

public class OrderInfoMapActivity extends LocationBaseActivity {
    private LinearLayout mapContainer;
    private WebView mapWebView;
    private double departLng;// 出发地经度
    private double departLat;// 出发地纬度
    private double arriveLng;// 目的地经度
    private double arriveLat;// 目的地纬度
    private MapJsInterface mapInterface;
    private int productId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_info_map_activity);

        productId = getIntent().getIntExtra("productId", 10);
        departLng = getIntent().getDoubleExtra("departLng", 0);
        departLat = getIntent().getDoubleExtra("departLat", 0);
        arriveLng = getIntent().getDoubleExtra("arriveLng", 0);
        arriveLat = getIntent().getDoubleExtra("arriveLat", 0);
        Log.e(getClass().getSimpleName(), "departLng=" + departLng + "--departLat=" + departLat + "--arriveLng=" + arriveLng + "--arriveLat=" + arriveLat);
        mapContainer = (LinearLayout) findViewById(R.id.ll_map_webview);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The WebView is built with the application context and added to the container in code
        // rather than declared in the layout.
        mapWebView = new WebView(getApplicationContext());

        mapWebView.setLayoutParams(params);
        mapContainer.addView(mapWebView);

        WebSettings webSettings = mapWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview大小
        mapWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the app's own asset pages load here; any other link is dropped.
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        // Only these four ids get a special constructor; every other value, including the default
        // 10, uses the departure-only one.
        if(productId == 1 || productId == 2 ){
            mapInterface = new MapJsInterface(mapWebView, departLat, departLng, arriveLat, arriveLng);
        }else if(productId == 100 || productId == 101 ){
            mapInterface = new MapJsInterface(mapWebView, departLat, departLng,1);
        }else{
            mapInterface = new MapJsInterface(mapWebView, departLat, departLng);
        }
        mapWebView.addJavascriptInterface(mapInterface, "JSInterface");
        mapWebView.loadUrl("file:///android_asset/jsdisplaymap.html");

        findViewById(R.id.rl_title_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title_content)).setText("订单详情");
    }
}
