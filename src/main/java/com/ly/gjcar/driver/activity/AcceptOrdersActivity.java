/*
 * Builds an ArrayAdapter and fills it with twelve placeholder strings when the activity is
 * created, using the base activity's setup first.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.ly.gjcar.driver.R;

public class AcceptOrdersActivity extends LocationBaseActivity{
    private int pageNumber = 1;
    private ArrayAdapter listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_two_activity);
        listAdapter = new ArrayAdapter(AcceptOrdersActivity.this,
                android.R.layout.simple_list_item_1);
        // Adds the labels Load More0 through Load More11, in that order.
        for (int i = 0; i < 12; i++) {
            listAdapter.add("Load More" + i);
        }
    }

}
