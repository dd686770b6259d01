package com.chad.library.adapter.base.b;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class a_2 {

    private int animationMode = 1;

    public int a() {
        return animationMode;
    }

    public void a(int animationMode) {
        this.animationMode = animationMode;
    }

    protected abstract int d();

    protected abstract int e();

    protected abstract int f();

    private boolean firstOnly = false;

    private void addAlphaAnimation(BaseViewHolder holder, boolean animate) {
        holder.c(d(), animate);
    }

    private void addScaleAnimation(BaseViewHolder holder, boolean animate) {
        holder.c(e(), animate);
    }

    private void addSlideAnimation(BaseViewHolder holder, boolean animate) {
        int animation = f();
        // A slide value of 0 means the slide step is skipped entirely.
        if (animation == 0) return;
        holder.c(animation, animate);
    }

    /**
     * Mode 1 applies all three steps with animate false. Modes 2, 3 and 4 pass true for alpha,
     * scale and slide respectively. Any other mode adds nothing.
     */
    public void a(BaseViewHolder holder) {
        switch (animationMode) {
            case 1:
                addAlphaAnimation(holder, false);
                addScaleAnimation(holder, false);
                addSlideAnimation(holder, false);
                break;
            case 2:
                addAlphaAnimation(holder, true);
                addScaleAnimation(holder, false);
                addSlideAnimation(holder, false);
                break;
            case 3:
                addAlphaAnimation(holder, false);
                addScaleAnimation(holder, true);
                addSlideAnimation(holder, false);
                break;
            case 4:
                addAlphaAnimation(holder, false);
                addScaleAnimation(holder, false);
                addSlideAnimation(holder, true);
                break;
            default:break;
        }

    }

    public final void a(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    /**
     * Without a slide value this always returns true, whatever firstOnly holds.
     */
    public final boolean b() {
        return f() == 0 ? true : firstOnly;
    }

    public abstract int c();
}
