/*
 * Robolectric tests drive the erase screen from a photo written to external storage. The photo is
 * centre-cropped to 4:5 and loaded as the brush view's mask. Touches clear soft circles in the
 * mask, undo and redo walk a capped history of mask bitmaps, the manual seek bars reshape the
 * brush, and finishing saves the cut-out before the editor opens. Every test builds a fresh
 * screen, so no state carries over, and checks read mask pixels straight from the activity's
 * fields.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EraseImage_Activity;

@RunWith(RobolectricTestRunner.class)
public class EraseScreenTest {
    /**
     * Opaque fill for the test photos; untouched mask pixels read back equal to it.
     */
    private static final int GREEN = 0xFF00FF00;

    /** The mask's alpha at a point, with the default offset of 250 between finger and circle. */
    private static int alpha(EraseImage_Activity erase, int x, int y) {
        // Only alpha is read, so an erased pixel is judged by its transparency and not by its
        // colour.
        return Color.alpha(erase.brushView.maskBitmap.getPixel(x, y));
    }

    private static void stroke(EraseImage_Activity erase, int x, int y) {
        // The circle lands yStartPos above the finger, so the tap goes 250 lower than the target:
        // stroke(erase, 100, 80) touches at (100, 330) and clears around (100, 80).
        AppFlow.tap(erase.brushView, x, y + 250);
    }

    @Test
    public void openCropsThePickedPhotoToFourByFiveIntoTheMask() throws Exception {
        // Red, green and blue thirds: a centred 4:5 crop of 400x300 is the 240 green columns.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 80, 300, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(80, 0, 320, 300, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(320, 0, 400, 300, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "thirds.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EraseImage_Activity erase = AppFlow.eraseScreen(file);
        // A 300 px height gives a 4:5 width of 300 * 4 / 5 = 240, so the crop starts at (400 -
        // 240) / 2 = 80.
        assertEquals(240, erase.imageWidth);
        assertEquals(300, erase.imageHeight);
        assertEquals(erase.brushView.maskBitmap.getWidth(), erase.currentBitmap.getWidth());
        // These pixels sit two columns in from each edge, so a crop shifted by a few columns would
        // read red or blue instead.
        assertEquals(GREEN, erase.brushView.maskBitmap.getPixel(2, 2));
        assertEquals(GREEN, erase.brushView.maskBitmap.getPixel(erase.currentBitmap.getWidth() - 3, 100));
        // The cover layer is hidden once a picture has loaded.
        assertEquals(View.GONE, erase.backgroundLayer.getVisibility());
    }

    @Test
    public void unreadablePickKeepsTheCoverWhosButtonPicksAgain() throws Exception {
        File notAPicture = new File(Environment.getExternalStorageDirectory(), "notes.png");
        // A zero-byte file cannot be decoded, so no picture loads.
        new FileOutputStream(notAPicture).close();
        EraseImage_Activity erase = AppFlow.eraseScreen(notAPicture);
        assertEquals(View.VISIBLE, erase.backgroundLayer.getVisibility());
        assertSame(erase.backgroundLayer, erase.pickImageButton.getParent());
        assertFalse(erase.pickImageButton.getText().toString().isEmpty());
        // Undo with no picture loaded has no assertion: the test only requires that it does not
        // throw.
        erase.undo_parent.performClick();

        erase.pickImageButton.performClick();
        AppFlow.pickFromGallery(erase, AppFlow.photo("second.png", 40, 50, GREEN));
        AppFlow.runCrop(erase);
        assertEquals(View.GONE, erase.backgroundLayer.getVisibility());
        // The 40x50 photo is already 4:5, so the whole of it is kept.
        assertEquals(GREEN, erase.brushView.maskBitmap.getPixel(10, 10));
    }

    @Test
    public void aTouchClearsASoftCircleAboveTheFinger() throws Exception {
        EraseImage_Activity erase = AppFlow.eraseScreen(AppFlow.photo("p.png", 400, 500, GREEN));
        stroke(erase, 100, 80);
        // The centre is almost fully cleared, while 35 px out the soft edge leaves it partly
        // opaque and 100 px out it is untouched.
        assertTrue(alpha(erase, 100, 80) < 16);
        assertTrue(alpha(erase, 100 + 35, 80) > 16);
        assertEquals(255, alpha(erase, 200, 80));
        assertEquals("nothing under the finger", 255, alpha(erase, 100, 200));
        // The history holds the starting mask plus one entry per stroke.
        assertEquals(2, erase.bitmapArray.size());
    }

    @Test
    public void undoAndRedoStepThroughTheStrokesAndFiveAreKept() throws Exception {
        EraseImage_Activity erase = AppFlow.eraseScreen(AppFlow.photo("p.png", 400, 500, GREEN));
        stroke(erase, 60, 60);
        stroke(erase, 200, 60);
        erase.undo_parent.performClick();
        assertTrue("the first stroke stays", alpha(erase, 60, 60) < 16);
        assertEquals("the second is undone", 255, alpha(erase, 200, 60));
        erase.undo_parent.performClick();
        assertEquals(255, alpha(erase, 60, 60));
        // A third undo at the start of the history stays at index 0.
        erase.undo_parent.performClick();
        assertEquals(0, erase.bitmapIndex);
        erase.redo_parent.performClick();
        assertTrue(alpha(erase, 60, 60) < 16);
        assertEquals(255, alpha(erase, 200, 60));
        erase.redo_parent.performClick();
        // Three redos from index 0 stop at 2, the last entry.
        erase.redo_parent.performClick();
        assertTrue(alpha(erase, 200, 60) < 16);
        assertEquals(2, erase.bitmapIndex);

        // From index 2 these strokes would make seven entries, but the history keeps five, drops
        // the oldest and points at the newest.
        for (int i = 0; i < 4; i++) {
            stroke(erase, 40 + 50 * i, 150);
        }
        assertEquals(5, erase.bitmapArray.size());
        assertEquals(4, erase.bitmapIndex);
    }

    @Test
    public void manualTogglesTheSeekBarsThatSetTheBrush() throws Exception {
        EraseImage_Activity erase = AppFlow.eraseScreen(AppFlow.photo("p.png", 400, 500, GREEN));
        // The panel starts visible, so the first click hides it.
        erase.manual_parent.performClick();
        assertEquals(View.GONE, erase.seekbar_layy1.getVisibility());
        erase.manual_parent.performClick();
        assertEquals(View.VISIBLE, erase.seekbar_layy1.getVisibility());

        erase.offsetSeekBar.setProgress(100);
        erase.radiusSeekBar.setProgress(10);
        erase.hardnessSeekBar.setProgress(99);
        assertEquals(100, erase.yStartPos);
        assertEquals(10, erase.brushRadius);
        assertEquals("99% Hardness", erase.hardnessValue.getText().toString());
        // With the offset at 100, a touch at y = 150 clears around y = 50, and with radius 10 a
        // pixel 30 px away is left untouched.
        AppFlow.touch(erase.brushView, MotionEvent.ACTION_DOWN, 100, 150);
        assertTrue(alpha(erase, 100, 50) < 16);
        assertEquals(255, alpha(erase, 100 + 30, 50));
    }

    @Test
    public void doneSavesTheCutOutAndOpensTheEditor() throws Exception {
        EraseImage_Activity erase = AppFlow.eraseScreen(AppFlow.photo("p.png", 400, 500, GREEN));
        stroke(erase, 100, 80);
        AppFlow.editor(erase);
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png");
        assertTrue(Color.alpha(saved.getPixel(100, 80)) < 16);
        assertEquals(GREEN, saved.getPixel(200, 80));

        // Any result from the editor, even a cancel, finishes this screen with RESULT_OK.
        shadowOf(erase).receiveResult(AppFlow.editorController.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(erase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
    }
}
