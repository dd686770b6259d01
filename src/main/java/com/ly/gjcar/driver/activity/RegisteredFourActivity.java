/*
 * Runs the image step of driver registration: a grid of slots, each tied to a numeric image type
 * that the server expects in a "type" header. onCreate reads the "mark" preference and three
 * intent options, hides the sections those options switch off, then preloads any pictures already
 * on the server into their slots. Tapping a slot records its type in selectedImageType and opens
 * PhotoSelectDialog; the dialog calls back onSelected, which launches the camera or a gallery
 * picker. onActivityResult compresses the chosen file with Luban and passes it to uploadImageFile,
 * whose success handler shows the returned image and sets that slot's done flag. The next button
 * reads six of those flags before it either finishes registration or opens ChangeReasonActivity.
 */
package com.ly.gjcar.driver.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sollalor.photopicker.SelectModel;
import com.sollalor.photopicker.ImageCaptureManager;
import com.sollalor.photopicker.intent.PhotoPickerIntent;
import com.ly.gjcar.driver.DGApplication;
import com.ly.gjcar.driver.R;
import com.ly.gjcar.driver.dialog.PhotoSelectDialog;
import com.ly.gjcar.driver.dialog.SingleDialog;
import com.ly.gjcar.driver.utils.BaseApiRequest;
import com.ly.gjcar.driver.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class RegisteredFourActivity extends LocationBaseActivity implements
        View.OnClickListener, PhotoSelectDialog.OnPhotoSelectListener {

    /**
     * Created on the first tap of any view other than the back icon, then reused for every later
     * slot tap.
     */
    private PhotoSelectDialog pickerDialog;
    private Uri pendingImageUri;
    /**
     * Created on the first camera choice or when state is restored. It holds the path of the photo
     * being taken, which request code 1 reads back in onActivityResult.
     */
    private ImageCaptureManager captureManager;
    /**
     * Set together with selectedImageType on each slot tap, and passed to uploadImage by the
     * request code 4 branch.
     */
    private int selectedSlotId = 0;
    /**
     * Raised by one on every successful upload response, whatever the type, including repeat
     * uploads to the same slot.
     */
    private int uploadCount = 0;
    /**
     * Starts at 9 and is lowered once in onCreate. It becomes 6 when all three options are 11;
     * otherwise it drops by one for each option equal to 0. For example, check 0, insurance 1 and
     * operation 0 gives 9 - 2 = 7.
     */
    private int requiredCount = 9;
    /**
     * Each done flag is 0 or 1. A flag is set to 1 by a successful upload of its type or by a
     * preloaded URL, and it is never reset on this screen.
     */
    private int identityFrontDone = 0;
    private int identityBackDone = 0;
    private int insuranceDone = 0;
    private int vehicleRegDone = 0;
    private int drivingLicenseDone = 0;
    private int carFrontDone = 0;
    private RelativeLayout titleBar;
    private TextView titleText;
    private ImageView backButton;
    private TextView stepText1;
    private TextView stepText2;
    private TextView stepText3;
    private TextView stepText4;
    private ImageView identityFrontImage;
    private LinearLayout identityFrontHint;
    private ImageView identityBackImage;
    private LinearLayout identityBackHint;
    private ImageView insuranceImage;
    private ImageView vehicleRegImage;
    private ImageView drivingLicenseImage;
    private ImageView carFrontImage;
    private ImageView inspectionImage;
    private ImageView operationImage;
    private ImageView extraInsuranceImage;
    private ImageView insuranceMark;
    private ImageView vehicleRegMark;
    private ImageView drivingLicenseMark;
    private ImageView carFrontMark;
    private ImageView inspectionMark;
    private ImageView operationMark;
    private ImageView extraInsuranceMark;
    private TextView nextButton;
    /**
     * These URL fields are filled only by loadRegisteredPics from the server's stored registration
     * pictures.
     */
    private String identityFrontUrl;
    private String identityBackUrl;
    private String drivingLicenseUrl;
    private String vehicleRegUrl;
    private String carFrontUrl;
    private String insuranceUrl;
    /**
     * These three options come from intent extras, with 11 when the extra is absent. onCreate uses
     * them to hide sections and adjust requiredCount.
     */
    private int insuranceOption;
    private int checkOption;
    private int operationOption;
    private LinearLayout insuranceSection;
    private LinearLayout checkSection;
    private LinearLayout operationSection;
    /**
     * Server type code of the slot last tapped. It is read when an upload is built and saved
     * across activity recreation so a camera result still reaches the right slot.
     */
    private int selectedImageType;
    private String carTrunkUrl;
    private String carSeatUrl;
    private String carAngleUrl;
    private ImageView carAngleImage;
    private LinearLayout carAngleHint;
    private ImageView carSeatImage;
    private LinearLayout carSeatHint;
    private ImageView carTrunkImage;
    private LinearLayout carTrunkHint;
    /**
     * Read from the "mark" preference with an empty default. Empty selects the upload label and
     * submitRegistration; any other value makes the next button open ChangeReasonActivity.
     */
    private String registerMark;
    /**
     * Taken from the "phone" extra. On a successful finish it prefixes the preference key that
     * gets cleared; when the extra is null, no key is written.
     */
    private String phoneNumber;

    /**
     * Uploads the file behind a file URI under the given type. The success handler picks the slot
     * by imageType alone and handles types 10 to 13 and 20 to 24.
     */
    private void uploadImage(Uri imageUri, final int imageType, final int slotId) {
        BaseApiRequest photoRequest = new BaseApiRequest() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Counted before the switch, so a type with no case still increments the counter.
                ++uploadCount;
                switch (imageType) {
                    case 10:
                        identityFrontDone = 1;
                        identityFrontHint.setVisibility(View.GONE);
                        // The slot shows the URL that the server returns under data.url, not the
                        // local file, so what is displayed is the stored copy.
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).into(identityFrontImage);
                        break;
                    case 11:
                        identityBackDone = 1;
                        identityBackHint.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(identityBackImage);
                        break;
                    // Type 12 is the supplementary insurance slot, which leaves insuranceDone at 0.
                    // Only type 24 satisfies the insurance check on the next button.
                    case 12:
                        extraInsuranceMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(extraInsuranceImage);
                        break;
                    case 13:
                        drivingLicenseDone = 1;
                        drivingLicenseMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(drivingLicenseImage);
                        break;
                    case 20:
                        vehicleRegDone = 1;
                        vehicleRegMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(vehicleRegImage);
                        break;
                    case 21:
                        carFrontDone = 1;
                        carFrontMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(carFrontImage);
                        break;
                    case 22:
                        inspectionMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(inspectionImage);
                        break;
                    case 23:
                        operationMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(operationImage);
                        break;
                    case 24:
                        insuranceDone = 1;
                        insuranceMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(insuranceImage);
                        break;
                }
            }
        };
        // The request is tagged with the image upload address; uploadImageFile uses the same
        // address.
        photoRequest
                .setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/img");
        try {
            // File(URI) accepts only an absolute file: URI. If the string does not parse, the
            // exception is printed and the token, header and execute calls below still run.
            photoRequest.uploadAvatar(new File(new URI(imageUri.toString())));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // The session token comes from config preferences; an empty string is sent when none is
        // stored.
        photoRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        // The type header is how the server learns which document the file is; the same type picks
        // the slot in the success handler.
        photoRequest.addHeader("type", String.valueOf(imageType));
        // Uploads pass false as the second argument, while loadRegisteredPics and
        // submitRegistration pass true.
        photoRequest.execute(this, false);
    }

    /**
     * Uploads an already compressed file under the current selectedImageType. Unlike uploadImage,
     * it also handles the angle, seat and trunk types 25 to 27, which hide a hint layout but set
     * no done flag.
     */
    private void uploadImageFile(File photo) {
        // Copied into a final local so the anonymous callback can read the type. The header at the
        // end of this method reads the field directly, and it holds the same value at that point.
        final int imageType = selectedImageType;
        BaseApiRequest photoRequest = new BaseApiRequest() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                ++uploadCount;
                // The type is the one taken when the upload started, so a slot tapped before the
                // response arrives does not receive this image.
                switch (imageType) {
                    case 10:
                        identityFrontDone = 1;
                        identityFrontHint.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).into(identityFrontImage);
                        break;
                    case 11:
                        identityBackDone = 1;
                        identityBackHint.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(identityBackImage);
                        break;
                    case 12:
                        extraInsuranceMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(extraInsuranceImage);
                        break;
                    case 13:
                        drivingLicenseDone = 1;
                        drivingLicenseMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(drivingLicenseImage);
                        break;
                    case 20:
                        vehicleRegDone = 1;
                        vehicleRegMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(vehicleRegImage);
                        break;
                    case 21:
                        carFrontDone = 1;
                        carFrontMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(carFrontImage);
                        break;
                    case 22:
                        inspectionMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(inspectionImage);
                        break;
                    case 23:
                        operationMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(operationImage);
                        break;
                    case 24:
                        insuranceDone = 1;
                        insuranceMark.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(insuranceImage);
                        break;
                    case 25:
                        carAngleHint.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(carAngleImage);
                        break;
                    case 26:
                        carSeatHint.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(carSeatImage);
                        break;
                    case 27:
                        carTrunkHint.setVisibility(View.GONE);
                        Glide.with(RegisteredFourActivity.this).load(json.optJSONObject("data").optString("url")).centerCrop().into(carTrunkImage);
                        break;
                }
            }
        };
        photoRequest
                .setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/img");
        // The photo is the compressed file handed over by Luban, not the original camera or
        // gallery file.
        photoRequest.uploadAvatar(photo);
        photoRequest.setAuthToken(getConfigPrefs().getString("token", ""));
        photoRequest.addHeader("type", String.valueOf(selectedImageType));
        photoRequest.execute(this, false);
    }

    /**
     * Fetches the URLs of pictures already registered for this account and fills each matching
     * slot. This lets a driver who comes back see earlier uploads and keep their done flags.
     */
    private void loadRegisteredPics() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject json) {
                // Every key below is read with optString, which yields an empty string for a
                // missing key, so the length checks see 0 instead of null.
                JSONObject dataJson = json.optJSONObject("data");
                // Only nine keys are read. The inspection, operation and extra insurance slots are
                // filled only by uploads made on this screen.
                identityFrontUrl = dataJson.optString("identityCardPic");
                identityBackUrl = dataJson.optString("identityCard2Pic");
                drivingLicenseUrl = dataJson.optString("drivingIdentityPic");
                vehicleRegUrl = dataJson.optString("vahicleRegPic");
                carFrontUrl = dataJson.optString("carPic");
                insuranceUrl = dataJson.optString("insurancePic");
                carTrunkUrl = dataJson.optString("carTrunkPic");
                carSeatUrl = dataJson.optString("carSeatPic");
                carAngleUrl = dataJson.optString("carAnglePic");
                // A URL counts as present only when it is longer than one character. For example,
                // "" has length 0 and leaves the slot with its hint visible and its flag at 0.
                if (identityFrontUrl.length() > 1) {
                    identityFrontDone = 1;
                    identityFrontHint.setVisibility(View.GONE);
                    // Preloaded images are shown without centerCrop, while uploads other than the
                    // identity front use centerCrop, so the same picture can be scaled differently
                    // before and after a re-upload.
                    Glide.with(RegisteredFourActivity.this).load(identityFrontUrl).into(identityFrontImage);
                }
                if (identityBackUrl.length() > 1) {
                    identityBackDone = 1;
                    identityBackHint.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(identityBackUrl).into(identityBackImage);
                }
                if (insuranceUrl.length() > 1) {
                    insuranceDone = 1;
                    insuranceMark.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(insuranceUrl).into(insuranceImage);
                }
                if (vehicleRegUrl.length() > 1) {
                    vehicleRegDone = 1;
                    vehicleRegMark.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(vehicleRegUrl).into(vehicleRegImage);
                }
                if (drivingLicenseUrl.length() > 1) {
                    drivingLicenseDone = 1;
                    drivingLicenseMark.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(drivingLicenseUrl).into(drivingLicenseImage);
                }
                if (carFrontUrl.length() > 1) {
                    carFrontDone = 1;
                    carFrontMark.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(carFrontUrl).into(carFrontImage);
                }
                // The trunk, seat and angle slots only hide their hints, because the next button
                // does not check them.
                if (carTrunkUrl.length() > 1) {
                    carTrunkHint.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(carTrunkUrl).into(carTrunkImage);
                }
                if (carSeatUrl.length() > 1) {
                    carSeatHint.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(carSeatUrl).into(carSeatImage);
                }
                if (carAngleUrl.length() > 1) {
                    carAngleHint.setVisibility(View.GONE);
                    Glide.with(RegisteredFourActivity.this).load(carAngleUrl).into(carAngleImage);
                }
            }

        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/driver/allRegPic");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.setShowErrorToast(false);
        // This preload is started from onCreate after initViews, so every view the success handler
        // touches already exists.
        request.execute(this, true);
    }

    /**
     * Tells the server that registration is complete. Success is judged by the body's code field,
     * not only by the request succeeding.
     */
    private void submitRegistration() {
        BaseApiRequest request = new BaseApiRequest() {

            @Override
            public void onError() {
            }

            @Override
            public void onSuccess(JSONObject json) {
                // Any code other than 200 leaves the screen unchanged.
                if (json.optInt("code") == 200) {
                    if (phoneNumber != null) {

                        // The key is the phone number followed by "_reg". commit() writes it
                        // synchronously before the dialog appears.
                        getConfigPrefs().edit().putBoolean(phoneNumber + "_reg", false).commit();
                    }
                    new SingleDialog(RegisteredFourActivity.this).show();
                }
            }
        };
        request.setTag("https://driver-api.example/intercar-driver-api/api/v1.0/reg/finish");
        request.setAuthToken(getConfigPrefs().getString("token", ""));
        request.execute(this, true);
    }

    /**
     * Called by PhotoSelectDialog. Source 0 starts the camera with request code 1, source 1 starts
     * the single-image picker with request code 11, and any other value does nothing.
     */
    @Override
    public void onSelected(int sourceType) {
        switch (sourceType) {
            case 0:
                try {
                    if (captureManager == null) {
                        captureManager = new ImageCaptureManager(this);
                    }
                    // Preparing the capture intent can throw IOException; the user then sees the
                    // no-camera toast and no activity starts.
                    Intent intent = captureManager.dispatchTakePictureIntent();
                    startActivityForResult(intent, 1);
                } catch (IOException e) {
                    Toast.makeText(this, R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                break;
            case 1:
                PhotoPickerIntent intent = new PhotoPickerIntent(RegisteredFourActivity.this);
                intent.setSelectModel(SelectModel.SINGLE);
                // The picker's own camera tile is hidden because the dialog already offers the
                // camera as a separate choice.
                intent.setShowCamera(false);
                startActivityForResult(intent,11);
                break;
        }
    }

    /**
     * Must run after setContentView and after registerMark has been read, because it looks up the
     * views and calls equals on registerMark.
     */
    protected void initViews() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_black);
        titleBar.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_title_content);
        titleText.setText("填写认证信息");
        stepText1 = (TextView) findViewById(R.id.tv_registered_top_1);
        stepText2 = (TextView) findViewById(R.id.tv_registered_top_2);
        stepText3 = (TextView) findViewById(R.id.tv_registered_top_3);
        stepText4 = (TextView) findViewById(R.id.tv_registered_top_4);
        // All four step indicators at the top are enabled, which marks every registration step as
        // reached on this screen.
        stepText1.setEnabled(true);
        stepText2.setEnabled(true);
        stepText3.setEnabled(true);
        stepText4.setEnabled(true);

        backButton = (ImageView) findViewById(R.id.iv_title_back);
        backButton.setOnClickListener(this);

        identityFrontImage = (ImageView) findViewById(R.id.iv_registered_four_1);
        identityBackImage = (ImageView) findViewById(R.id.iv_registered_four_2);
        insuranceImage = (ImageView) findViewById(R.id.iv_registered_four_3);
        vehicleRegImage = (ImageView) findViewById(R.id.iv_registered_four_4);
        drivingLicenseImage = (ImageView) findViewById(R.id.iv_registered_four_5);
        carFrontImage = (ImageView) findViewById(R.id.iv_registered_four_6);
        inspectionImage = (ImageView) findViewById(R.id.iv_registered_four_7);
        operationImage = (ImageView) findViewById(R.id.iv_registered_four_8);
        extraInsuranceImage = (ImageView) findViewById(R.id.iv_registered_four_9);

        insuranceMark = (ImageView) findViewById(R.id.iv_registered_four_33);
        vehicleRegMark = (ImageView) findViewById(R.id.iv_registered_four_44);
        drivingLicenseMark = (ImageView) findViewById(R.id.iv_registered_four_55);
        carFrontMark = (ImageView) findViewById(R.id.iv_registered_four_66);
        inspectionMark = (ImageView) findViewById(R.id.iv_registered_four_77);
        operationMark = (ImageView) findViewById(R.id.iv_registered_four_88);
        extraInsuranceMark = (ImageView) findViewById(R.id.iv_registered_four_99);

        identityFrontHint = (LinearLayout) findViewById(R.id.ll_registered_four_11);
        identityBackHint = (LinearLayout) findViewById(R.id.ll_registered_four_22);
        nextButton = (TextView) findViewById(R.id.tv_registered_four_next);

        // Every slot and the next button share onClick, which tells them apart by view id.
        identityFrontImage.setOnClickListener(this);
        identityBackImage.setOnClickListener(this);
        insuranceImage.setOnClickListener(this);
        vehicleRegImage.setOnClickListener(this);
        drivingLicenseImage.setOnClickListener(this);
        carFrontImage.setOnClickListener(this);
        inspectionImage.setOnClickListener(this);
        operationImage.setOnClickListener(this);
        extraInsuranceImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // registerMark is never null here, since the preference is read with an empty default.
        if (registerMark.equals("")) {
            nextButton.setText(R.string.ly_registered_four_up);
        } else {
            nextButton.setText(R.string.ly_xiayibu);
        }
        insuranceSection = (LinearLayout) findViewById(R.id.ll_registered_four_surance);
        checkSection = (LinearLayout) findViewById(R.id.ll_registered_four_check);
        operationSection = (LinearLayout) findViewById(R.id.ll_registered_four_operation);
        carAngleImage = (ImageView) findViewById(R.id.iv_registered_four_10);
        carAngleHint = (LinearLayout) findViewById(R.id.ll_registered_four_100);
        carSeatImage = (ImageView) findViewById(R.id.iv_registered_four_11);
        carSeatHint = (LinearLayout) findViewById(R.id.ll_registered_four_111);
        carTrunkImage = (ImageView) findViewById(R.id.iv_registered_four_12);
        carTrunkHint = (LinearLayout) findViewById(R.id.ll_registered_four_122);
        // The angle, seat and trunk slots are wired after the label is set; they are still ready
        // before any tap can reach onClick.
        carAngleImage.setOnClickListener(this);
        carSeatImage.setOnClickListener(this);
        carTrunkImage.setOnClickListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK is handled. The request code selects the source: 1 is the camera, 11 is
        // the gallery picker, 4 uploads pendingImageUri directly.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result is ignored, and the slot keeps its previous state.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 1:
                    // The path was stored by captureManager when the capture intent was built.
                    // After recreation it comes back through onRestoreInstanceState.
                    if (captureManager.getCurrentPhotoPath() != null) {
                        // Adds the new photo to the device gallery before it is compressed and
                        // uploaded.
                        captureManager.galleryAddPic();
                        final List<String> paths = new ArrayList<String>();
                        paths.add(captureManager.getCurrentPhotoPath());
                        File file = new File(captureManager.getCurrentPhotoPath());
                        // Luban compresses the photo on THIRD_GEAR. Its onSuccess passes the
                        // smaller file to uploadImageFile, and any failure shows a retry toast
                        // with no upload.
                        Luban.get(RegisteredFourActivity.this).load(file).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                uploadImageFile(file);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Toast.makeText(RegisteredFourActivity.this, "上传失败,请重试!", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
                    }
                    break;
                case 4:
                    if (data.getExtras() != null) {

                    }
                    // Uses the type and slot recorded by the last slot tap.
                    uploadImage(pendingImageUri, selectedImageType, selectedSlotId);
                    break;
                case 11:
                    // The picker returns its choices under "select_result". Single-select mode is
                    // set in onSelected, so the first entry is the chosen file.
                    ArrayList<String> selectedPhotos = data.getStringArrayListExtra("select_result");
                    String selectedPhotoPath=selectedPhotos.get(0);
                    File file=new File(selectedPhotoPath);
                    // This follows the same compress-then-upload path as the camera branch, so
                    // both sources reach the server through uploadImageFile.
                    Luban.get(RegisteredFourActivity.this).load(file).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(File file) {
                            uploadImageFile(file);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            Toast.makeText(RegisteredFourActivity.this, "上传失败,请重试!", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();
                    break;
            }
    }

    @Override
    public void onClick(View v) {
        // The dialog is built lazily here so a tap on the back icon alone never creates it. A tap
        // on the title bar does create it, because its id differs from the back icon's.
        if (pickerDialog == null) {
            if (v.getId() != R.id.iv_title_back) {
                pickerDialog = new PhotoSelectDialog(this);
            }
        }
        switch (v.getId()) {
            // Both the back icon and the whole title bar close the screen.
            case R.id.iv_title_back:
            case R.id.rl_title_black:
                this.finish();
                break;
            case R.id.iv_registered_four_1:
                // Showing the dialog first does not affect the result: the user's choice arrives
                // later through onSelected, by which time the type below has been set.
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_1;
                selectedImageType = 10;
                break;
            case R.id.iv_registered_four_2:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_2;
                selectedImageType = 11;
                break;
            case R.id.iv_registered_four_3:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_3;
                // Only slot 3 sends type 24, which sets insuranceDone; slot 9 sends type 12.
                selectedImageType = 24;
                break;
            case R.id.iv_registered_four_4:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_4;
                selectedImageType = 20;
                break;
            case R.id.iv_registered_four_5:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_5;
                selectedImageType = 13;
                break;
            case R.id.iv_registered_four_6:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_6;
                selectedImageType = 21;
                break;
            case R.id.iv_registered_four_7:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_7;
                selectedImageType = 22;
                break;
            case R.id.iv_registered_four_8:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_8;
                selectedImageType = 23;
                break;
            case R.id.iv_registered_four_9:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_9;
                selectedImageType = 12;
                break;
            case R.id.iv_registered_four_10:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_10;
                selectedImageType = 25;
                break;
            case R.id.iv_registered_four_11:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_11;
                selectedImageType = 26;
                break;
            case R.id.iv_registered_four_12:
                pickerDialog.show();
                selectedSlotId = R.id.iv_registered_four_12;
                selectedImageType = 27;
                break;
            // These checks run in a fixed order and stop at the first missing required image,
            // showing one toast per tap. Only these six flags gate progress; the inspection,
            // operation, extra insurance, angle, seat and trunk images are optional here.
            case R.id.tv_registered_four_next:
                if (identityFrontDone == 0) {
                    ToastUtils.show(this, "请上传身份证正面");
                    break;
                }
                if (identityBackDone == 0) {
                    ToastUtils.show(this, "请上传身份证反面");
                    break;
                }
                if (insuranceDone == 0) {
                    ToastUtils.show(this, "请上传保险单照片");
                    break;
                }
                if (vehicleRegDone == 0) {
                    ToastUtils.show(this, "请上传行驶证照片");
                    break;
                }
                if (drivingLicenseDone == 0) {
                    ToastUtils.show(this, "请上传驾驶证照片");
                    break;
                }
                if (carFrontDone == 0) {
                    ToastUtils.show(this, "请上传车正面照片");
                    break;
                }

                // The same registerMark test that set the button's label decides the action.
                if (registerMark.equals("")) {
                    submitRegistration();
                } else {
                    startActivity(new Intent(RegisteredFourActivity.this, ChangeReasonActivity.class));
                }


            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initViews, and registerMark must be read before it too,
        // because initViews tests that value.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registered_four_activity);
        registerMark = getConfigPrefs().getString("mark", "");
        // The activity is added to the application's activity list.
        DGApplication.getInstance().addActivity(this);
        initViews();
        checkOption = getIntent().getIntExtra("radioCheckId", 11);
        insuranceOption = getIntent().getIntExtra("radioInsuranceId", 11);
        operationOption = getIntent().getIntExtra("radioOperationId", 11);
        phoneNumber = getIntent().getStringExtra("phone");
        // 11 is the default for a missing extra, so a caller that sends no options hides all three
        // sections and gets 6.
        if (checkOption == 11 && insuranceOption == 11 && operationOption == 11) {
            checkSection.setVisibility(View.GONE);
            insuranceSection.setVisibility(View.GONE);
            operationSection.setVisibility(View.GONE);
            requiredCount = 6;
        } else {
            // With at least one explicit option, only the options equal to 0 hide their section.
            // Any other value leaves the section visible.
            if (checkOption == 0) {
                checkSection.setVisibility(View.GONE);
                requiredCount -= 1;
            }
            if (insuranceOption == 0) {
                insuranceSection.setVisibility(View.GONE);
                requiredCount -= 1;
            }
            if (operationOption == 0) {
                operationSection.setVisibility(View.GONE);
                requiredCount -= 1;
            }
        }
        // Back from a camera app that outlived this screen: the slot and the picture's file return.
        if (savedInstanceState != null) {
            // Restoring the type means a camera result that arrives after recreation still goes to
            // the slot the user tapped.
            selectedImageType = savedInstanceState.getInt("selectedImageType");
            // A new capture manager restored from the bundle gets back the photo path that request
            // code 1 needs.
            captureManager = new ImageCaptureManager(this);
            captureManager.onRestoreInstanceState(savedInstanceState);
        }
        // The preload runs on every creation, including after recreation, and refills the slots
        // from the server.
        loadRegisteredPics();
    }

    /**
     * Saves what a camera round trip needs if the system destroys this activity meanwhile: the
     * tapped slot's type and the capture manager's state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedImageType", selectedImageType);
        // The manager exists only after a camera choice or a restore, so the null check skips
        // saving when neither has happened.
        if (captureManager != null) {
            captureManager.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
