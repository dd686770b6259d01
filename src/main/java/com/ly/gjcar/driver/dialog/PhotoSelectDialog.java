/*
 * A bottom-anchored, full-width dialog that offers camera, album or cancel. The context that opens
 * it must implement OnPhotoSelectListener. A camera tap reports 0, an album tap reports 1, and
 * cancel only closes the dialog.
 */
package com.ly.gjcar.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ly.gjcar.driver.R;

/**
 * 照片选取对话框
 */

public class PhotoSelectDialog extends Dialog implements View.OnClickListener{

    private TextView cancelText;
    private TextView takeText;
    private TextView albumText;

    private OnPhotoSelectListener listener;

    public PhotoSelectDialog(Context context) {
        super(context, R.style.dialog_photo);

        setContentView(R.layout.ly_photo_select);

        setupWindow();

        cancelText = (TextView) findViewById(R.id.tv_photo_clean);
        takeText = (TextView) findViewById(R.id.tv_photo_take);
        albumText = (TextView) findViewById(R.id.tv_photo_phone);

        cancelText.setOnClickListener(this);
        takeText.setOnClickListener(this);
        albumText.setOnClickListener(this);

        // The context is cast directly, so a context that does not implement the interface throws
        // ClassCastException at construction.
        listener = (OnPhotoSelectListener) context;
    }

    private void setupWindow() {
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only the width is set, to the full display width. The height stays as the layout gives
        // it, and the gravity pins the window to the bottom edge.
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_photo_take:
                // The listener runs before the dialog closes, while it is still showing.
                listener.onSelected(0);
                // The isShowing check skips dismiss when the dialog has already been closed.
                if(isShowing()) {
                    dismiss();
                }
                break;
            case R.id.tv_photo_phone:
                listener.onSelected(1);
                if(isShowing()) {
                    dismiss();
                }
                break;
            case R.id.tv_photo_clean:
                if(isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    public interface OnPhotoSelectListener{
        void onSelected(int source);
    }
}
