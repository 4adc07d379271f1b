/*
 * Drives the text screen opened from the editor's text tab. The preview follows the name input,
 * the font list, the seek bars, the colour dialogs and the gravity panel. Add renders the text
 * onto a transparent PNG and finishes, and the editor then adds it as a sticker on resume, exactly
 * once. Pictures delivered as results become stickers on the canvas. textScreen sets the editor
 * field that the sticker checks read, so every test calls it first.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EditActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.EditTextActivity;

@RunWith(RobolectricTestRunner.class)
public class TextLayerTest {
    /**
     * Set by textScreen and resumed through AppFlow.editorController in returnToEditor.
     */
    private EditActivity editor;

    /** Opens the text screen from the editor's text tab. */
    private EditTextActivity textScreen() throws Exception {
        editor = AppFlow.editor();
        editor.ln_text.performClick();
        Intent intent = AppFlow.nextForResult(editor).intent;
        assertEquals(EditTextActivity.class.getName(), intent.getComponent().getClassName());
        EditTextActivity text = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        // Setting up the screen requests storage permission with request code 1.
        assertEquals("the storage permission is asked", 1, AppFlow.nextForResult(text).requestCode);
        // Runs posted work so the list and preview are ready before a test touches them.
        AppFlow.idle();
        return text;
    }

    private static void answerColourDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppFlow.idle();
    }

    private void returnToEditor() {
        // Pausing then resuming the editor stands for coming back from the text screen, which is
        // when it picks up any saved text.
        AppFlow.editorController.pause().resume();
    }

    @Test
    public void openShowsYourNameInBlackWithTheFirstFontAndNineteenFonts() throws Exception {
        EditTextActivity text = textScreen();
        assertEquals("Your name", text.previewText.getText().toString());
        assertEquals(Color.BLACK, text.previewText.getCurrentTextColor());
        // The preview opens at 40 px with a shadow offset of 5.
        assertEquals(40f, text.previewText.getTextSize(), 0.01);
        assertNotSame(Typeface.DEFAULT, text.previewText.getTypeface());
        assertEquals(5f, text.previewText.getShadowDx(), 0.01);
        HorizontalListView fonts = (HorizontalListView) text.findViewById(R.id.listview);
        assertEquals(19, fonts.getChildCount());

        text.nameInput.setText("Anna");
        // The preview follows the input as it is typed.
        assertEquals("Anna", text.previewText.getText().toString());
    }

    @Test
    public void eachFontOfTheListIsSet() throws Exception {
        EditTextActivity text = textScreen();
        HorizontalListView fonts = (HorizontalListView) text.findViewById(R.id.listview);
        // Font 0 is already set, and a font loaded twice is the same Typeface: it comes last.
        for (int k = 1; k <= 19; k++) {
            int n = k % 19;
            Typeface before = text.previewText.getTypeface();
            // The click passes the child view at position n, as a real tap on that item would.
            fonts.performItemClick(fonts.getChildAt(n), n, 0);
            assertNotSame("font " + n, before, text.previewText.getTypeface());
        }
    }

    @Test
    public void theBarsSetSizeShadowRadiusAndEachAxisOfTheShadow() throws Exception {
        EditTextActivity text = textScreen();
        text.textSizeSeekBar.setProgress(50);
        // Size progress is used as the text size directly.
        assertEquals(50f, text.previewText.getTextSize(), 0.01);
        text.shadowSeekBar.setProgress(10);
        assertEquals(10f, text.previewText.getShadowRadius(), 0.01);
        text.shadowXSeekBar.setProgress(25);
        // Progress 25 gives an x offset of 10 and progress 5 gives a y offset of -10, consistent
        // with progress minus 15, and each bar changes only its own axis.
        assertEquals(10f, text.previewText.getShadowDx(), 0.01);
        assertEquals(5f, text.previewText.getShadowDy(), 0.01);
        text.shadowYSeekBar.setProgress(5);
        assertEquals(10f, text.previewText.getShadowDx(), 0.01);
        assertEquals(-10f, text.previewText.getShadowDy(), 0.01);
    }

    @Test
    public void theColourDialogsSetTextAndShadowColourOnOkAndCancelChangesNothing() throws Exception {
        EditTextActivity text = textScreen();
        text.colorTab.performClick();
        // Cancel leaves the colour black.
        answerColourDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, text.previewText.getCurrentTextColor());
        text.colorTab.performClick();
        answerColourDialog(AlertDialog.BUTTON_POSITIVE);
        // OK applies the colour held in textColor.
        assertEquals(text.textColor, text.previewText.getCurrentTextColor());

        text.shadowTab.performClick();
        answerColourDialog(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Color.BLACK, text.previewText.getShadowColor());
        text.shadowTab.performClick();
        answerColourDialog(AlertDialog.BUTTON_POSITIVE);
        // The shadow dialog's OK also applies textColor.
        assertEquals(text.textColor, text.previewText.getShadowColor());
    }

    @Test
    public void theGravityTabShowsTheAlignPanelWhoseButtonsAlignThePreview() throws Exception {
        EditTextActivity text = textScreen();
        text.gravityTab.performClick();
        assertEquals(View.VISIBLE, text.gravityPanel.getVisibility());
        text.alignRightButton.performClick();
        // Only the horizontal bits of the gravity are compared.
        assertEquals(Gravity.RIGHT, text.previewText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        text.alignCenterButton.performClick();
        assertEquals(Gravity.CENTER_HORIZONTAL, text.previewText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        text.alignLeftButton.performClick();
        assertEquals(Gravity.LEFT, text.previewText.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void addSavesTheTextOnTransparencyAndTheEditorAddsItAsASticker() throws Exception {
        EditTextActivity text = textScreen();
        text.nameInput.setText("Anna");
        text.addTextButton.performClick();
        // Saving finishes the screen, so the test waits for that.
        AppFlow.waitFor(text::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_tai.png");
        assertEquals(text.canvasLayout.getWidth(), saved.getWidth());
        // A pixel value of 0 means the top-right corner is fully transparent.
        assertEquals(0, saved.getPixel(saved.getWidth() - 1, 0));
        int inked = 0;
        for (int x = 0; x < saved.getWidth(); x++) {
            // Counts fully opaque pixels along the middle row to show that ink was drawn.
            inked += Color.alpha(saved.getPixel(x, saved.getHeight() / 2)) == 255 ? 1 : 0;
        }
        assertTrue("the text is drawn", inked > 0);

        returnToEditor();
        // The editor already had one sticker, so the text makes two.
        assertEquals(2, editor.stickerViews.size());
        ImageStickerView sticker = (ImageStickerView) editor.stickerViews.get(1);
        assertEquals(saved.getWidth(), sticker.bitmap.getWidth());
        // The new sticker starts out selected for editing.
        assertTrue(sticker.inEdit);
        returnToEditor();
        // A second resume must not add the same text again.
        assertEquals("added once", 2, editor.stickerViews.size());
    }

    @Test
    public void picturesGoOnTheCanvasAndATouchedOneMovesToTheEndOfTheList() throws Exception {
        EditTextActivity text = textScreen();
        File notAPicture = new File(Environment.getExternalStorageDirectory(), "notes.png");
        new FileOutputStream(notAPicture).close();
        // For each of request codes 1, 3 and 4, an undecodable file adds nothing.
        for (int request : new int[] {1, 3, 4}) {
            text.onActivityResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPicture)));
        }
        assertEquals("no picture, no sticker", 0, text.stickers.size());

        Intent picture = new Intent().setData(Uri.fromFile(AppFlow.photo("pic.png", 200, 100, Color.RED)));
        text.onActivityResult(4, Activity.RESULT_OK, picture);
        // The same picture added twice gives two stickers, and the later one is drawn on top as
        // the last child.
        text.onActivityResult(4, Activity.RESULT_OK, picture);
        StickerImageView first = (StickerImageView) text.stickers.get(0);
        StickerImageView second = (StickerImageView) text.stickers.get(1);
        assertSame(second, text.canvasLayout.getChildAt(text.canvasLayout.getChildCount() - 1));
        assertSame(first, text.canvasLayout.getChildAt(text.canvasLayout.getChildCount() - 2));
        AppFlow.idle();
        // Both fill the 120 px canvas' height; the second moves down off the first one's top.
        AppFlow.drag(text.canvasLayout, 160, 60, 160, 120);
        // After the drag the second sticker starts at y = 60, so a tap at y = 20 hits only the
        // first.
        AppFlow.tap(text.canvasLayout, 160, 20);
        assertSame(first, EditTextActivity.editingSticker);
        float[] p = first.mappedPoints();
        // Taps two pixels inside the point held at indices 2 and 3 of the first sticker's mapped
        // points.
        AppFlow.tap(text.canvasLayout, p[2] - 2, p[3] + 2);
        // The touched sticker moves to the end of the list.
        assertSame(first, text.stickers.get(1));
        assertSame(second, text.stickers.get(0));
    }

    @Test
    public void backReturnsToTheEditorWithNothingAdded() throws Exception {
        EditTextActivity text = textScreen();
        text.backButton.performClick();
        assertTrue(text.isFinishing());
        returnToEditor();
        // Back adds nothing, so the editor keeps its single sticker.
        assertEquals(1, editor.stickerViews.size());
    }
}
