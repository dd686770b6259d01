/*
 * Hosts one MagicNavigator in a frame and passes page-selected, scrolled and scroll-state
 * callbacks on to it, doing nothing while none is set. setNavigator detaches the old navigator and
 * clears all child views. Only when the new navigator is a View does it add it at full size and
 * tell it that it is attached.
 */
package com.ly.gjcar.driver.buildins;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MagicIndicator extends FrameLayout {
    private MagicNavigator navigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageSelected(int position) {
        if (navigator != null) {
            navigator.onPageSelected(position);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (navigator != null) {
            navigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (navigator != null) {
            navigator.onPageScrollStateChanged(state);
        }
    }

    public MagicNavigator getNavigator() {
        return navigator;
    }

    public void setNavigator(MagicNavigator newNavigator) {
        // Setting the same instance again returns early, so that navigator is neither detached nor
        // re-added.
        if (navigator == newNavigator) {
            return;
        }
        if (navigator != null) {
            navigator.onDetachFromMagicIndicator();
        }
        navigator = newNavigator;
        removeAllViews();
        // A non-View navigator, or null, leaves the frame empty; a non-View navigator still
        // receives the page callbacks but never gets onAttachToMagicIndicator.
        if (navigator instanceof View) {
            LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) navigator, lp);
            navigator.onAttachToMagicIndicator();
        }
    }
}
