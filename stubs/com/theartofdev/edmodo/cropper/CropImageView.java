/*
 * Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
 * not served here): only the two nested types that the app names.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    /** Guidelines. */
    public enum Guidelines {
        ON
    }

    /** A crop's result: getUri() is the cropped picture's Uri, getError() the error of a failed crop. */
    public static class CropResult {
        private final Uri uri;
        private final Exception error;

        public CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
