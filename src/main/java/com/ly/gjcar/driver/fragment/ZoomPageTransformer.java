package com.ly.gjcar.driver.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        if (position >= -1 && position <= 1) {

            float pageHeight = view.getHeight();
            float pageWidth = view.getWidth();

            // Scale never drops below 0.9. At position 0.05 it is 0.95, and from 0.1 outward it
            // stays 0.9.
            float scaleFactor = Math.max(0.9f, 1 - Math.abs(position));

            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizMargin = pageWidth * (1 - scaleFactor) / 2;

            view.setPivotY(0.5f * pageHeight);
            view.setPivotX(0.5f * pageWidth);

            // Example: a 1000x2000 page at scale 0.9 gives horizMargin 50 and vertMargin 100, so
            // the translation is 50 - 50 = 0.
            if (position < 0) {
                view.setTranslationX(horizMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horizMargin + vertMargin / 2);
            }
            view.setScaleX(scaleFactor);

            view.setScaleY(scaleFactor);


        }
    }

}
