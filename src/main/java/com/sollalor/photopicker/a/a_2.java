package com.sollalor.photopicker.a;

import android.content.Context;
import android.content.Intent;

import com.sollalor.photopicker.PhotoPickerActivity;
import com.sollalor.photopicker.SelectModel;

public class a_2 extends Intent {

    public a_2(Context packageContext) {
        super(packageContext, PhotoPickerActivity.class);
    }

    public void a(SelectModel selectModel) {
        // toString() must yield a decimal integer, or parseInt throws NumberFormatException.
        putExtra("select_count_mode", Integer.parseInt(selectModel.toString()));
    }

    public void a(boolean isShow) {
        putExtra("show_camera", isShow);
    }
}
