/*
 * Shows a full-screen guidance layout that closes when tapped anywhere on it.
 */
package com.ly.gjcar.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.ly.gjcar.driver.R;

public class GuidanceActivity extends LocationBaseActivity{
	private RelativeLayout guidanceLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guidance_activity);
		guidanceLayout = (RelativeLayout) findViewById(R.id.rl_guidance);
		guidanceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Calling overridePendingTransition(0, 0) right after finish removes the exit
				// animation, so the overlay disappears at once.
				finish();
				overridePendingTransition(0, 0);
			}
		});
	}
}
