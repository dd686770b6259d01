/*
 * Shows a single message passed in the intent: onCreate reads the redirect URL, text, time and
 * level code, initViews wires the views and configures the WebView, and bindContent then fills
 * them, so initViews must run first. A usable http or https redirect is loaded in the WebView;
 * otherwise the plain text is shown. The level code picks the icon and title.
 */
package com.ly.gjcar.driver.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.utils.TimeUtils;

public class MessageContentActivity extends LocationBaseActivity implements View.OnClickListener {

    private RelativeLayout titleBlackLayout;
    private TextView titleText;

    private WebView webView;
    private TextView contentText;
    private TextView titleView;
    private TextView timeView;
    private ImageView iconView;


    private int messageCode;
    private String messageText;
    private String timeText;

    private String imgUrlRedirect;

    protected void initViews(){

        titleBlackLayout = (RelativeLayout)findViewById(R.id.rl_title_black);
        titleBlackLayout.setOnClickListener(this);

        titleText = (TextView)findViewById(R.id.tv_title_content);
        titleText.setText("消息中心");

        webView = (WebView) findViewById(R.id.webview_message_content);
        contentText = (TextView) findViewById(R.id.tv_message_content_con);
        timeView = (TextView) findViewById(R.id.tv_message_content_time);
        titleView = (TextView) findViewById(R.id.tv_message_content_title);
        iconView = (ImageView) findViewById(R.id.iv_message_content);

        /**
         *如果不设置WebViewClient，请求会跳转系统去处理
         */
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时停止加载
                handler.cancel();
            }

            // Always returns true, so links never leave the app: http and https pages load in this
            // WebView and other schemes are dropped without action.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // JavaScript and DOM storage are enabled for redirected pages, and LOAD_NO_CACHE makes
        // page loads go to the network instead of the HTTP cache.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);

        webView.getSettings().setDomStorageEnabled(true);//开启DOM storage API功能

        String cacheDirPath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(cacheDirPath);//设置缓存路径
        webView.getSettings().setAllowFileAccess(true); // 支持文件流方式
        webView.getSettings().setAppCacheEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_black:
                finish();
                break;
        }
    }

    /**
     * Reads the fields set in onCreate and the views found by initViews, so it must run after
     * both.
     */
    private void bindContent(){

        // A missing value or one shorter than 5 characters falls back to text, and isWebUrl also
        // requires an http or https scheme.
        if(!isWebUrl(imgUrlRedirect) || imgUrlRedirect.length()<5){
            webView.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText(messageText);

        }else {
            contentText.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(imgUrlRedirect);
        }

        // Formats the time string with the same helper the list row uses.
        timeView.setText(TimeUtils.formatMonthDayTime(timeText));

        // Any code other than the three below keeps the layout's default icon and title.
        switch (messageCode) {
            case 5000:
                //订单消息
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_message));
                titleView.setText("订单消息");
                break;
            case 5100:
                //车主消息
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_message_car));
                titleView.setText("车主消息");
                break;
            case 5200:
                //系统公告
                iconView.setImageDrawable(getResources().getDrawable(R.drawable.ly_item_message_gao));
                titleView.setText("系统公告");
                break;
        }
    }



    /**
     * Accepts only an http or https scheme, compared case-insensitively after trimming; null gives
     * false, and a value without a scheme, such as a bare host name, parses to a null scheme and
     * also gives false. Static so the WebViewClient can share it.
     */
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_content_activity);

        imgUrlRedirect = getIntent().getStringExtra("imgUrlRedirect");
        messageText = getIntent().getStringExtra("message");
        timeText = getIntent().getStringExtra("time");
        // Falls back to 5100 when no code extra is present.
        messageCode = getIntent().getIntExtra("code",5100);
        initViews();
        bindContent();
    }

}
