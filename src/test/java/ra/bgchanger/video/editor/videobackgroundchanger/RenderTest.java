/*
 * Tests the editor's Save path. Choosing preset 3 and tapping Save runs an ffmpeg overlay of the
 * cut-out on a preset clip and shows a progress dialog with ffmpeg's output. On success it opens
 * ShareActivity for request 1111 with the output path; on failure it shows a toast and opens
 * nothing. firstFrame calls an ffmpeg binary on the host to decode frames as rgb24 so pixels can
 * be compared, and because rendering is asynchronous the tests poll with AppFlow.waitFor.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EditActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.EraseImage_Activity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * Fill colour of the photo, looked for in the rendered frame within a tolerance.
     */
    private static final int PHOTO = 0xFF2040C0;

    /** The first frame of a video, decoded by Debian's ffmpeg as RGB bytes. */
    private static byte[] firstFrame(String video) throws Exception {
        // rawvideo in rgb24 on stdout has no header and three bytes per pixel in row order, so
        // pixel (x, y) starts at (y * width + x) * 3.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        // All of stdout is read before waitFor, so a full pipe buffer cannot stall the process.
        byte[] frame = ffmpeg.getInputStream().readAllBytes();
        ffmpeg.waitFor();
        return frame;
    }

    private static void assertColour(int expected, byte[] frame, int width, int x, int y) {
        // For width 640, pixel (20, 20) starts at (20 * 640 + 20) * 3 = 38460.
        int i = (y * width + x) * 3;
        // Java bytes are signed, so masking with 255 gives 0 to 255.
        int[] actual = {frame[i] & 255, frame[i + 1] & 255, frame[i + 2] & 255};
        int[] wanted = {Color.red(expected), Color.green(expected), Color.blue(expected)};
        for (int c = 0; c < 3; c++) {
            // A difference under 24 per channel allows for lossy video encoding.
            assertTrue("pixel " + x + "," + y + " channel " + c + ": " + actual[c] + " for " + wanted[c],
                    Math.abs(actual[c] - wanted[c]) < 24);
        }
    }

    /** Chooses preset 3, taps Save and returns the screen that the render opens. */
    private static ShadowActivity.IntentForResult save(EditActivity editor) {
        // x = 224 is the middle of the fourth 64 px cell, which the next line checks as index 3.
        AppFlow.tap(editor.backgroundListView, 3 * 64 + 32, 32);
        assertEquals(3, editor.presetIndex);
        editor.ln_save.performClick();
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the intent that it finds.
        AppFlow.waitFor(() -> (next[0] = AppFlow.nextForResult(editor)) != null);
        assertEquals(1111, next[0].requestCode);
        assertEquals(ShareActivity.class.getName(), next[0].intent.getComponent().getClassName());
        // The dialog is dismissed and its field cleared before the share screen opens.
        assertNull("the progress dialog is gone", editor.progressDialog);
        return next[0];
    }

    @Test
    public void saveRendersThePresetClipUnderTheOverlayAndOpensTheShareScreen() throws Exception {
        EraseImage_Activity erase = AppFlow.eraseScreen(AppFlow.photo("p.png", 400, 500, PHOTO));
        EditActivity editor = AppFlow.editor(erase);
        ShadowActivity.IntentForResult share = save(editor);
        String path = share.intent.getStringExtra("link_photo_es");
        assertTrue(path, path.matches(Environment.getExternalStorageDirectory() + "/VideoBackgroundChanger/Video_[0-9]+\\.mp4"));
        String message = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        // The dialog's message begins with "Processing" followed by ffmpeg's output.
        assertTrue("the dialog showed ffmpeg's lines: " + message, message.startsWith("Processing\n"));

        byte[] clip = firstFrame(Environment.getExternalStorageDirectory() + "/VideoTai/v3.mp4");
        byte[] frame = firstFrame(path);
        assertEquals(640 * 480 * 3, frame.length);
        // The clip's pixel (32, 24) is read assuming a frame 64 pixels wide.
        int clipColour = Color.rgb(clip[(24 * 64 + 32) * 3] & 255, clip[(24 * 64 + 32) * 3 + 1] & 255, clip[(24 * 64 + 32) * 3 + 2] & 255);
        // The overlay is 320x240, doubled: its transparent corner shows the clip, its cut-out the photo.
        assertColour(clipColour, frame, 640, 20, 20);
        assertColour(PHOTO, frame, 640, 320, 120);

        // Cancelling the share screen finishes the editor, and its result passed on to the erase
        // screen finishes that one with RESULT_OK.
        shadowOf(editor).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertTrue(editor.isFinishing());
        shadowOf(erase).receiveResult(AppFlow.editorController.getIntent(), shadowOf(editor).getResultCode(), null);
        assertTrue(erase.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
    }

    @Test
    public void aFailingCommandShowsFfmpegsErrorAndOpensNoShareScreen() throws Exception {
        EditActivity editor = AppFlow.editor();
        // Deleting the preset clip makes ffmpeg fail with its missing-file message.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "VideoTai/v3.mp4").delete());
        AppFlow.tap(editor.backgroundListView, 3 * 64 + 32, 32);
        editor.ln_save.performClick();
        AppFlow.waitFor(() -> "Saving the video failed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AppFlow.nextForResult(editor));
        assertNull(editor.progressDialog);
        // A failed render leaves no file in the output directory.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "VideoBackgroundChanger").list().length);
        String message = shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
        assertTrue(message, message.contains("No such file or directory"));
    }

    @Test
    public void aRenderThatCantStartClosesItsDialogAndSaysWhy() throws Exception {
        EditActivity editor = AppFlow.editor();
        String dir = Environment.getExternalStorageDirectory().getPath();
        editor.runVideoOverlay(dir + "/VideoTai/v0.mp4", dir + "/temporary_new_cut_out_tai.png", dir + "/first.mp4", 640, 480, 24);
        // A second run while the first is still going is refused: its dialog closes, a toast
        // mentions running, and the first run still opens the share screen with its own path.
        editor.runVideoOverlay(dir + "/VideoTai/v0.mp4", dir + "/temporary_new_cut_out_tai.png", dir + "/second.mp4", 640, 480, 24);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(editor.progressDialog);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("running"));
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        AppFlow.waitFor(() -> (next[0] = AppFlow.nextForResult(editor)) != null);
        assertEquals(dir + "/first.mp4", next[0].intent.getStringExtra("link_photo_es"));
    }
}
