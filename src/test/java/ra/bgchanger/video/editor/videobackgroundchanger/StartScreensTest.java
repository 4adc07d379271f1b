/*
 * Covers the entry screens. Launching reaches StartActivity and sets the static ad config. The
 * pick button starts a gallery pick: a cancel starts nothing more, while a picked file is stored
 * as a static URI and opens the erase screen. ShareActivity plays the path it is given and shares
 * that file through a chooser.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EraseImage_Activity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.LauncherActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.ShareActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.StartActivity;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /** The README's start command runs this: the app starts from LauncherActivity. */
    @Test
    public void launcherSetsAdConfigAndReachesHomeScreen() {
        StartActivity home = AppFlow.launch();
        System.out.println("Started LauncherActivity; reached " + home.getClass().getSimpleName()
                + " with its button \"" + home.pickButton.getText() + "\"");
        // The config is read statically from LauncherActivity, and launching is what sets it.
        assertEquals("YOUR_ADMOB_INTERSTITIAL_ID", LauncherActivity.adConfig.getAdMobInter());
    }

    @Test
    public void pickedPhotoReachesEraseScreenAndCancelledPickStays() throws Exception {
        StartActivity home = AppFlow.launch();
        home.pickButton.performClick();
        Intent pick = AppFlow.nextForResult(home).intent;
        // A cancelled pick must start no further screen.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(AppFlow.nextForResult(home));

        File photo = AppFlow.photo("picked.png", 40, 50, 0xFF00FF00);
        home.pickButton.performClick();
        AppFlow.pickFromGallery(home, photo);
        assertEquals(EraseImage_Activity.class.getName(), AppFlow.nextForResult(home).intent.getComponent().getClassName());
        // The URI is kept in a static field, so it outlives this activity instance.
        assertEquals(Uri.fromFile(photo), StartActivity.selectedImageUri);
    }

    @Test
    public void shareScreenPlaysItsPathAndSharesThatFile() {
        String path = "/sdcard/VideoBackgroundChanger/Video_1.mp4";
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
                new Intent().putExtra("link_photo_es", path)).setup().get();
        ShadowVideoView video = shadowOf(share.videoView);
        assertEquals(path, video.getVideoPath());
        // Playback starts as soon as the screen is set up.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        share.shareButton.performClick();
        Intent chooser = AppFlow.nextForResult(share).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_SEND whose stream is the file URI built from the same path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
