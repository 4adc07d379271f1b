/*
 * Builds a screen for styling a line of preview text and placing image stickers on a canvas, then
 * saves that canvas as a PNG on external storage. onCreate must run first: it finds every view,
 * picks a frame image from the "number_frame" extra and wires the controls for size, shadow,
 * alignment, colour and font. Each control writes into the preview TextView. The shadow controls
 * go through four fields that are always reapplied together. Image results come back through
 * onActivityResult, get a white border and become stickers. The static editingSticker and
 * editingText fields make sure only one element is in edit mode at a time. The add button
 * snapshots canvasLayout into SaveAndShareTask, which writes the file off the UI thread, records
 * the path in savedPath and then either closes the screen or opens a share chooser.
 */
package ra.bgchanger.video.editor.videobackgroundchanger.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import yuku.ambilwarna.AmbilWarnaDialog;

import ra.bgchanger.video.editor.videobackgroundchanger.HorizontalListView;
import ra.bgchanger.video.editor.videobackgroundchanger.R;
import ra.bgchanger.video.editor.videobackgroundchanger.StickerImageView;
import ra.bgchanger.video.editor.videobackgroundchanger.StickerManager;
import ra.bgchanger.video.editor.videobackgroundchanger.TextStickerView;

public class EditTextActivity extends AppCompatActivity {
    /**
     * Runs a save in three steps: it shows a progress dialog when built, writes the bitmap in the
     * background, then closes or shares on the UI thread. It must be built on the UI thread,
     * because the constructor creates and shows the dialog.
     */
    public class SaveAndShareTask extends AsyncTask<Void, Void, Void> {
        public Bitmap bitmap;
        public boolean shareAfterSave;

        /**
         * The dialog goes into the outer progressDialog field so that onPostExecute can dismiss
         * it. Starting a second task before the first ends replaces that field, so the first
         * dialog would no longer be reachable from the field.
         */
        public SaveAndShareTask(Bitmap bitmap, boolean z) {
            this.bitmap = bitmap;
            this.shareAfterSave = z;
            EditTextActivity.this.progressDialog = new ProgressDialog(EditTextActivity.this);
            EditTextActivity.this.progressDialog.setMessage("Saving..");
            EditTextActivity.this.progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // saveBitmap returns "" on any failure, so savedPath is either the written file path
            // or "". onPostExecute relies on that.
            EditTextActivity.setSavedPath(EditTextActivity.this, EditTextActivity.this.saveBitmap(this.bitmap));
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            EditTextActivity.this.progressDialog.dismiss();
            // A failed save ("") and a save without sharing both end the same way: the screen
            // closes. The only caller here passes false, so the add button always finishes the
            // activity once the file is written or has failed.
            if (EditTextActivity.getSavedPath(EditTextActivity.this).equals("") || !this.shareAfterSave) {
                EditTextActivity.this.finish();
                return;
            }
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra("android.intent.extra.SUBJECT", "Subject Here");
            intent.putExtra("android.intent.extra.TEXT", "Here is the share content body");
            // The share intent points at the saved file through a plain file Uri built from
            // savedPath, with fixed subject and body text.
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(EditTextActivity.getSavedPath(EditTextActivity.this))));
            EditTextActivity.this.startActivity(Intent.createChooser(intent, "Share via"));
        }
    }

    /**
     * These are static, so they are shared by every instance of this screen and outlive it.
     * onDestroy clears editingSticker when it belongs to the closing screen. This class reads
     * editingText only to take it out of edit mode.
     */
    public static StickerImageView editingSticker;
    public static TextStickerView editingText;
    /**
     * Set from the default display in onCreate and read by onActivityResult to cap picked images
     * at the screen width. They hold 0 until onCreate has run.
     */
    public static int screenHeight;
    public static int screenWidth;
    /**
     * Both storage permissions, requested together by requestStoragePermission whenever the write
     * permission is missing.
     */
    public static String[] storagePermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    public LinearLayout alignCenterButton;
    public LinearLayout alignLeftButton;
    public LinearLayout alignRightButton;
    public ImageView backButton;
    public ImageView backgroundImage;
    public LinearLayout colorTab;
    public LinearLayout gravityTab;
    public LinearLayout shadowTab;
    public FrameLayout canvasLayout;
    public ImageView colorIcon;
    public TextView colorLabel;
    /**
     * The starting colour handed to both colour dialogs. Picking a colour does not update it, so
     * each dialog reopens at this same value.
     */
    public int textColor = -5491902;


    public TextView previewText;
    public EditText nameInput;
    /**
     * Holds the stickers in z-order of interaction. addSticker appends new ones, and a copy click
     * moves the sticker to the end, so the last entry is the most recently added or copied.
     */
    public ArrayList<View> stickers;
    public SeekBar textSizeSeekBar, shadowSeekBar, shadowYSeekBar, shadowXSeekBar;
    public ImageView shadowIcon;
    public TextView shadowLabel;
    public ImageView gravityIcon;
    public TextView gravityLabel;
    public LinearLayout gravityPanel;

    /**
     * "" means nothing has been saved yet, or the last save failed. SaveAndShareTask sets it and
     * reads it back.
     */
    public String savedPath = "";
    public StickerManager stickerManager;


    public ImageView addTextButton;
    /**
     * shadowColor, shadowDx, shadowDy and shadowRadius are always passed together to
     * setShadowLayer. Changing one control keeps the other three values. The preview starts with
     * radius 0 in onCreate even though shadowRadius starts at 3.
     */
    public int shadowColor = Color.BLACK;
    public int shadowDx = 5;
    public int shadowDy = 5;
    public int shadowRadius = 3;
    public LinearLayout frameHolder;
    public String imagePath;
    public ProgressDialog progressDialog;
    public MediaScannerConnection mediaScanner;


    public ImageView frameImage;


    /**
     * Backs the font strip. getCount fixes it at 19 entries. getItem and getItemId return
     * placeholders because the click listener works from the position alone.
     */
    public BaseAdapter fontAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // The count has to match the number of ThumbFrame/font_<n>.png thumbnails and
            // fonts/font_ori_<n> files for n from 0 to 18. A higher count would ask for assets
            // past that range.
            return 19;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.imageFrame);
            // Each thumbnail is read from assets on every getView call without reusing the
            // recycled view. A missing asset gives null from loadAssetBitmap, which leaves the
            // image empty. The item view's id is set to its position.
            imageView.setImageBitmap(loadAssetBitmap(EditTextActivity.this, "ThumbFrame/font_" + i + ".png"));
            imageView.setId(i);
            return inflate;
        }
    };

    /**
     * Static accessors that take the activity explicitly, used by the anonymous listeners below.
     * Each setter stores the value and returns it unchanged.
     */
    public static String getSavedPath(EditTextActivity editTextActivity) {
        return editTextActivity.savedPath;
    }

    public static LinearLayout getColorTab(EditTextActivity editTextActivity) {
        return editTextActivity.colorTab;
    }

    public static String setSavedPath(EditTextActivity editTextActivity, String str) {
        editTextActivity.savedPath = str;
        return str;
    }

    public static ImageView getShadowIcon(EditTextActivity editTextActivity) {
        return editTextActivity.shadowIcon;
    }

    public static ImageView getGravityIcon(EditTextActivity editTextActivity) {
        return editTextActivity.gravityIcon;
    }

    public static FrameLayout getCanvasLayout(EditTextActivity editTextActivity) {
        return editTextActivity.canvasLayout;
    }

    public static EditText getNameInput(EditTextActivity editTextActivity) {
        return editTextActivity.nameInput;
    }

    public static ImageView getColorIcon(EditTextActivity editTextActivity) {
        return editTextActivity.colorIcon;
    }

    public static ArrayList getStickers(EditTextActivity editTextActivity) {
        return editTextActivity.stickers;
    }

    public static TextView getPreviewText(EditTextActivity editTextActivity) {
        return editTextActivity.previewText;
    }

    public static int getShadowRadius(EditTextActivity editTextActivity) {
        return editTextActivity.shadowRadius;
    }

    public static int setShadowRadius(EditTextActivity editTextActivity, int i) {
        editTextActivity.shadowRadius = i;
        return i;
    }

    public static int getShadowDx(EditTextActivity editTextActivity) {
        return editTextActivity.shadowDx;
    }

    public static int setShadowDx(EditTextActivity editTextActivity, int i) {
        editTextActivity.shadowDx = i;
        return i;
    }

    public static int getShadowDy(EditTextActivity editTextActivity) {
        return editTextActivity.shadowDy;
    }

    public static int setShadowDy(EditTextActivity editTextActivity, int i) {
        editTextActivity.shadowDy = i;
        return i;
    }

    public static int getShadowColor(EditTextActivity editTextActivity) {
        return editTextActivity.shadowColor;
    }

    public static int setShadowColor(EditTextActivity editTextActivity, int i) {
        editTextActivity.shadowColor = i;
        return i;
    }

    public static void resetTabs(EditTextActivity editTextActivity) {
        editTextActivity.resetTabs();
    }

    public static LinearLayout getShadowTab(EditTextActivity editTextActivity) {
        return editTextActivity.shadowTab;
    }

    public static LinearLayout getGravityTab(EditTextActivity editTextActivity) {
        return editTextActivity.gravityTab;
    }

    /**
     * Decodes a file at a reduced size to save memory. A first bounds-only pass reads the
     * dimensions, then the real decode uses a power-of-two-free sample factor. For example, a
     * 4000x3000 file with a 1000x700 target gives round(3000/700)=4; 4000/4=1000 is not above
     * 1000, so 4 stays and the result is about 1000x750.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outHeight = options.outHeight;
        int outWidth = options.outWidth;
        // RGB_565 uses two bytes per pixel and has no alpha channel, so any transparency in the
        // file is lost.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        if (outHeight > reqHeight) {
            sampleSize = Math.round(((float) outHeight) / reqHeight);
        }
        // When the width still exceeds the target after the height-based factor, the width ratio
        // replaces that factor instead of being combined with it. For example, a 2000x1000 file
        // with a 1000x700 target first gives round(1000/700)=1; 2000/1 > 1000, so the factor
        // becomes round(2000/1000)=2.
        options.inSampleSize = outWidth / sampleSize > reqWidth ? Math.round(((float) outWidth) / reqWidth) : sampleSize;
        options.inJustDecodeBounds = false;
        // If the file cannot be decoded, this second decode returns null.
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Reads an image from the app's assets. It returns null when the asset cannot be opened, and
     * decodeStream also gives null for data that is not an image. try-with-resources closes the
     * stream on every path.
     */
    public static Bitmap loadAssetBitmap(Context context, String str) {
        try (InputStream in = context.getAssets().open(str)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException unused) {
            return null;
        }
    }

    public static Bitmap createBitmapFromView(View view) {
        // The view must already be laid out. Bitmap.createBitmap rejects a width or height of 0,
        // so calling this before layout throws.
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Drawable background = view.getBackground();
        // A view without a background gets a white base, so areas its children leave transparent
        // come out white in the saved image.
        if (background != null) {
            background.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return createBitmap;
    }

    /**
     * Puts the sticker on canvasLayout and in stickers and makes it the active one. Its callbacks
     * keep the list and edit state in step.
     */
    public final void addSticker(Bitmap bitmap) {
        // Listener callbacks capture this sticker instance, so delete removes exactly this view
        // even after the list has been reordered by copy clicks.
        final StickerImageView stickerImageView = new StickerImageView(this);
        stickerImageView.setImageBitmap(bitmap);
        stickerImageView.setOperationListener(new StickerImageView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete drops the sticker from both the list and canvasLayout.
                EditTextActivity.this.stickers.remove(stickerImageView);
                EditTextActivity.this.canvasLayout.removeView(stickerImageView);
            }

            @Override
            public void onCopyClick(StickerImageView sticker) {
                // Copy moves the sticker to the end of stickers, so the last entry is the one tapped
                // most recently. A sticker already last is left alone.
                int indexOf = EditTextActivity.this.stickers.indexOf(sticker);
                if (indexOf != EditTextActivity.this.stickers.size() - 1) {
                    EditTextActivity.this.stickers.add(EditTextActivity.this.stickers.remove(indexOf));
                }
            }

            @Override
            public void onSelect(StickerImageView sticker) {
                // Select keeps one element in edit at a time: the text and the previous sticker leave
                // edit mode before this one enters it.
                if (EditTextActivity.editingText != null) {
                    EditTextActivity.editingText.setInEdit(false);
                }
                EditTextActivity.editingSticker.setInEdit(false);
                EditTextActivity.editingSticker = sticker;
                sticker.setInEdit(true);
            }
        });
        // The sticker spans canvasLayout, which the add button captures.
        this.canvasLayout.addView(stickerImageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The sticker joins the list before setActiveSticker runs, which takes the previous
        // sticker and the text out of edit mode.
        this.stickers.add(stickerImageView);
        setActiveSticker(stickerImageView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bitmap bitmap;
        float width;
        // Request 2000 returning result 2000 simply closes this screen. Result 4000 is first
        // passed on to this screen's caller as its own result, and then the screen closes. Neither
        // check returns early, but RESULT_OK is neither 2000 nor 4000, so the block below is
        // skipped.
        if (resultCode == 2000 && requestCode == 2000) {
            finish();
        }
        if (resultCode == 4000 && requestCode == 2000) {
            setResult(4000);
            finish();
        }
        // Cancelled picks do nothing.
        if (resultCode == RESULT_OK) {
            // Requests 1, 3 and 4 all resolve the picked Uri through getRealPathFromUri and keep
            // the result in imagePath. A null path only reaches the else branch, which logs.
            if (requestCode == 1) {
                Uri data = intent.getData();
                Log.d("URI VAL", "selectedImageUri = " + data.toString());
                String path = getRealPathFromUri(data);
                this.imagePath = path;
                if (path != null) {
                    bitmap = BitmapFactory.decodeFile(this.imagePath);
                    // A file that is no picture decodes to null and is left out.
                    if (bitmap == null) {
                        return;
                    }
                    // width here is the aspect ratio, width divided by height, used to keep
                    // proportions when scaling to screenWidth.
                    width = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / width), false);
                    }
                    Log.d("Wid", "" + screenWidth);
                    System.out.println("local image");
                } else {
                    System.out.println("picasa image!");
                }
            }
            // Request 2 reads a fixed image.jpg from the external storage root. It samples it
            // toward 1000x700, adds a 20-pixel white border and places it as a sticker.
            if (requestCode == 2) {
                addSticker(
                        addBorder(
                                decodeSampledBitmap(
                                        new File(
                                                Environment.getExternalStorageDirectory()
                                                        + File.separator
                                                        + "image.jpg"
                                        ).getAbsolutePath(),
                                        1000,
                                        700
                                ),
                                20
                        )
                );
            }
            // Request 3 does not add a sticker. The picked image is stretched to 900x900
            // regardless of its aspect ratio, blurred at full scale with radius 40 and shown in
            // frameImage.
            if (requestCode == 3) {
                Uri data = intent.getData();
                Log.d("URI VAL", "selectedImageUri = " + data.toString());
                String path = getRealPathFromUri(data);
                this.imagePath = path;
                if (path != null) {
                    bitmap = BitmapFactory.decodeFile(this.imagePath);
                    // A file that is no picture decodes to null and is left out.
                    if (bitmap == null) {
                        return;
                    }
                    // With scale 1.0 the blur keeps the 900x900 size. blurBitmap returns null only
                    // for a radius below 1, which 40 is not.
                    this.frameImage.setImageBitmap(blurBitmap(Bitmap.createScaledBitmap(bitmap, 900, 900, false), 1.0f, 40));
                    System.out.println("local image");
                } else {
                    System.out.println("picasa image!");
                }
            }
            // Request 4 turns the picked image into a sticker, narrowing it first if it is wider
            // than the screen.
            if (requestCode == 4) {
                Uri data = intent.getData();
                Log.d("URI VAL", "selectedImageUri = " + data.toString());
                String path = getRealPathFromUri(data);
                this.imagePath = path;
                if (path != null) {
                    bitmap = BitmapFactory.decodeFile(this.imagePath);
                    // A file that is no picture decodes to null and is left out.
                    if (bitmap == null) {
                        return;
                    }
                    // Scaling keeps the aspect ratio. For example, a 2160x1440 image on a
                    // 1080-wide screen has a ratio of 1.5, so it becomes 1080x(1080/1.5)=1080x720.
                    // Images no wider than the screen keep their size.
                    width = ((float) bitmap.getWidth()) / ((float) bitmap.getHeight());
                    if (bitmap.getWidth() > screenWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, (int) (((float) screenWidth) / width), false);
                    }
                    addSticker(addBorder(bitmap, 20));
                    System.out.println("local image");
                } else {
                    System.out.println("picasa image!");
                }
            }
        }
    }

    /**
     * Scales the image so its shorter side ends at 500 pixels, then draws it centred on a white
     * canvas that is borderSize larger on every side. For example, 1000x600 becomes 500x300, then
     * (500*500)/300=833x500, and with a border of 20 the result is 873x540.
     */
    public Bitmap addBorder(Bitmap bitmap, int borderSize) {
        // The first scale always fixes the width at 500. Portrait images are then scaled to the
        // same size again, and landscape images are rescaled so their height is 500. A square
        // image stays 500x500 and, with a border of 20, ends at 540x540.
        bitmap = Bitmap.createScaledBitmap(bitmap, 500, (bitmap.getHeight() * 500) / bitmap.getWidth(), false);
        if (bitmap.getWidth() < bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 500, (bitmap.getHeight() * 500) / bitmap.getWidth(), false);
        } else if (bitmap.getWidth() > bitmap.getHeight()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() * 500) / bitmap.getHeight(), 500, false);
        }
        // The border is added on both sides of each axis, so the canvas grows by twice borderSize
        // in width and in height.
        int doubleBorder = borderSize * 2;
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth() + doubleBorder, bitmap.getHeight() + doubleBorder, bitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        // This white fill is what shows as the border.
        canvas.drawColor(Color.WHITE);
        float f = (float) borderSize;
        // Drawing at (borderSize, borderSize) leaves exactly borderSize of white on each edge.
        canvas.drawBitmap(bitmap, f, f, null);
        Log.d("bmp", "" + bitmap.getWidth());
        return createBitmap;
    }

    /**
     * Checks only the write permission. When it is missing, both storage permissions are requested
     * together with request code 1. When it is already granted, nothing happens.
     */
    public static void requestStoragePermission(Activity activity) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, storagePermissions, 1);
        }
    }

    /**
     * Returns all three tabs to the unselected look: no background, grey icon and grey label. Each
     * tab's click handler calls this first and then highlights itself.
     */
    public final void resetTabs() {
        this.shadowTab.setBackgroundResource(0);
        this.gravityTab.setBackgroundResource(0);
        this.colorTab.setBackgroundResource(0);
        this.shadowIcon.setColorFilter(getResources().getColor(R.color.gray));
        this.shadowLabel.setTextColor(getResources().getColor(R.color.gray));
        this.gravityIcon.setColorFilter(getResources().getColor(R.color.gray));
        this.gravityLabel.setTextColor(getResources().getColor(R.color.gray));
        this.colorIcon.setColorFilter(getResources().getColor(R.color.gray));
        this.colorLabel.setTextColor(getResources().getColor(R.color.gray));
    }

    // Stack blur: a horizontal pass fills the channel arrays, a vertical pass writes the result back.
    public Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        // The scale factor resizes the input before blurring, so the returned bitmap has the
        // scaled size. scale 1.0 keeps the size.
        int scaledWidth = Math.round(bitmap.getWidth() * scale);
        int scaledHeight = Math.round(bitmap.getHeight() * scale);
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        // Works on a mutable copy so that setPixels at the end can write into it. The input bitmap
        // is not changed.
        Bitmap copy = createScaledBitmap.copy(createScaledBitmap.getConfig(), true);
        // A radius below 1 returns null, after the scaled copy has already been made.
        if (radius < 1) {
            return null;
        }
        int width = copy.getWidth();
        int height = copy.getHeight();
        int pixelCount = width * height;
        int[] pixels = new int[pixelCount];
        copy.getPixels(pixels, 0, width, 0, 0, width, height);
        int maxX = width - 1;
        int maxY = height - 1;
        // div is the window width, 2r+1 samples. divSum is r+1, and divSumSquared is the sum of
        // the triangular weights r+1-|i| over the window. For r=2 the weights are 1,2,3,2,1, which
        // sum to 9=(2+1)^2.
        int div = radius + radius + 1;
        int[] reds = new int[pixelCount];
        int[] greens = new int[pixelCount];
        int[] blues = new int[pixelCount];
        int[] offsets = new int[Math.max(width, height)];
        int divSum = div + 1 >> 1;
        int divSumSquared = divSum * divSum;
        int tableSize = divSumSquared * 256;
        int[] divTable = new int[tableSize];
        // divTable turns a weighted channel sum into its average without dividing for each pixel.
        // A sum can reach at most 255 times divSumSquared, which is below tableSize. For r=40,
        // divSumSquared is 1681 and the table has 430336 entries.
        for (int i = 0; i < tableSize; i++) {
            divTable[i] = i / divSumSquared;
        }
        // stack is a ring of div entries, each holding the red, green and blue values of one
        // sample inside the sliding window.
        int[][] stack = new int[div][3];
        int radiusPlusOne = radius + 1;
        int pixelIndex = 0;
        int rowOffset = 0;
        // The horizontal pass blurs each row and writes the averages into reds, greens and blues.
        // pixels still holds the original ARGB values, and the vertical pass needs those for
        // alpha.
        for (int y = 0; y < height; y++) {
            int greenSum = 0;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int redSum = 0;
            // Fills the window for x=0. Indices left of 0 are clamped to the first pixel and
            // indices right of maxX to the last, so the edges are repeated.
            for (int i = -radius; i <= radius; i++) {
                int pixel = pixels[Math.min(maxX, Math.max(i, 0)) + pixelIndex];
                int[] entry = stack[i + radius];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                // outSum collects the center and left samples (i<=0), and inSum collects the right
                // samples (i>0). Subtracting outSum from the weighted sum shifts the triangle one
                // step to the right.
                int weight = radiusPlusOne - Math.abs(i);
                redSum += entry[0] * weight;
                greenSum += entry[1] * weight;
                blueSum += entry[2] * weight;
                if (i > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
            }
            int stackPointer = radius;
            // Each step writes the current average, then slides the window: it drops the oldest
            // sample's contribution, reads the sample entering at x+r+1 and moves the new center
            // from inSum to outSum.
            for (int x = 0; x < width; x++) {
                reds[pixelIndex] = divTable[redSum];
                greens[pixelIndex] = divTable[greenSum];
                blues[pixelIndex] = divTable[blueSum];
                int newRedSum = redSum - redOutSum;
                int newGreenSum = greenSum - greenOutSum;
                int newBlueSum = blueSum - blueOutSum;
                // The oldest sample sits r positions behind the stack pointer. Its slot is reused
                // for the incoming sample, so the ring never needs shifting.
                int[] entry = stack[(stackPointer - radius + div) % div];
                int newRedOutSum = redOutSum - entry[0];
                int newGreenOutSum = greenOutSum - entry[1];
                int newBlueOutSum = blueOutSum - entry[2];
                // The clamped column offsets are the same for every row, so they are computed on
                // the first row and reused afterwards.
                if (y == 0) {
                    offsets[x] = Math.min(x + radius + 1, maxX);
                }
                int pixel = pixels[offsets[x] + rowOffset];
                entry[0] = (pixel & 0xff0000) >> 16;
                entry[1] = (pixel & 0xff00) >> 8;
                entry[2] = pixel & 0xff;
                int newRedInSum = redInSum + entry[0];
                int newGreenInSum = greenInSum + entry[1];
                int newBlueInSum = blueInSum + entry[2];
                redSum = newRedSum + newRedInSum;
                greenSum = newGreenSum + newGreenInSum;
                blueSum = newBlueSum + newBlueInSum;
                stackPointer++;
                stackPointer %= div;
                int[] next = stack[stackPointer % div];
                redOutSum = newRedOutSum + next[0];
                greenOutSum = newGreenOutSum + next[1];
                blueOutSum = newBlueOutSum + next[2];
                redInSum = newRedInSum - next[0];
                greenInSum = newGreenInSum - next[1];
                blueInSum = newBlueInSum - next[2];
                pixelIndex++;
            }
            rowOffset += width;
        }
        // The vertical pass runs the same sliding window down each column of the horizontal result
        // and writes the final colour back into pixels.
        for (int x = 0; x < width; x++) {
            int i = -radius;
            int blueSum = 0;
            int redOutSum = 0;
            int greenOutSum = 0;
            int blueOutSum = 0;
            int redInSum = 0;
            int greenInSum = 0;
            int blueInSum = 0;
            int rowStart = i * width;
            int redSum = 0;
            int greenSum = 0;
            for (; i <= radius; i++) {
                // Rows above the top are clamped to row 0. Rows below the bottom are avoided
                // because rowStart stops advancing once i reaches maxY, which matters for images
                // shorter than the radius.
                int source = Math.max(0, rowStart) + x;
                int[] entry = stack[i + radius];
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int weight = radiusPlusOne - Math.abs(i);
                redSum += reds[source] * weight;
                greenSum += greens[source] * weight;
                blueSum += blues[source] * weight;
                if (i > 0) {
                    redInSum += entry[0];
                    greenInSum += entry[1];
                    blueInSum += entry[2];
                } else {
                    redOutSum += entry[0];
                    greenOutSum += entry[1];
                    blueOutSum += entry[2];
                }
                if (i < maxY) {
                    rowStart += width;
                }
            }
            int stackPointer = radius;
            int target = x;
            for (int y = 0; y < height; y++) {
                // The mask keeps each pixel's original alpha byte and replaces only red, green and
                // blue with the blurred values.
                pixels[target] = pixels[target] & ~0xffffff | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum];
                int newRedSum = redSum - redOutSum;
                int newGreenSum = greenSum - greenOutSum;
                int newBlueSum = blueSum - blueOutSum;
                int[] entry = stack[(stackPointer - radius + div) % div];
                int newRedOutSum = redOutSum - entry[0];
                int newGreenOutSum = greenOutSum - entry[1];
                int newBlueOutSum = blueOutSum - entry[2];
                // Row offsets, clamped to the last row and premultiplied by width, are computed on
                // the first column and reused for the others.
                if (x == 0) {
                    offsets[y] = Math.min(y + radiusPlusOne, maxY) * width;
                }
                int source = offsets[y] + x;
                entry[0] = reds[source];
                entry[1] = greens[source];
                entry[2] = blues[source];
                int newRedInSum = redInSum + entry[0];
                int newGreenInSum = greenInSum + entry[1];
                int newBlueInSum = blueInSum + entry[2];
                redSum = newRedSum + newRedInSum;
                greenSum = newGreenSum + newGreenInSum;
                blueSum = newBlueSum + newBlueInSum;
                stackPointer++;
                stackPointer %= div;
                int[] next = stack[stackPointer];
                redOutSum = newRedOutSum + next[0];
                greenOutSum = newGreenOutSum + next[1];
                blueOutSum = newBlueOutSum + next[2];
                redInSum = newRedInSum - next[0];
                greenInSum = newGreenInSum - next[1];
                blueInSum = newBlueInSum - next[2];
                target += width;
            }
        }
        copy.setPixels(pixels, 0, width, 0, 0, width, height);
        return copy;
    }

    /**
     * Turns a content Uri into a file path by reading the "_data" column of the first row. A null
     * cursor falls back to the Uri's own path. A missing column makes getColumnIndexOrThrow throw,
     * and an empty cursor makes getString throw.
     */
    public String getRealPathFromUri(Uri uri) {
        Cursor query = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (query == null) {
            return uri.getPath();
        }
        try {
            query.moveToFirst();
            return query.getString(query.getColumnIndexOrThrow("_data"));
        } finally {
            // finally closes the cursor whether the read returns or throws.
            query.close();
        }
    }

    /**
     * The flag goes straight to the colour dialog. The colour tab passes false and the shadow tab
     * passes true. Cancelling leaves the text colour unchanged.
     */
    public void pickTextColor(boolean z) {
        new AmbilWarnaDialog(this, this.textColor, z, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int i) {
                // Formatting with %08x and parsing back gives the same ARGB int, negative values
                // included. For example, 0xFF00FF00 becomes "#ff00ff00" and then 0xFF00FF00 again.
                EditTextActivity.getPreviewText(EditTextActivity.this).setTextColor(Color.parseColor(String.format("#%08x", i)));
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The title bar must be removed before setContentView, or requestWindowFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_one_frame_free);
        requestStoragePermission(this);
        this.previewText = (TextView) findViewById(R.id.myText);
        this.textSizeSeekBar = (SeekBar) findViewById(R.id.sb_size);
        this.shadowSeekBar = (SeekBar) findViewById(R.id.sb_shadow);
        this.shadowYSeekBar = (SeekBar) findViewById(R.id.sb_shadowy);
        this.shadowXSeekBar = (SeekBar) findViewById(R.id.sb_shadowx);
        this.gravityPanel = (LinearLayout) findViewById(R.id.lay_gravity);
        this.alignLeftButton = (LinearLayout) findViewById(R.id.iv_left);
        this.alignCenterButton = (LinearLayout) findViewById(R.id.iv_center);
        this.alignRightButton = (LinearLayout) findViewById(R.id.iv_right);
        this.gravityPanel.setVisibility(View.GONE);
        Intent intent = getIntent();
        // The frame number defaults to 0. Values 1 to 51 replace the default frame in the switch
        // below, and any other value keeps background_1.png.
        int intExtra = intent.getIntExtra("number_frame", 0);
        this.frameImage = new ImageView(this);
        this.frameImage.setImageBitmap(loadAssetBitmap(this, "Background/background_1.png"));
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        // Display.getWidth and getHeight give the display size in pixels. Both values are stored
        // in the static fields that onActivityResult reads later.
        screenWidth = defaultDisplay.getWidth();
        screenHeight = defaultDisplay.getHeight();
        this.frameHolder = new LinearLayout(this);
        // A square the width of the screen, placed a fifth of the way down the screen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        this.frameHolder.setX(0.0f);
        this.frameHolder.setY((float) (screenHeight / 5));
        this.frameHolder.setLayoutParams(layoutParams);
        this.frameHolder.setBackgroundColor(Color.TRANSPARENT);
        // Cases 1 and 2 both load f1_1. From case 2 upward, case n loads f1_(n-1), so case 51
        // loads f1_50.
        switch (intExtra) {
            case 1:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_1.png"));
                break;
            case 2:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_1.png"));
                break;
            case 3:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_2.png"));
                break;
            case 4:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_3.png"));
                break;
            case 5:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_4.png"));
                break;
            case 6:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_5.png"));
                break;
            case 7:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_6.png"));
                break;
            case 8:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_7.png"));
                break;
            case 9:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_8.png"));
                break;
            case 10:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_9.png"));
                break;
            case 11:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_10.png"));
                break;
            case 12:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_11.png"));
                break;
            case 13:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_12.png"));
                break;
            case 14:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_13.png"));
                break;
            case 15:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_14.png"));
                break;
            case 16:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_15.png"));
                break;
            case 17:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_16.png"));
                break;
            case 18:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_17.png"));
                break;
            case 19:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_18.png"));
                break;
            case 20:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_19.png"));
                break;
            case 21:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_20.png"));
                break;
            case 22:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_21.png"));
                break;
            case 23:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_22.png"));
                break;
            case 24:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_23.png"));
                break;
            case 25:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_24.png"));
                break;
            case 26:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_25.png"));
                break;
            case 27:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_26.png"));
                break;
            case 28:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_27.png"));
                break;
            case 29:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_28.png"));
                break;
            case 30:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_29.png"));
                break;
            case 31:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_30.png"));
                break;
            case 32:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_31.png"));
                break;
            case 33:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_32.png"));
                break;
            case 34:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_33.png"));
                break;
            case 35:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_34.png"));
                break;
            case 36:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_35.png"));
                break;
            case 37:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_36.png"));
                break;
            case 38:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_37.png"));
                break;
            case 39:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_38.png"));
                break;
            case 40:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_39.png"));
                break;
            case 41:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_40.png"));
                break;
            case 42:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_41.png"));
                break;
            case 43:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_42.png"));
                break;
            case 44:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_43.png"));
                break;
            case 45:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_44.png"));
                break;
            case 46:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_45.png"));
                break;
            case 47:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_46.png"));
                break;
            case 48:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_47.png"));
                break;
            case 49:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_48.png"));
                break;
            case 50:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_49.png"));
                break;
            case 51:
                this.frameImage.setImageBitmap(loadAssetBitmap(this, "Frame/f1_50.png"));
                break;
        }
        // canvasLayout is the container that stickers are added to and that the add button
        // captures into the saved bitmap.
        this.canvasLayout = (FrameLayout) findViewById(R.id.layout_view);
        // Clicking the frame takes the sticker and the text out of edit mode without selecting
        // anything new.
        this.frameImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EditTextActivity.editingSticker != null) {
                    EditTextActivity.editingSticker.setInEdit(false);
                }
                if (EditTextActivity.editingText != null) {
                    EditTextActivity.editingText.setInEdit(false);
                }
            }
        });
        this.backgroundImage = new ImageView(this);
        this.backgroundImage.setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
        // Shifts the image up by half of the quarter of screenWidth it leaves out. For a
        // 1080-pixel width, 3*1080/4=810, (1080-810)/2=135, so Y is -135.
        this.backgroundImage.setY((float) (-((screenWidth - ((screenWidth * 3) / 4)) / 2)));
        this.backgroundImage.setX(0.0f);
        this.backgroundImage.setLayoutParams(layoutParams);
        // The background asset is Background/background_<n>.jpg, where n comes from the
        // "id_background_behind_text" extra and defaults to 0.
        this.backgroundImage.setImageBitmap(loadAssetBitmap(this, "Background/background_" + intent.getIntExtra("id_background_behind_text", 0) + ".jpg"));
        // The text size bar covers 0 to 200 in sp. Its start of 70 is set before the listener
        // exists, so the preview keeps the 40 set below until the bar moves.
        this.textSizeSeekBar.setMax(200);
        this.textSizeSeekBar.setProgress(70);
        this.textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditTextActivity.getPreviewText(EditTextActivity.this).setTextSize((float) progress);
            }
        });
        // The shadow radius bar covers 0 to 20. Its start of 3 is set before the listener, and the
        // preview's own shadow starts with radius 0 until the bar moves.
        this.shadowSeekBar.setMax(20);
        this.shadowSeekBar.setProgress(3);
        this.shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditTextActivity.setShadowRadius(EditTextActivity.this, progress);
                EditTextActivity.getPreviewText(EditTextActivity.this).setShadowLayer((float) EditTextActivity.getShadowRadius(EditTextActivity.this), (float) EditTextActivity.getShadowDx(EditTextActivity.this), (float) EditTextActivity.getShadowDy(EditTextActivity.this), EditTextActivity.getShadowColor(EditTextActivity.this));
            }
        });
        // This bar drives shadowDy: progress 0..30 maps to -15..+15. The starting value of 17 is
        // set before the listener, so it is not applied and dy stays 5 until the bar moves.
        this.shadowYSeekBar.setMax(30);
        this.shadowYSeekBar.setProgress(17);
        this.shadowYSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditTextActivity.setShadowDy(EditTextActivity.this, progress - 15);
                EditTextActivity.getPreviewText(EditTextActivity.this).setShadowLayer((float) EditTextActivity.getShadowRadius(EditTextActivity.this), (float) EditTextActivity.getShadowDx(EditTextActivity.this), (float) EditTextActivity.getShadowDy(EditTextActivity.this), EditTextActivity.getShadowColor(EditTextActivity.this));
            }
        });
        // This bar drives shadowDx, with the same 0..30 to -15..+15 mapping and the same unapplied
        // start.
        this.shadowXSeekBar.setMax(30);
        this.shadowXSeekBar.setProgress(17);
        this.shadowXSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                EditTextActivity.setShadowDx(EditTextActivity.this, progress - 15);
                EditTextActivity.getPreviewText(EditTextActivity.this).setShadowLayer((float) EditTextActivity.getShadowRadius(EditTextActivity.this), (float) EditTextActivity.getShadowDx(EditTextActivity.this), (float) EditTextActivity.getShadowDy(EditTextActivity.this), EditTextActivity.getShadowColor(EditTextActivity.this));
            }
        });
        // These starting values for the preview are independent of the bars: size 40, black text,
        // font 0, and a shadow with radius 0 and offset 5,5.
        this.previewText.setText("Your name");
        this.previewText.setTextColor(getResources().getColor(R.color.black));
        this.previewText.setTextSize(40.0f);
        this.previewText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/font_ori_0.ttf"));
        this.previewText.setShadowLayer(0.0f, 5.0f, 5.0f, Color.BLACK);
        this.shadowTab = (LinearLayout) findViewById(R.id.iv_shadow);
        this.addTextButton = (ImageView) findViewById(R.id.add_text);
        this.gravityTab = (LinearLayout) findViewById(R.id.iv_gravity);
        this.colorTab = (LinearLayout) findViewById(R.id.iv_color);
        this.shadowIcon = (ImageView) findViewById(R.id.image_shadow);
        this.gravityIcon = (ImageView) findViewById(R.id.image_gravity);
        this.colorIcon = (ImageView) findViewById(R.id.image_color);
        this.backButton = (ImageView) findViewById(R.id.iv_back);
        this.shadowLabel = (TextView) findViewById(R.id.tt_shadow);
        this.gravityLabel = (TextView) findViewById(R.id.tv_gravity);
        this.colorLabel = (TextView) findViewById(R.id.tv_color);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextActivity.this.onBackPressed();
            }
        });
        this.shadowTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextActivity.resetTabs(EditTextActivity.this);
                EditTextActivity.this.gravityPanel.setVisibility(View.GONE);
                // The chosen tab gets bg_new and the other two get bg_new1. The gravity and colour
                // handlers use the same pattern, and each relies on resetTabs having greyed every
                // icon first.
                EditTextActivity.getShadowTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new);
                EditTextActivity.getGravityTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new1);
                EditTextActivity.getColorTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new1);
                EditTextActivity.getShadowIcon(EditTextActivity.this).setColorFilter(EditTextActivity.this.getResources().getColor(R.color.white));
                EditTextActivity.this.shadowLabel.setTextColor(EditTextActivity.this.getResources().getColor(R.color.white));
                // true is passed to the dialog, and the shadow colour picker opens at textColor
                // rather than the current shadow colour.
                EditTextActivity.this.pickShadowColor(true);
            }
        });
        this.gravityTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextActivity.resetTabs(EditTextActivity.this);
                EditTextActivity.getShadowTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new1);
                EditTextActivity.getGravityTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new);
                EditTextActivity.getColorTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new1);
                EditTextActivity.getGravityIcon(EditTextActivity.this).setColorFilter(EditTextActivity.this.getResources().getColor(R.color.white));
                EditTextActivity.this.gravityLabel.setTextColor(EditTextActivity.this.getResources().getColor(R.color.white));
                EditTextActivity.this.gravityPanel.setVisibility(View.VISIBLE);
                // The align listeners are registered again on every tab click, each replacing the
                // previous one.
                EditTextActivity.this.alignLeftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextActivity.getPreviewText(EditTextActivity.this).setGravity(Gravity.LEFT);
                    }
                });
                EditTextActivity.this.alignRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextActivity.getPreviewText(EditTextActivity.this).setGravity(Gravity.RIGHT);
                    }
                });
                EditTextActivity.this.alignCenterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditTextActivity.getPreviewText(EditTextActivity.this).setGravity(Gravity.CENTER);
                    }
                });
            }
        });
        // Saving hides the alignment panel and captures canvasLayout into a bitmap on the UI
        // thread. It then starts the background save with sharing off, so the screen closes when
        // the save ends.
        this.addTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextActivity.this.gravityPanel.setVisibility(View.GONE);
                EditTextActivity.this.new SaveAndShareTask(EditTextActivity.createBitmapFromView(EditTextActivity.getCanvasLayout(EditTextActivity.this)), false).execute();
                // Before the save finishes, a static flag on EditActivity is raised and a boolean
                // preference is written with apply, which stores it asynchronously.
                EditActivity.tempCutOut = true;
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(EditTextActivity.this).edit();
                edit.putBoolean("com.tai.cutout.bubble_id.true", true);
                edit.apply();
            }
        });


        HorizontalListView horizontalListView = (HorizontalListView) findViewById(R.id.listview);
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Typeface font;
                // Only positions 0, 1, 2, 3, 5, 7, 12 and 18 load a .ttf file. Every other
                // position loads fonts/font_ori_<position>.otf, so position and file name must
                // stay in step with the thumbnails.
                if (position == 0 || position == 1 || position == 2 || position == 3 || position == 5 || position == 7 || position == 12 || position == 18) {
                    font = Typeface.createFromAsset(EditTextActivity.this.getAssets(), "fonts/font_ori_" + position + ".ttf");
                } else {
                    font = Typeface.createFromAsset(EditTextActivity.this.getAssets(), "fonts/font_ori_" + position + ".otf");
                }
                EditTextActivity.getPreviewText(EditTextActivity.this).setTypeface(font);
            }
        });
        horizontalListView.setAdapter(this.fontAdapter);
        this.nameInput = (EditText) findViewById(R.id.enter_name);
        // Every edit to the name field replaces the preview text with the field's full current
        // content. Clearing the field empties the preview.
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                EditTextActivity.getPreviewText(EditTextActivity.this).setText(EditTextActivity.getNameInput(EditTextActivity.this).getText());
            }
        });
        this.colorTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextActivity.this.gravityPanel.setVisibility(View.GONE);
                EditTextActivity.resetTabs(EditTextActivity.this);
                EditTextActivity.getShadowTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new1);
                EditTextActivity.getGravityTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new1);
                EditTextActivity.getColorTab(EditTextActivity.this).setBackgroundResource(R.drawable.bg_new);
                EditTextActivity.getColorIcon(EditTextActivity.this).setColorFilter(EditTextActivity.this.getResources().getColor(R.color.white));
                EditTextActivity.this.colorLabel.setTextColor(EditTextActivity.this.getResources().getColor(R.color.white));
                // false is passed to the dialog. The chosen colour goes only to the preview text.
                EditTextActivity.this.pickTextColor(false);
            }
        });
        // stickers is created near the end of onCreate. onActivityResult and addSticker need it,
        // so they must not run before onCreate finishes.
        this.stickers = new ArrayList<>();
        this.stickerManager = new StickerManager(this);
        // The callback casts the view to TextStickerView; any other view type throws ClassCastException.
        this.stickerManager.setTextListener(new StickerManager.TextListener() {
            @Override
            public void setText(View view, String str) {
                ((TextStickerView) view).setText(str);
            }
        });
        this.frameImage.setBackgroundColor(Color.rgb(100, 100, 50));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static holder would otherwise keep this screen's sticker, and the screen with it.
        if (editingSticker != null && editingSticker.getContext() == this) {
            editingSticker = null;
        }
        System.gc();
    }

    /**
     * Takes the current sticker and the text out of edit mode, if there are any, before making the
     * given sticker the only one in edit. Unlike the select callback, it checks editingSticker for
     * null.
     */
    public final void setActiveSticker(StickerImageView stickerImageView) {
        if (editingSticker != null) {
            editingSticker.setInEdit(false);
        }
        if (editingText != null) {
            editingText.setInEdit(false);
        }
        editingSticker = stickerImageView;
        stickerImageView.setInEdit(true);
    }

    /**
     * Stores the picked colour in shadowColor and reapplies the whole shadow with the current
     * radius and offsets. Cancelling changes nothing.
     */
    public void pickShadowColor(boolean z) {
        new AmbilWarnaDialog(this, this.textColor, z, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int i) {
                EditTextActivity.setShadowColor(EditTextActivity.this, Color.parseColor(String.format("#%08x", i)));
                EditTextActivity.getPreviewText(EditTextActivity.this).setShadowLayer((float) EditTextActivity.getShadowRadius(EditTextActivity.this), (float) EditTextActivity.getShadowDx(EditTextActivity.this), (float) EditTextActivity.getShadowDy(EditTextActivity.this), EditTextActivity.getShadowColor(EditTextActivity.this));
            }
        }).show();
    }

    /**
     * Writes the bitmap as a PNG and returns its path, or "" if opening or writing fails. It runs
     * from doInBackground, off the UI thread.
     */
    public String saveBitmap(Bitmap bitmap) {
        // The file name is fixed, so each save overwrites the previous file at the external
        // storage root.
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_text_tai.png");
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            try {
                // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                // The media scan starts only after the stream has been flushed and closed, so the
                // scanner sees the complete file.
                scanMediaFile(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e2) {
            return "";
        }
    }

    /**
     * Connects to the media scanner; the scan waits for the connection callback, and completion
     * disconnects. The connection is kept in the mediaScanner field so that both callbacks can
     * reach it.
     */
    public void scanMediaFile(final String file) {
        this.mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
                // scanFile runs only once connect has finished. Calling it before the connection
                // exists would not scan.
                EditTextActivity.this.mediaScanner.scanFile(file, null);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // Disconnecting once the scan completes releases the scanner connection this call
                // opened.
                EditTextActivity.this.mediaScanner.disconnect();
            }
        });
        this.mediaScanner.connect();
    }
}
