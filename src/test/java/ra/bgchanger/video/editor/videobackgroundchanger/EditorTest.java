/*
 * Robolectric tests of the editor screen, each opening a fresh editor through AppFlow over a
 * 400x500 one-colour photo. They check the video, the background list, stickers and their corner
 * controls, the gallery crop, share and back, through public fields and rendered pixels.
 * Coordinates are in the overlay, 320 px wide. The cut-out fills 64..256 by 0..156, and a list
 * sticker sits at 100..220 by 60..180, so control taps land on those corners.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EditActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.EraseImage_Activity;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /** The photo's colour in AppFlow.editor(); its cut-out fills x 64..256 and y 0..156 of the overlay. */
    private static final int PHOTO = 0xFF2040C0;

    private static int bgImgPixel(EditActivity editor) {
        // Pixel (5,5) of the bitmap behind the background image, used to tell pictures apart.
        return ((BitmapDrawable) editor.mBgImg.getDrawable()).getBitmap().getPixel(5, 5);
    }

    /** Taps the n-th background, 64 px wide each, where the list has scrolled by offset. */
    private static void tapBackground(EditActivity editor, int n, int offset) {
        // Item n spans n*64..n*64+64 in the content, so its centre minus the scroll is where to
        // tap; y 32 is mid-height.
        AppFlow.tap(editor.backgroundListView, n * 64 + 32 - offset, 32);
        assertEquals(n, editor.presetIndex);
        // The video URI ends with the id of the raw clip that matches the tapped item.
        assertTrue(shadowOf(editor.videoView).getVideoURIString().endsWith("/" + getRawId(n)));
        assertEquals(EditActivity.getBitmapFromAsset(editor, "Background/b" + n + ".jpg").getPixel(5, 5), bgImgPixel(editor));
    }

    private static int getRawId(int n) {
        try {
            // R.raw.v<n> is found by reflection, since n is only known at run time.
            return R.raw.class.getField("v" + n).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int colour(LinearLayout tab) {
        // The tab's colour is the default colour of its GradientDrawable's colour list.
        return ((GradientDrawable) tab.getBackground()).getColor().getDefaultColor();
    }

    /** Adds sticker 2 from the sticker list; it shows at x 100..220, y 60..180 of the overlay. */
    private static ImageStickerView addSticker(EditActivity editor) {
        // The sticker tab shows the list; idle lets it lay out before the tap.
        editor.ln_sticker.performClick();
        AppFlow.idle();
        // Index 2 spans 128..192, so x 160 is its centre.
        AppFlow.tap(editor.listSticker, 2 * 64 + 32, 32);
        // The new sticker is the last in stickerViews.
        return (ImageStickerView) editor.stickerViews.get(editor.stickerViews.size() - 1);
    }

    @Test
    public void openPlaysClipZeroWithTheCutOutAndCopiesTheClips() throws Exception {
        EditActivity editor = AppFlow.editor();
        ShadowVideoView video = shadowOf(editor.videoView);
        // Clip 0 is loaded and started when the editor opens.
        assertTrue(video.getVideoURIString().endsWith("/" + R.raw.v0));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // The cut-out is the only sticker and is the selected one.
        assertEquals(1, editor.stickerViews.size());
        assertSame(editor.stickerViews.get(0), EditActivity.selectedViewImageOverlay);
        // (160,60) lies inside the cut-out's area of the overlay.
        assertEquals(PHOTO, AppFlow.draw(editor.mViewOverLay).getPixel(160, 60));
        String[] clips = new File(Environment.getExternalStorageDirectory(), "VideoTai").list();
        // Sorted as strings: v10..v14 come before v2, so v0 is first and v9 last.
        Arrays.sort(clips);
        assertEquals(15, clips.length);
        assertEquals("v0.mp4", clips[0]);
        assertEquals("v9.mp4", clips[14]);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // HorizontalListView builds every item at once, so all 14 are children.
        assertEquals(14, editor.backgroundListView.getChildCount());
        assertEquals(View.VISIBLE, editor.backgroundListView.getVisibility());
    }

    @Test
    public void tabsSwitchTheListsAndHighlightThemselvesAlone() throws Exception {
        EditActivity editor = AppFlow.editor();
        editor.ln_sticker.performClick();
        assertEquals(View.VISIBLE, editor.listSticker.getVisibility());
        assertEquals(View.GONE, editor.backgroundListView.getVisibility());
        // Only the selected tab has the selected colour; the other two share a colour.
        int selected = colour(editor.ln_sticker);
        assertEquals(colour(editor.ln_bg), colour(editor.ln_share));
        assertNotEquals(selected, colour(editor.ln_bg));
        editor.ln_bg.performClick();
        assertEquals(View.GONE, editor.listSticker.getVisibility());
        assertEquals(View.VISIBLE, editor.backgroundListView.getVisibility());
        assertEquals(selected, colour(editor.ln_bg));
        assertNotEquals(selected, colour(editor.ln_sticker));
    }

    @Test
    public void aTapOnABackgroundSetsItsPictureAndClipAlsoAfterScrolling() throws Exception {
        EditActivity editor = AppFlow.editor();
        tapBackground(editor, 3, 0);
        // The 280 px drag leaves the offset at 280, within 0..576. Item 6, at 384..448, then shows
        // at 104..168 and is tapped at 136.
        AppFlow.drag(editor.backgroundListView, 300, 32, 20, 32);
        tapBackground(editor, 6, 280);
        // Background 13 starts at 832 px, beyond the 320 px list; the scroll stops at its end.
        AppFlow.drag(editor.backgroundListView, 300, 32, 0, 32);
        // The second drag would reach 580 and is clamped to 896-320=576. Item 13, at 832..896,
        // then shows at 256..320 and is tapped at 288.
        tapBackground(editor, 13, 896 - 320);
    }

    @Test
    public void aStickerFromTheListGoesOnInEditAndTakesTheCutOutOutOfEdit() throws Exception {
        EditActivity editor = AppFlow.editor();
        ImageStickerView cutOut = (ImageStickerView) editor.stickerViews.get(0);
        ImageStickerView sticker = addSticker(editor);
        assertEquals(2, editor.stickerViews.size());
        // Child 1 lies above the cut-out, child 0.
        assertSame(sticker, editor.mViewOverLay.getChildAt(1));
        // Adding a sticker puts only the new one in edit.
        assertTrue(sticker.inEdit);
        assertFalse(cutOut.inEdit);
        int expected = EditActivity.getBitmapFromAsset(editor, "Sticker/sticker_2.png").getPixel(5, 5);
        // (160,120) is the new sticker's centre.
        assertEquals(expected, AppFlow.draw(editor.mViewOverLay).getPixel(160, 120));
    }

    @Test
    public void deleteRemovesAStickerButOnTheCutOutOnlyShowsItsToast() throws Exception {
        EditActivity editor = AppFlow.editor();
        addSticker(editor);
        // (100,60) is the new sticker's top-left corner, its delete control.
        AppFlow.tap(editor.mViewOverLay, 100, 60);
        assertEquals(1, editor.stickerViews.size());
        assertEquals(1, editor.mViewOverLay.getChildCount());

        // (160,100) is on the cut-out, so it is selected and in edit. (64,0) is then its top-left
        // delete control, which only shows a toast.
        AppFlow.tap(editor.mViewOverLay, 160, 100);
        AppFlow.tap(editor.mViewOverLay, 64, 0);
        assertEquals(1, editor.stickerViews.size());
        assertEquals(1, editor.mViewOverLay.getChildCount());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can not delete"));
    }

    @Test
    public void copyAddsASecondStickerWithTheSameBitmap() throws Exception {
        EditActivity editor = AppFlow.editor();
        ImageStickerView sticker = addSticker(editor);
        // (220,60) is the sticker's top-right copy control.
        AppFlow.tap(editor.mViewOverLay, 220, 60);
        assertEquals(3, editor.stickerViews.size());
        assertEquals(3, editor.mViewOverLay.getChildCount());
        // The copy shares the same bitmap object rather than a new one.
        assertSame(sticker.bitmap, ((ImageStickerView) editor.stickerViews.get(2)).bitmap);
    }

    @Test
    public void aDragMovesAStickerAndTheCornerControlChangesItsSize() throws Exception {
        EditActivity editor = AppFlow.editor();
        ImageStickerView sticker = addSticker(editor);
        // Dragging from the centre by 20,20 moves the centre to (180,140) and leaves the 120 px
        // width.
        AppFlow.drag(editor.mViewOverLay, 160, 120, 180, 140);
        float[] p = sticker.mappedPoints();
        assertEquals(180, p[8], 0.5);
        assertEquals(140, p[9], 0.5);
        assertEquals(120, p[2] - p[0], 0.5);

        // (240,200) is the moved sticker's bottom-right size control. Moving it to (270,230)
        // scales the distance from the centre from 84.9 to 127.3, that is by 1.5, while the centre
        // stays.
        AppFlow.drag(editor.mViewOverLay, 240, 200, 270, 230);
        p = sticker.mappedPoints();
        assertEquals(180, p[8], 0.5);
        // The side is measured with hypot so that any rotation does not change the result.
        assertEquals(120 * 1.5, Math.hypot(p[2] - p[0], p[3] - p[1]), 1);
    }

    @Test
    public void aTouchOutsideTheTopStickerReachesTheOneBelow() throws Exception {
        EditActivity editor = AppFlow.editor();
        ImageStickerView sticker = addSticker(editor);
        ImageStickerView cutOut = (ImageStickerView) editor.stickerViews.get(0);
        // (80,200) is outside the top sticker, which refuses the down, so the cut-out below takes
        // the touch and is selected.
        AppFlow.tap(editor.mViewOverLay, 80, 200);
        assertSame(cutOut, EditActivity.selectedViewImageOverlay);
        assertTrue(cutOut.inEdit);
        assertFalse(sticker.inEdit);
        // Per the assertion, a touch that no sticker takes leaves the selection as it was.
        AppFlow.tap(editor.mViewOverLay, 10, 10);
        assertTrue("a touch on no sticker changes nothing", cutOut.inEdit);
    }

    @Test
    public void aSnapshotOutOfEditHasNoFrame() throws Exception {
        EditActivity editor = AppFlow.editor();
        ImageStickerView sticker = addSticker(editor);
        // (92,52) is about 11 px from the delete control's centre at (100,60), inside its circle,
        // so it is painted in edit.
        assertNotEquals(0, AppFlow.draw(sticker).getPixel(92, 52));
        sticker.setInEdit(false);
        Bitmap snapshot = AppFlow.draw(sticker);
        // Out of edit, the control's area and the frame line just left of x 100 draw nothing.
        assertEquals(0, snapshot.getPixel(92, 52));
        assertEquals(0, snapshot.getPixel(99, 120));
    }

    @Test
    public void galleryCropsAPhotoSquareIntoTheBackgroundUnderTheVideo() throws Exception {
        EditActivity editor = AppFlow.editor();
        // The background image comes before the video in child order, so it is drawn underneath.
        assertTrue(editor.relativeLayout.indexOfChild(editor.mBgImg) >= 0);
        assertTrue(editor.relativeLayout.indexOfChild(editor.mBgImg) < editor.relativeLayout.indexOfChild(editor.videoView));
        // Red, green and blue columns: the centred square of 300x200 is all green.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        new Canvas(photo).drawRect(0, 0, 50, 200, paint);
        paint.setColor(Color.BLUE);
        new Canvas(photo).drawRect(250, 0, 300, 200, paint);
        File file = new File(Environment.getExternalStorageDirectory(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The video tab opens the same gallery chooser as the home screen, request 1.
        editor.ln_vid.performClick();
        AppFlow.pickFromGallery(editor, file);
        AppFlow.runCrop(editor);
        Bitmap shown = ((BitmapDrawable) editor.mBgImg.getDrawable()).getBitmap();
        // The centred 200x200 square, x 50..250, comes back scaled to 600x600.
        assertEquals(600, shown.getWidth());
        assertEquals(600, shown.getHeight());
        // Green at two opposite corners shows the red and blue columns were cut away.
        assertEquals(Color.GREEN, shown.getPixel(2, 2));
        assertEquals(Color.GREEN, shown.getPixel(597, 597));
    }

    @Test
    public void shareSavesTheOverlayWithoutFrameAndSendsItAsAnImage() throws Exception {
        EditActivity editor = AppFlow.editor();
        // The chooser comes after the image is saved, so it is polled for.
        editor.ln_share.performClick();
        ShadowActivity.IntentForResult[] chooser = new ShadowActivity.IntentForResult[1];
        AppFlow.waitFor(() -> (chooser[0] = AppFlow.nextForResult(editor)) != null);
        // A chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        File png = new File(Environment.getExternalStorageDirectory(), "temporary_new_cut_out_tai.png");
        assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The saved image is the overlay at its 320 px width.
        assertEquals(320, saved.getWidth());
        // (5,5) is outside the cut-out, so it is transparent.
        assertEquals(0, saved.getPixel(5, 5));
        assertEquals(PHOTO, saved.getPixel(160, 60));
        // (58,4) is near the cut-out's top-left control, so transparency there shows the save was
        // made out of edit.
        assertEquals("no delete control", 0, saved.getPixel(58, 4));
        assertEquals(PHOTO, saved.getPixel(70, 5));
    }

    @Test
    public void backLeavesTheEditorAndTheEraseScreenFinishesToo() throws Exception {
        EraseImage_Activity erase = AppFlow.eraseScreen(AppFlow.photo("p.png", 400, 500, PHOTO));
        EditActivity editor = AppFlow.editor(erase);
        editor.image_back.performClick();
        assertTrue(editor.isFinishing());
        // Feeds the editor's result back to the erase screen as the answer to the intent that
        // started the editor.
        shadowOf(erase).receiveResult(AppFlow.editorController.getIntent(), shadowOf(editor).getResultCode(), null);
        assertTrue(erase.isFinishing());
        // The erase screen passes on an OK result as it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());
    }
}
