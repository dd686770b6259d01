// Stand-in for the photo picker's ImageCaptureManager: dispatchTakePictureIntent() makes the
// camera intent (MediaStore.ACTION_IMAGE_CAPTURE) that writes into a new file in the pictures
// folder, galleryAddPic() adds that file to the media store, getCurrentPhotoPath() gives its path; onSaveInstanceState and
// onRestoreInstanceState keep that path across the caller's recreation.
package com.sollalor.photopicker;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageCaptureManager {

    private final Context context;
    private String currentPhotoPath;

    public ImageCaptureManager(Context context) {
        this.context = context;
    }

    /** Throws IOException when no camera app can take the picture or the file can't be made. */
    public Intent dispatchTakePictureIntent() throws IOException {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new IOException("No camera app");
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't make " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = File.createTempFile("JPEG_" + stamp + "_", ".jpg", dir);
        currentPhotoPath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    public void galleryAddPic() {
        MediaScannerConnection.scanFile(context, new String[]{currentPhotoPath}, null, null);
    }

    public String getCurrentPhotoPath() {
        return currentPhotoPath;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
    }
}
