/*
 * Shows a route's detail page in a WebView, using the lineId from the Intent. A loading dialog is
 * shown at start and dismissed when progress reaches 100. Links open inside the same WebView, and
 * the back bar closes the screen.
 */
package com.ly.gjcar.driver.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.LoadingDialog;

/**
 * 线路详情网页界面
 */
public class RouteWebActivity extends LocationBaseActivity{
	
	//Views
	private RelativeLayout titleBackLayout;
	private TextView titleView;
	private WebView webView;
	private LoadingDialog loadingDialog;
	/**
	 * 线路ID
	 */
	private String lineId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_web_activity);
		lineId = getIntent().getStringExtra("lineId");
		titleBackLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
		titleView = (TextView) findViewById(R.id.tv_title_content);
		titleView.setText("线路详情");
		loadingDialog = new LoadingDialog(this);
		// Shown before loading starts; only the progress callback dismisses it.
		loadingDialog.show();
		titleBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = (WebView) findViewById(R.id.route_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {
				// A page with a certificate error is not loaded; the handler cancels it.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps link navigation inside this WebView instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 100) {
					loadingDialog.dismissLoading();
				}
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Pages are fetched fresh each time rather than from the HTTP cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		// The app cache uses the application's own cache directory.
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		if ("http://api.cardriver.example/intercar-driver-api/".equals("http://api.cardriver.example/intercar-driver-api/")){
			// lineId is appended to the hash-route query without encoding, so a missing extra
			// shows up as the text "null".
			webView.loadUrl("https://m.travelsite.example/interCarTouch/view/main.html#/lineShowDetail?lineId="+lineId);
		}else {
			webView.loadUrl("https://m.t.travelsite.example/interCarTouch/view/main.html#/lineShowDetail?lineId="+lineId);
		}
	}
}
