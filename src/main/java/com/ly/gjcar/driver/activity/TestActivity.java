/*
 * Test screen holding several experiments: chained push-alias binding, a WebView showing a local
 * map page, a notification builder, and an UltimateRecyclerView with pull-to-refresh and
 * load-more. Alias binding is a chain. The tv_1 button binds the alias at aliasIndex, and each
 * successful callback raises the index and posts to aliasHandler, which binds the next alias until
 * the list ends. The map page calls back through JsBridge, which sends initMap once. The lifecycle
 * overrides only log.
 */
package com.ly.gjcar.driver.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.twoview.UltimateRecyclerView;
import com.ly.gjcar.driver.twoview.UltimateViewAdapter;
import com.ly.gjcar.driver.utils.ToastUtils;
import com.ly.gjcar.driver.view.StatusManageView;

import java.util.ArrayList;
import java.util.Set;

public class TestActivity extends LocationBaseActivity {

    private WebView webView;
    /**
     * Exposed to page scripts as 'JSInterface'; its annotated method is called on the WebView's
     * bridge thread, not the UI thread.
     */
    JsBridge jsBridge;
    private StatusManageView statusView;
    private NotificationManager notificationManager;
    /**
     * Counts map setups; JsBridge acts only while it is 0, so initMap is sent at most once per
     * activity instance.
     */
    private int loadCount = 0;
    private double startLatitude = 0;
    private double startLongitude = 0;
    double endLatitude = 0;
    double endLongitude = 0;
    private TextView textView2,textView3,textView4;
    //极光推送
    TagAliasCallback aliasCallback;
    /**
     * Index into aliasList of the next alias to bind. It only rises on success, so after a failure
     * the next tap on tv_1 retries the same alias.
     */
    private int aliasIndex = 0;
    private int[] errorCodes = {40,41,100,404,1000};
    private ArrayList<String> messageList = new ArrayList<String>();
    private UltimateRecyclerView recyclerView;
    private ItemAdapter itemAdapter;

    /**
     * Aliases are bound in array order, and the array length ends the chain in aliasCallback.
     */
    private String[] aliasList = {"5550100001","5550100002","5550100003",
            "5550100004","5550100005","5550100006","5550100007","5550100008","5550100009","5550100010",
            "5550100011","5550100012","5550100013","5550100014","5550100015","5550100016","5550100017","5550100018","5550100019",
            "5550100020","5550100021","5550100022","5550100023","5550100024","5550100025","5550100026","5550100027","5550100028","5550100029",
            "5550100030","5550100031","5550100032","5550100033","5550100034","5550100035","5550100036","5550100037","5550100038","5550100039",
            "5550100040","5550100041","5550100042","5550100043","5550100044","5550100045","5550100046","5550100047","5550100048","5550100049","5550100050",
            "5550100051","5550100052","5550100053","5550100054","5550100055","5550100056","5550100057","5550100058","5550100059","5550100060",
            "5550100061","5550100062","5550100063","5550100064","5550100065","5550100066","5550100067","5550100068","5550100069",
            "5550100070","5550100071","5550100072","5550100073","5550100074",
            "5550100075","5550100076","5550100077","5550100078","5550100079","5550100080","5550100081","5550100082","5550100083","5550100084",
            "5550100085","5550100086","5550100087","5550100088","5550100089", "5550100090","5550100091","5550100092","5550100093","5550100094",
            "5550100095",
    };

    /**
     * The next bind goes through this main-thread handler, so it is started outside gotResult
     * rather than by calling JPush again from inside its own callback.
     */
    Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JPushInterface.setAliasAndTags(getApplicationContext(), aliasList[aliasIndex], null, aliasCallback);
        }
    };

    public void initExtras(){};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        textView2 = (TextView) findViewById(R.id.tv_2);
        textView3 = (TextView) findViewById(R.id.tv_3);
        textView4 = (TextView) findViewById(R.id.tv_4);
        messageList.add("1");
        messageList.add("1");
        messageList.add("1");
        messageList.add("1");
        messageList.add("1");
        aliasCallback = new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Any non-zero code counts as failure: a toast appears and the chain stops at the
                // current alias. For example, with 95 aliases, success on index 94 raises
                // aliasIndex to 95, which is not below the length, so no message is sent.
                if (code != 0) {
                    ToastUtils.show(TestActivity.this, "不成功");

                }else{
                  aliasIndex++;
                  if (aliasIndex < aliasList.length) aliasHandler.sendEmptyMessage(1);
                }
                Log.e(TestActivity.this.getClass().getSimpleName(), code+ "-" + alias+ "-");
            }
        };

        ImageView imageView = (ImageView) findViewById(R.id.iv_1);
        statusView = (StatusManageView) findViewById(R.id.ll_statusmanageview);
        initExtras();
        // Starts or resumes the chain at the current aliasIndex; later binds follow through
        // aliasCallback and aliasHandler.
        findViewById(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
              //极光推送
              JPushInterface.setAliasAndTags(getApplicationContext(), aliasList[aliasIndex], null, aliasCallback);
            }
        });

        jsBridge = new JsBridge();
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript and the bridge are set before loadUrl so the page can call JSInterface from
        // its first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsBridge, "JSInterface");

        webView.loadUrl("file:///android_asset/jsdisplaymap.html");

        // Returning true takes over every navigation. Asset URLs are loaded into this WebView by
        // hand, and any other URL is simply not opened.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("file:///android_asset/")) {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // notificationBuilder is a field set up when the activity is constructed, so it already
        // exists here even though it is declared further down.
        notificationBuilder
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.icon))
                .setContentTitle(getString(R.string.app_name));
        notificationBuilder.setShowWhen(true);

        notificationBuilder.setSmallIcon(R.drawable.icon); //未启动前的小图标
        notificationBuilder.setWhen(System.currentTimeMillis()); //当前时间
        notificationBuilder.setSubText("开始下载");//开始下载提示
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        recyclerView = (UltimateRecyclerView) this.findViewById(R.id.ultimaterecuclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The empty layout is ly_error; the adapter is given the same policy value 1 as the view.
        recyclerView.setEmptyView(R.layout.ly_error,1);
        itemAdapter = new ItemAdapter();
        itemAdapter.setEmptyViewPolicy(1);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.enableDefaultSwipeRefresh(true);
        recyclerView.enableLoadmore();

        // Each load-more adds two entries to messageList and shows itemsCount and the last visible
        // position in a toast. It then sets the same adapter again and notifies it.
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(int itemsCount, int maxLastVisiblePosition) {
                Log.e("ultimaterecuclerview","到底了，加载更多");
                messageList.add("1");
                messageList.add("1");
                ToastUtils.show(TestActivity.this,itemsCount+"到底了，加载更多"+maxLastVisiblePosition);
                recyclerView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
            }
        });

        // Pull-to-refresh only shows a toast and rebinds the same adapter; no data is changed.
        recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ToastUtils.show(TestActivity.this,"上啦");
                recyclerView.setAdapter(itemAdapter);
                itemAdapter.notifyDataSetChanged();
            }
        });

    }

    private NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TestActivity.this.getClass().getSimpleName(),"onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TestActivity.this.getClass().getSimpleName(),"onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TestActivity.this.getClass().getSimpleName(),"onStop");
    }

    /**
     * The check and increment of loadCount run on the bridge thread. The initMap call is posted to
     * the WebView because WebView methods must run on the UI thread.
     */
    private class JsBridge {
        @JavascriptInterface
        public void jsCallJavaNoParams() {
            if (loadCount == 0) {
                loadCount++;
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:initMap(35.771987,140.39285,35.549441,139.779791)");
                    }
                });
            }

        }
    }

    /**
     * Rows inflate item_order_four without a parent. The count comes from getAdapterItemCount, not
     * from messageList, and the header and footer factories return null.
     */
    class ItemAdapter extends UltimateViewAdapter {

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(View view) {
            return null;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = View.inflate(TestActivity.this,R.layout.item_order_four,null);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public RecyclerView.ViewHolder onCreateFooterViewHolder(View view) {
            return null;
        }

        @Override
        public int getAdapterItemCount() {
            return 0;
        }
    }
}
