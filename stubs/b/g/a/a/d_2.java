/*
 * Stand-in for the image cropper's entry point (com.theartofdev.edmodo:android-image-cropper, not
 * served here), under the short name the app calls. a(uri) gives a builder; the builder's e()
 * starts CropImageActivity for result 203, and b(intent) reads that activity's result back.
 */
package b.g.a.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

public class d_2 {
    public static final int CROP_REQUEST_CODE = 203;

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    /** The crop's result, or null when the crop returned no data (it was cancelled). */
    public static CropImageView.b_2 b(Intent intent) {
        if (intent == null) {
            return null;
        }
        return new CropImageView.b_2((Uri) intent.getParcelableExtra(CropImageActivity.EXTRA_RESULT_URI),
                (Exception) intent.getSerializableExtra(CropImageActivity.EXTRA_ERROR));
    }

    public static class b_2 {
        private final Uri source;
        private int aspectX = 1;
        private int aspectY = 1;

        b_2(Uri source) {
            this.source = source;
        }

        /** Sets the aspect ratio of the crop. */
        public b_2 c(int x, int y) {
            aspectX = x;
            aspectY = y;
            return this;
        }

        /** Sets the guidelines; the stand-in shows none. */
        public b_2 d(CropImageView.d_2 guidelines) {
            return this;
        }

        /** Starts the crop for result 203. */
        public void e(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(CropImageActivity.EXTRA_SOURCE, source);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_X, aspectX);
            intent.putExtra(CropImageActivity.EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_REQUEST_CODE);
        }
    }
}
