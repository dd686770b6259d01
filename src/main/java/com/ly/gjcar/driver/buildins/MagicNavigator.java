/*
 * Contract that a MagicIndicator drives: attach and detach calls when it is set or replaced, then
 * page events forwarded unchanged.
 */
package com.ly.gjcar.driver.buildins;

public interface MagicNavigator {
    void onAttachToMagicIndicator();                                    // MagicIndicator绑定时调用
    void onDetachFromMagicIndicator();                                  // MagicIndicator解绑时调用
    void onPageSelected(int position);
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    void onPageScrollStateChanged(int state);
}
