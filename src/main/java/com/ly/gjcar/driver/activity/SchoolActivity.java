/*
 * Menu screen for the driver training section. It sets the title, then sends taps on the back area
 * to finish() and each of the three entries to its own content screen. All four views share this
 * activity as their click listener, and onClick tells them apart by view id.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

public class SchoolActivity extends LocationBaseActivity implements View.OnClickListener {

    private TextView titleView;
    private RelativeLayout backLayout;

    private RelativeLayout school1Layout;
    private RelativeLayout school2Layout;
    private RelativeLayout school3Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_activity);
        titleView = (TextView) findViewById(R.id.tv_title_content);
        titleView.setText("司机学院");
        backLayout = (RelativeLayout) findViewById(R.id.rl_title_black);

        school1Layout = (RelativeLayout) findViewById(R.id.rl_school_1);
        school2Layout = (RelativeLayout) findViewById(R.id.rl_school_2);
        school3Layout = (RelativeLayout) findViewById(R.id.rl_school_3);

        backLayout.setOnClickListener(this);
        school1Layout.setOnClickListener(this);
        school2Layout.setOnClickListener(this);
        school3Layout.setOnClickListener(this);
    }

    /**
     * Each entry starts a new screen on top and leaves this menu on the back stack. Ids not listed
     * fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            case R.id.rl_school_1:
                startActivity(new Intent(SchoolActivity.this, SchoolContentOneActivity.class));
                break;
            case R.id.rl_school_2:
                startActivity(new Intent(SchoolActivity.this, SchoolContentTwoActivity.class));
                break;
            case R.id.rl_school_3:
                startActivity(new Intent(SchoolActivity.this, SchoolContentThreeActivity.class));
                break;
        }
    }
}
