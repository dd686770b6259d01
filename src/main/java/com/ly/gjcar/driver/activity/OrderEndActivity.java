/*
 * Lets a driver attach two service photos and a short note to an order, then submit them. Existing
 * photo URLs and the note are loaded first, so earlier work shows again. Tapping a photo slot
 * records it in `type` (30 or 31) and opens a dialog. The dialog calls back into `onSelected`,
 * which starts either the camera or a single-image picker. The result arrives in
 * `onActivityResult`, where the image is compressed and uploaded. The server's reply, a URL, is
 * stored for that slot and shown. Submitting needs both URLs and sends them with the order id and
 * note.
 */
package com.ly.gjcar.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sollalor.photopicker.SelectModel;
import com.sollalor.photopicker.ImageCaptureManager;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.PhotoSelectDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class OrderEndActivity extends LocationBaseActivity implements View.OnClickListener, PhotoSelectDialog.OnPhotoSelectListener {


    private RelativeLayout backImageLayout, photoLayout1, photoLayout2;
    private TextView titleContent, submit, orderNum;
    private PhotoSelectDialog photoDialog;
    private String orderId;
    private EditText edtEnd;
    /**
     * Made when the camera is chosen, or rebuilt from saved state. It keeps the file path of the
     * photo being taken.
     */
    private ImageCaptureManager mCameraHelper;
    private ImageView imgEnd1, imgEnd2;
    private LinearLayout llEnd1, llEnd2;
    /**
     * Server URLs of the two photos. An empty string means that slot has nothing yet, and
     * submitting checks for this.
     */
    private String startImg = "";
    private String groupImg = "";
    /**
     * Currently chosen slot: 30 for the first photo, 31 for the second. It is set when a slot is
     * tapped, before any picture is taken.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_end_activity);
        orderId = getIntent().getStringExtra("id");
        Log.e("OrderEndActivity", orderId);
        initViews();
        // Back from a camera app that outlived this screen: the slot and the picture's file return.
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            mCameraHelper = new ImageCaptureManager(this);
            mCameraHelper.onRestoreInstanceState(savedInstanceState);
        }
        loadFinishInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the slot and the camera state keeps the pending camera result tied to the right
        // slot and file after the screen is rebuilt.
        outState.putInt("type", type);
        if (mCameraHelper != null) {
            mCameraHelper.onSaveInstanceState(outState);
        }
    }

    protected void initViews() {
        backImageLayout = (RelativeLayout) findViewById(R.id.rl_title_black);
        backImageLayout.setOnClickListener(this);
        titleContent = (TextView) findViewById(R.id.tv_title_content);
        titleContent.setText("服务过程照片");
        photoLayout1 = (RelativeLayout) findViewById(R.id.rl_order_end_1);
        photoLayout2 = (RelativeLayout) findViewById(R.id.rl_order_end_2);
        photoLayout1.setOnClickListener(this);
        photoLayout2.setOnClickListener(this);
        edtEnd = (EditText) findViewById(R.id.et_order_end_content);
        submit = (TextView) findViewById(R.id.tv_order_end_upp);
        submit.setOnClickListener(this);
        imgEnd1 = (ImageView) findViewById(R.id.iv_order_end_1);
        imgEnd2 = (ImageView) findViewById(R.id.iv_order_end_2);
        llEnd1 = (LinearLayout) findViewById(R.id.ll_order_end_11);
        llEnd2 = (LinearLayout) findViewById(R.id.ll_order_end_22);
        orderNum = (TextView) findViewById(R.id.tv_order_end_num);

        // Shows a live count against a 50-character limit.
        edtEnd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lengths up to 50 update the counter. From 51 on, the counter stays at its last
                // value and a toast appears on each change; typing a 51st character leaves "50/50"
                // shown.
                if (s.toString().length() < 51) {
                    orderNum.setText(s.toString().length() + "/50");
                } else {
                    ToastUtils.show(OrderEndActivity.this,"最多输入50个字符");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result is handled. Cancelling the camera or picker leaves both slots as
        // they were.
        if (resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1:
                    // Request code 1 comes from the camera branch of `onSelected`, so the helper
                    // exists here. It is either freshly made there or restored in `onCreate`.
                    if (mCameraHelper.getCurrentPhotoPath() != null) {
                        mCameraHelper.galleryAddPic();
                        File f = new File(mCameraHelper.getCurrentPhotoPath());

                        // The file is compressed before upload. Only a successful compression
                        // reaches `uploadImage`; a failure shows a retry toast.
                        Luban.get(this).load(f)
                                .putGear(Luban.THIRD_GEAR)
                                .setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        uploadImage(file);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Toast.makeText(OrderEndActivity.this,"上传失败,请重试!",Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .launch();
                    }
                    break;
                case 11:
                    // Request code 11 comes from the picker, which is in single-select mode, so
                    // only the first path is used.
                    List<String> photos = data.getStringArrayListExtra("select_result");
                    File f = new File(photos.get(0));
                    Luban.get(OrderEndActivity.this).load(f)
                            .putGear(Luban.THIRD_GEAR)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onSuccess(File file) {
                                    uploadImage(file);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(OrderEndActivity.this,"上传失败,请重试!",Toast.LENGTH_SHORT).show();
                                }
                            })
                            .launch();
                    break;
            }
        }
    }

    private void uploadImage(File f) {
        // The slot is taken now, so a reply coming after another slot is tapped still fills this one.
        final int slot = type;
        // The reply's `data` field is the stored image URL. It becomes the slot's value and is
        // loaded into that slot's image, hiding the empty-slot placeholder.
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject data) {
                String message = data.optString("data");
                switch (slot) {
                    case 30:
                        startImg = message;
                        llEnd1.setVisibility(View.GONE);
                        Glide.with(OrderEndActivity.this).load(message).into(imgEnd1);
                        break;
                    case 31:
                        groupImg = message;
                        llEnd2.setVisibility(View.GONE);
                        Glide.with(OrderEndActivity.this).load(message).centerCrop().into(imgEnd2);
                        break;
                }

            }

            @Override
            public void onError() {
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/common/img");
        request.uploadAvatar(f);
        // The token comes from the config preferences. The `type` header tells the server which of
        // the two photos this is.
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("type", String.valueOf(type));
        request.execute(OrderEndActivity.this, false);
    }

    @Override
    public void onClick(View v) {
        // The photo dialog is made on the first tap that is not the back button. Slot taps rely on
        // it existing.
        if (photoDialog == null) {
            if (v.getId() != R.id.rl_title_black) {
                photoDialog = new PhotoSelectDialog(this);
            }
        }

        switch (v.getId()) {
            case R.id.rl_title_black:
                finish();
                break;
            // The dialog is shown and the slot recorded in the same tap. The recorded slot is what
            // later uploads are matched against.
            case R.id.rl_order_end_1:
                photoDialog.show();
                type = 30;
                break;
            case R.id.rl_order_end_2:
                photoDialog.show();
                type = 31;
                break;
            case R.id.tv_order_end_upp:
                // The first photo is checked before the second, so with both missing only the
                // first prompt appears.
                if (startImg.length() < 1) {
                    ToastUtils.show(OrderEndActivity.this,"请上传上车地点照片");
                } else if (groupImg.length() < 1) {
                    ToastUtils.show(OrderEndActivity.this,"请上传与客人合照或其他照片");
                } else {
                    submitFinishInfo();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prefills the screen from the server for this order. A photo is shown only when its URL is
     * longer than one character. Errors are kept silent, leaving empty slots.
     */
    private void loadFinishInfo() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject value) {
                JSONObject data = value.optJSONObject("data");
                startImg = data.optString("startImg");
                groupImg = data.optString("groupImg");
                if (startImg.length() > 1) {

                    llEnd1.setVisibility(View.GONE);
                    Glide.with(OrderEndActivity.this).load(startImg).into(imgEnd1);
                }
                if (groupImg.length() > 1) {
                    llEnd2.setVisibility(View.GONE);
                    Glide.with(OrderEndActivity.this).load(groupImg).into(imgEnd2);
                }
                // The saved note replaces the field's text, which also runs the watcher and
                // refreshes the counter.
                edtEnd.setText(data.optString("content"));
            }

            @Override
            public void onError() {
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/common/getFinishInfo");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("orderId", orderId);
        request.setShowErrorToast(false);
        request.execute(OrderEndActivity.this, false);
    }

    /**
     * Sends both URLs and the note as headers along with the order id. The screen closes only
     * after the server confirms.
     */
    private void submitFinishInfo() {
        BaseApiRequest request = new BaseApiRequest() {
            @Override
            public void onSuccess(JSONObject value) {
                ToastUtils.show(OrderEndActivity.this,"提交成功");
                finish();
            }

            @Override
            public void onError() {
            }
        };
        request.setTag("https://api.example/intercar-driver-api/api/v1.0/order/common/addFinishInfo");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.addHeader("orderId", orderId);
        request.addHeader("startImg", startImg);
        request.addHeader("groupImg", groupImg);
        request.addHeader("content", edtEnd.getText().toString());
        request.execute(OrderEndActivity.this, true);
    }


    @Override
    public void onSelected(int option) {
        switch (option) {
            case 0:
                try {
                    if (mCameraHelper == null) {
                        mCameraHelper = new ImageCaptureManager(OrderEndActivity.this);
                    }
                    // If building the capture intent throws `IOException`, no camera starts and a
                    // toast reports it.
                    startActivityForResult(mCameraHelper.dispatchTakePictureIntent(), 1);
                } catch (IOException e) {
                    Toast.makeText(OrderEndActivity.this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case 1:
                com.sollalor.photopicker.intent.PhotoPickerIntent intent = new com.sollalor.photopicker.intent.PhotoPickerIntent(OrderEndActivity.this);
                intent.setSelectModel(SelectModel.SINGLE);
                intent.setShowCamera(false);
                startActivityForResult(intent, 11);
                break;
            default:
                break;
        }
    }
}
