/*
 * Builds an intent aimed at PhotoPickerActivity and stores the picker options as extras.
 */
package com.sollalor.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.sollalor.photopicker.PhotoPickerActivity;
import com.sollalor.photopicker.SelectModel;

public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel selectModel) {
        // toString() must yield a decimal integer, or parseInt throws NumberFormatException.
        putExtra("select_count_mode", Integer.parseInt(selectModel.toString()));
    }

    public void setShowCamera(boolean isShow) {
        // The camera flag travels under the "show_camera" extra.
        putExtra("show_camera", isShow);
    }
}
