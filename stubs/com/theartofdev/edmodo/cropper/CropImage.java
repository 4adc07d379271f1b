/*
 * Stand-in for the image cropper's entry point (com.theartofdev.edmodo:android-image-cropper, not
 * served here). activity(uri) gives a builder; the builder's start() starts CropImageActivity for
 * result 203, and getActivityResult(intent) reads that activity's result back.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** The crop's result, or null when the crop returned no data (it was cancelled). */
    public static CropImageView.CropResult getActivityResult(Intent intent) {
        if (intent == null) {
            return null;
        }
        return new CropImageView.CropResult((Uri) intent.getParcelableExtra(CropImageActivity.EXTRA_RESULT_URI),
                (Exception) intent.getSerializableExtra(CropImageActivity.EXTRA_ERROR));
    }

    public static class ActivityBuilder {
        private final Uri source;
        /**
         * Defaults to 1:1, so a builder without setAspectRatio still gets a square crop, whereas
         * the library's cropper leaves the frame free unless an aspect ratio is set.
         */
        private int aspectX = 1;
        private int aspectY = 1;

        ActivityBuilder(Uri source) {
            this.source = source;
        }

        /** Sets the aspect ratio of the crop. */
        public ActivityBuilder setAspectRatio(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Sets the guidelines; the stand-in shows none. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /** Starts the crop for result 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CropImageActivity.EXTRA_SOURCE, source);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
