/*
 * A non-cancelable two-button confirmation dialog. The left button only dismisses, while the right
 * button calls the listener with 1 and then dismisses. Callers set the texts and the listener
 * after construction and before show.
 */
package com.ly.gjcar.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

public class AskDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView leftButton;
    private TextView rightButton;

    private OnResultListener listener;

    /**
     * The layout is inflated and the views are found here, so the setters work before show() is
     * called.
     */
    public AskDialog(Context context) {
        super(context, R.style.dialog_ask);
        this.setContentView(R.layout.ly_dialog_ask);
        this.setCancelable(false);

        titleView = (TextView) findViewById(R.id.tv_dialog_ask_title);
        leftButton = (TextView) findViewById(R.id.tv_dialog_ask_left);
        rightButton = (TextView) findViewById(R.id.tv_dialog_ask_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public void setOnResultListener(OnResultListener listener) {
        this.listener = listener;
    }

    /**
     * This overload takes a String and writes into the layout's title view, not the window title
     * that Dialog.setTitle would set.
     */
    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_dialog_ask_left:
                dismiss();
                break;
            case R.id.tv_dialog_ask_right:
                // A listener must be set before the right button is tapped; with none set, this
                // call throws NullPointerException.
                listener.onResult(1);
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface OnResultListener {
        void onResult(int which);
    }
}
