/*
 * Shows the bundled agreement page in a WebView under the shared title bar, whose back area closes
 * the screen.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

/**
 * 用户隐私协议 page, opened with no extras from registration step 1 and from the settings. The
 * agreement ships with the app as assets/agreement.html.
 */
public class WebActivity extends LocationBaseActivity {

    //Views
    private RelativeLayout titleBackLayout;
    private TextView titleView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        // These are the same title-bar ids that the registration screens look up.
        titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleView = (TextView) findViewById(R.id.tv_title_content);
        titleView.setText("用户隐私协议");
        titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(R.id.webview_web);
        // The asset path reads a file packaged with the app, so no network is needed to show the
        // page.
        webView.loadUrl("file:///android_asset/agreement.html");
    }
}
