/*
 * A full-screen dialog that holds a spinning progress drawable. show() starts the drawable's
 * animation and dismiss() stops it. Every way of closing stops the animation, including cancel by
 * the back key, because Dialog.cancel goes through dismiss.
 */
package com.ly.gjcar.driver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.view.LoadingDrawable;

public class LoadingDialog extends Dialog{

    private ImageView imageView ;
    private LoadingDrawable drawable;

    public LoadingDialog(Context context) {
        super(context,R.style.dialog_two);

        // Makes the status bar translucent so the full-screen window can extend over it too.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.loadingtwo);

        imageView = (ImageView) findViewById(R.id.iv_loading_mater);
        drawable = new LoadingDrawable(context, imageView);
        //设置背景色
        drawable.setBackgroundColor(context.getResources().getColor(R.color.white));
        //设置颜色
        drawable.setColorSchemeColors(new int[]{context.getResources().getColor(R.color.ly_orderlist_top_line)});
        drawable.updateSizes(LoadingDrawable.LARGE);
        imageView.setImageDrawable(drawable);
        drawable.showArrow(false);
        drawable.setStartEndTrim(0f, 0f);
        drawable.setArrowScale(0.5f);
        drawable.setAlpha(255);
        adjustWindowSize();
        setCancelable(true);
    }

    private void adjustWindowSize() {
        Window window = this.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        // Sizes the window to the default display's full height and width in pixels.
        params.height = display.getHeight();
        params.width = display.getWidth();

        window.setAttributes(params);
    }

    public void dismissLoading() {
        // Does nothing when the dialog is not showing. The stop here is repeated by the dismiss
        // override, and stopping twice is harmless in this code path.
        if (this.isShowing()) {
            if (drawable != null) {
                drawable.stop();
            }
            this.dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (drawable != null) {
            drawable.stop();
        }
    }

    @Override
    public void show() {
        super.show();
        if (drawable != null) {
            drawable.start();
        }

    }
}
