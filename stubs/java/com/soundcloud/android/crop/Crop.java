// Stand-in for SoundCloud android-crop (the served one is pre-AndroidX and needs its own activity): there is
// no crop screen; start(...) copies the source image to the output Uri and hands the fragment
// onActivityResult(REQUEST_CROP, RESULT_OK, data with the output Uri) on the main looper, or
// RESULT_ERROR with the error when the copy fails.
package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Crop {

    public static final int REQUEST_CROP = 6709;
    public static final int RESULT_ERROR = 404;

    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_ASPECT_X = "aspect_x";
    private static final String EXTRA_ASPECT_Y = "aspect_y";
    private static final String EXTRA_MAX_X = "max_x";
    private static final String EXTRA_MAX_Y = "max_y";

    private final Intent cropIntent;

    private Crop(Uri source, Uri destination) {
        cropIntent = new Intent();
        cropIntent.setData(source);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
    }

    public static Crop of(Uri source, Uri destination) {
        return new Crop(source, destination);
    }

    /**
     * start never reads the aspect and maximum-size extras, so the output keeps the source image's
     * shape and size, whereas the library crops and scales the image to them.
     */
    public Crop asSquare() {
        cropIntent.putExtra(EXTRA_ASPECT_X, 1);
        cropIntent.putExtra(EXTRA_ASPECT_Y, 1);
        return this;
    }

    public Crop withMaxSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_X, width);
        cropIntent.putExtra(EXTRA_MAX_Y, height);
        return this;
    }

    public void start(Context context, final Fragment fragment) {
        final Uri source = cropIntent.getData();
        final Uri output = cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = new Intent();
        int resultCode;
        try {
            copy(context.getContentResolver(), source, output);
            result.putExtra(MediaStore.EXTRA_OUTPUT, output);
            resultCode = Activity.RESULT_OK;
        } catch (IOException | RuntimeException e) {
            result.putExtra(EXTRA_ERROR, e);
            resultCode = RESULT_ERROR;
        }
        final int code = resultCode;
        // Here onActivityResult is called directly on the fragment, not routed through the host
        // activity as the result of a started crop activity would be.
        new Handler(Looper.getMainLooper()).post(() -> fragment.onActivityResult(REQUEST_CROP, code, result));
    }

    private static void copy(ContentResolver resolver, Uri source, Uri output) throws IOException {
        if (source == null || output == null) throw new IOException("source or output Uri missing");
        try (InputStream in = resolver.openInputStream(source);
             OutputStream out = resolver.openOutputStream(output)) {
            if (in == null || out == null) throw new IOException("cannot open " + source + " or " + output);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        }
    }
}
