/*
 * A one-line centred text title whose colour follows pager progress: enter and leave blend between
 * the two colours with ArgbEvaluator, while selected and deselected jump straight to one end.
 */
package com.ly.gjcar.driver.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.ly.gjcar.driver.buildins.PagerHelper;

/**
 * Centred tab title in the selected colour on its page and the normal colour elsewhere; while the
 * pager moves, the colour passes from one to the other with the page.
 */
public class ColorTransitionPagerTitleView extends TextView implements PagerHelper.PositionListener {
    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int normalColor;
    /**
     * Both colours are 0 until their setters are called, so set them before the first pager
     * callback.
     */
    private int selectedColor;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        // Centred text is what BadgePagerTitleView assumes when it works out where the text sits
        // inside a TextView title.
        setGravity(Gravity.CENTER);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // A percent of 0 gives normalColor and 1 gives selectedColor; onLeave runs the same blend
        // the other way, so at 0 it still shows selectedColor.
        setTextColor((Integer) EVALUATOR.evaluate(enterPercent, normalColor, selectedColor));
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor((Integer) EVALUATOR.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
    }
}
