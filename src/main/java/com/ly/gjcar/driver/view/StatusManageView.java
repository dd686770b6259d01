/*
 * Shows one full-page status for an order list. setStatus hides the view for status 40 and
 * otherwise sets the message for that code. setVerifyMessage fills a second line that only status
 * 41 can show. The status field is kept so that setVerifyMessage can run setStatus again after the
 * text changes.
 */
package com.ly.gjcar.driver.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-page state of an order list: hidden while the list shows (40), else a message for the
 * state, with the server's reason under it when the review was rejected (41).
 */
public class StatusManageView extends LinearLayout {

    private final TextView statusText;
    private final TextView messageText;
    /**
     * This is the last status given, which setVerifyMessage reapplies.
     */
    private int status;

    public StatusManageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        statusText = new TextView(context);
        statusText.setTextSize(16);
        statusText.setTextColor(Color.parseColor("#666666"));
        statusText.setGravity(Gravity.CENTER);
        messageText = new TextView(context);
        messageText.setTextSize(14);
        messageText.setTextColor(Color.parseColor("#999999"));
        messageText.setGravity(Gravity.CENTER);
        addView(statusText);
        addView(messageText);
        // Status 40 is applied at once, so the view starts hidden until a caller sets another
        // code.
        setStatus(40);
    }

    /**
     * Text shown for a status other than 40; the accepted-orders footer shows the same.
     */
    static String statusText(int status) {
        // Codes not listed here, including 40, fall to the default message. Status 40 never shows
        // it because the view is hidden.
        switch (status) {
            case 201:
                return "暂无订单";
            case 404:
                return "网络异常，请稍后重试";
            case 41:
                return "资料审核未通过";
            case 100:
                return "资料变更审核中，暂不能接单";
            default:
                return "资料审核中，审核通过后即可接单";
        }
    }

    public void setStatus(int status) {
        this.status = status;
        // Status 40 uses GONE rather than INVISIBLE, so the hidden view takes no layout space.
        setVisibility(status == 40 ? GONE : VISIBLE);
        statusText.setText(statusText(status));
        // The reason line shows only for 41 and only when text is set. An empty message keeps it
        // hidden even on a rejection.
        messageText.setVisibility(status == 41 && messageText.length() > 0 ? VISIBLE : GONE);
    }

    public void setVerifyMessage(String message) {
        // The text must be set before setStatus runs again, because the visibility check reads
        // messageText's length.
        messageText.setText(message);
        setStatus(status);
    }
}
