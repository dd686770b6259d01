/*
 * Shows the driver's cash-out records. Creation sets up the back button, the title, and an
 * UltimateRecyclerView with a linear layout and an AccountRecordAdapter, then requests the cash
 * list with the stored token. A reply with an empty data array hides the list view and shows the
 * empty layout. Otherwise Gson turns the array into AccountRecordBean objects, which are handed to
 * the adapter.
 */
package com.ly.gjcar.driver.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.bean.AccountRecordBean;
import com.ly.gjcar.driver.twoview.UltimateRecyclerView;
import com.ly.gjcar.driver.twoview.adapter.AccountRecordAdapter;
import com.ly.gjcar.driver.utils.BaseApiRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecordActivity extends LocationBaseActivity implements View.OnClickListener{
    private static String[] dummyNames = {"peter", "http://google", "billy", "http://google", "lisa", "http://google", "visa", "http://google", "dsdad",
            "http://google"};

    private static String[] dummyRelations = {"mother", "http://google", "father", "http://google", "son", "http://google", "holy spirit",
            "http://google", "god the son", "http://google"};

    private static String[] dummyBrands = {"SONY", "http://google", "LG", "http://google", "SAMSUNG", "http://google", "XIAOMI", "http://google", "HTC",
            "http://google"};

    private RelativeLayout titleLayout;
    private TextView titleText;
    private List<AccountRecordBean> records;
    private UltimateRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Created in onCreate before the request starts, so the success callback always finds an
     * adapter to pass records to.
     */
    private AccountRecordAdapter recordAdapter = null;
    private int viewType = 2;
    private ListView listView;
    private LinearLayout emptyLayout;

    /**
     * Shortens the item animations to 100 ms for add, remove and change and 200 ms for moves. It
     * is called only after recyclerView has been looked up in onCreate.
     */
    private void configureItemAnimator() {
        recyclerView.getItemAnimator().setAddDuration(100L);
        recyclerView.getItemAnimator().setRemoveDuration(100L);
        recyclerView.getItemAnimator().setMoveDuration(200L);
        recyclerView.getItemAnimator().setChangeDuration(100L);
    }

    private void loadCashRecords(){
        BaseApiRequest request = new BaseApiRequest(){

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A data array of length 0 counts as no records and swaps the list view for the
                // empty layout.
                if (jsonObject.optJSONArray("data").length() < 1){
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    Gson gson = new Gson();
                    // The array is turned back into a JSON string and parsed by Gson into a list
                    // of AccountRecordBean, which replaces records.
                    records = gson.fromJson(jsonObject.optJSONArray("data").toString(), new TypeToken<ArrayList<AccountRecordBean>>(){}.getType());
                    recordAdapter.setRecords(records);
                }
            }
        };
        request.setTag("https://driver.example/intercar-driver-api/api/v1.0/driver/cashList");
        request.setAuthToken(getConfigPrefs().getString("token",""));
        request.execute(this,true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_activity);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleLayout.setOnClickListener(this);
        titleText.setText("提现记录");
        listView = (ListView) findViewById(R.id.lv_record);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_record_empty);
        recyclerView = (UltimateRecyclerView) findViewById(R.id.record_ultimate);
        // Declares that the list's size can change with its contents, so the recycler view
        // re-measures as records arrive.
        recyclerView.setHasFixedSize(false);

        recordAdapter = new AccountRecordAdapter(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recordAdapter);
        // White background, given as a hex string and parsed by Color.parseColor.
        recyclerView.setRecylerViewBackgroundColor(Color.parseColor("#ffffff"));
        configureItemAnimator();

        loadCashRecords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title_black:
                finish();
                break;
        }
    }
}
