/*
 * Static content screen for service standards: it shows its layout, sets the title and closes when
 * the back area in the title bar is tapped.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

public class SchoolContentOneActivity extends LocationBaseActivity {

    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_one_activity);

        titleView = (TextView) findViewById(R.id.tv_title_content);
        titleView.setText("司机服务标准");

        findViewById(R.id.rl_title_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
