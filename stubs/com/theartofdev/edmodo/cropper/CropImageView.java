/*
 * Stand-in for the image cropper's CropImageView (com.theartofdev.edmodo:android-image-cropper,
 * not served here): only the two nested types that the app names, under their short names.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

public class CropImageView {
    /** Guidelines. */
    public enum d_2 {
        ON
    }

    /** A crop's result: g() is the cropped picture's Uri, c() the error of a failed crop. */
    public static class b_2 {
        private final Uri uri;
        private final Exception error;

        public b_2(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri g() {
            return uri;
        }

        public Exception c() {
            return error;
        }
    }
}
