/*
 * Shows a swipeable series of three guide pages, each built by GuideFragment from its page number
 * 1, 2 or 3. A fragment's next action calls onNextPage through the OnGuideNextListener interface,
 * which moves the pager forward one page.
 */
package com.ly.gjcar.driver.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.fragment.GuideFragment;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends LocationBaseActivity implements GuideFragment.OnGuideNextListener {
    private ViewPager viewPager;
    private GuidePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        // Translucent status bars exist from KitKat (API 19) onward; older versions keep the
        // normal status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initViews();
    }

    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewpage_guide);
        pagerAdapter = new GuidePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onNextPage() {
        // Advances one page; on the last page the index goes past the end and ViewPager clamps it,
        // so the pager stays where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    public class GuidePagerAdapter extends FragmentPagerAdapter {
        /**
         * Page numbers passed to GuideFragment.newInstance; the list size sets the page count, and
         * each number doubles as the page title.
         */
        private final List<Integer> pages = new ArrayList<Integer>();

        public GuidePagerAdapter(FragmentManager fm) {
            super(fm);
            pages.add(1);
            pages.add(2);
            pages.add(3);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return GuideFragment.newInstance(pages.get(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pages.get(position).toString();
        }
    }
}
