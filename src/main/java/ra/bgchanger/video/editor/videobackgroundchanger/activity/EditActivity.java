/*
 * Builds a preview from a background picture, a looping background video and movable image
 * stickers, then renders the stickers over the chosen video with ffmpeg. onCreate reads the screen
 * size, sets up both ad networks and calls initViews. initViews stacks the three layers, adds the
 * cut-out PNG from external storage as an undeletable first sticker, and copies the 15 bundled
 * videos to the VideoTai folder when that folder is empty or missing. The preset list swaps the
 * picture and the video together, and the sticker list adds more stickers. Saving draws the
 * sticker layer into a bitmap and SaveAndShareTask writes it to the cut-out path; the task then
 * either shares that PNG or passes it with the preset video to runFfmpegCommand, whose output
 * opens ShareActivity. The selected sticker and the screen size are static, so every instance and
 * listener reads the same values.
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
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import ra.bgchanger.video.editor.videobackgroundchanger.FFmpegHolder;
import ra.bgchanger.video.editor.videobackgroundchanger.HorizontalListView;
import ra.bgchanger.video.editor.videobackgroundchanger.ImageStickerView;
import ra.bgchanger.video.editor.videobackgroundchanger.R;
import ra.bgchanger.video.editor.videobackgroundchanger.TextStickerView;

public class EditActivity extends AppCompatActivity {
    /**
     * Filled in onCreate from the default display before initViews runs. initViews sizes the
     * picture and sticker layers from the width and moves all three layers down by a tenth of the
     * height.
     */
    public static int SCREEN_HEIGHT = 0;
    public static int SCREEN_WIDTH = 0;
    /**
     * Only read in this file, to take a text sticker out of edit mode whenever an image sticker
     * becomes selected.
     */
    public static TextStickerView selectedTextView = null;
    /**
     * The image sticker now in edit mode. setSelectedOverlay and each sticker's onSelect replace
     * it. The save and share taps turn its edit mode off before the sticker layer is drawn into a
     * bitmap.
     */
    public static ImageStickerView selectedViewImageOverlay = null;
    /**
     * Checked and cleared in onResume; when it is true on return, the text cut-out PNG from
     * external storage is added as a new sticker.
     */
    public static boolean tempCutOut = false;
    public HorizontalListView backgroundListView;
    public ImageView image_sticker;
    public InterstitialAd interstitialAd;
    public HorizontalListView listSticker;
    public LinearLayout ln_bg;
    public LinearLayout ln_save;
    public LinearLayout ln_share;
    public LinearLayout ln_sticker;
    public LinearLayout ln_text;
    public LinearLayout ln_vid;
    public ImageView mBgImg;
    public FrameLayout mViewOverLay;
    public MediaScannerConnection msConn;
    public ProgressDialog progressDialog;
    public FrameLayout relativeLayout;
    public ImageView image_back;
    public ImageView image_save;
    /**
     * Position of the last preset tapped in the background list. At render time it selects
     * /VideoTai/v<presetIndex>.mp4, so the default 0 means v0.mp4.
     */
    public int presetIndex = 0;
    /**
     * Every image sticker added, the first overlay included; a sticker leaves the list only
     * through its own delete action.
     */
    public ArrayList<View> stickerViews;
    public ImageView image_text;
    public TextView text_save;
    public TextView text_sticker;
    public TextView text_text;
    /**
     * Both adapters put the tvframe image on every item whose position differs from this value, so
     * with the default 0 only position 0 is drawn without it.
     */
    public int bgSelectedIndex;

    /**
     * Filesystem path of the last cropped picture, resolved by getRealPathFromUri.
     */
    public String path;
    /**
     * android.resource URI of the preset video currently shown, built from the package name and a
     * raw resource id.
     */
    public String videURI;
    public VideoView videoView;
    public ImageView image_bg;
    public TextView text_bg;

    /**
     * Path returned by saveBitmapToTemp; "" marks a failed write and makes SaveAndShareTask render
     * instead of share.
     */
    public String shareImageBackground = "";

    /**
     * Only the write permission is checked, but both entries of PERMISSIONS_STORAGE are requested.
     * The answer arrives through onRequestPermissionsResult, so reusing code 1 does not reach the
     * gallery branch of onActivityResult.
     */
    public static void verifyStoragePermissions(Activity activity){
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, 1);
        }
    }
    /**
     * The stream is closed in every case. A missing or unreadable asset returns null rather than
     * throwing, and callers pass that null straight on.
     */
    public static Bitmap getBitmapFromAsset(Context context, String strName) {
        try (InputStream in = context.getAssets().open(strName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException unused) {
            return null;
        }
    }

    /**
     * The view must already be laid out, since a zero width or height makes createBitmap throw.
     * For mViewOverLay, the transparent colour set in initViews is a background drawable, so the
     * white fill is skipped. The areas around the stickers therefore stay transparent in the PNG
     * that ffmpeg lays over the video.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Drawable background = view.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            // White is used only when the view has no background drawable.
            canvas.drawColor(Color.WHITE);
        }
        view.draw(canvas);
        return createBitmap;
    }

    /**
     * The connection is asynchronous: connect returns at once, the scan of the path starts when
     * the service connects, and the connection is dropped once that one scan completes. A null
     * MIME type lets the scanner take the type from the file extension.
     */
    public void MediaScannerView(String str) {
        msConn = new MediaScannerConnection(this,
                new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {
                        msConn.scanFile(str, null);
                    }

                    @Override
                    public void onScanCompleted(String str, Uri uri) {
                        msConn.disconnect();
                    }
                });
        msConn.connect();
    }


    /**
     * The previous image sticker and any text sticker leave edit mode before the new one enters
     * it, so the new sticker replaces both as the one being edited. The argument must not be null.
     */
    public final void setSelectedOverlay(ImageStickerView imageStickerView) {
        ImageStickerView imageStickerView2 = selectedViewImageOverlay;
        if (imageStickerView2 != null) {
            imageStickerView2.setInEdit(false);
        }
        TextStickerView textStickerView = selectedTextView;
        if (textStickerView != null) {
            textStickerView.setInEdit(false);
        }
        selectedViewImageOverlay = imageStickerView;
        imageStickerView.setInEdit(true);
    }

    /**
     * Does nothing when no ad has finished loading. A closed ad triggers loadInterstitialAd
     * through the listener set in setupInterstitialAd.
     */
    public final void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    // Copies a raw resource to the given file path
    public final void copyRawResource(int i, String str) throws IOException {
        // The copy moves through a 1 KB buffer, one chunk per loop pass.
        byte[] bArr = new byte[1024];
        // Both streams are closed at the end, even when the output can't be opened or a read or
        // write fails.
        try (InputStream rawInput = getResources().openRawResource(i);
             FileOutputStream fileOutputStream = new FileOutputStream(str)) {
            while (true) {
                // read returns -1 at the end of the resource and never 0 with a non-empty buffer,
                // so the else branch ends the copy only at end of stream.
                int read = rawInput.read(bArr);
                if (read > 0) {
                    fileOutputStream.write(bArr, 0, read);
                } else {
                    return;
                }
            }
        }
    }

    /**
     * The sticker is added to the overlay and to stickerViews, then selected. Its delete action
     * removes it from both. Its copy action builds a fresh sticker from the same source bitmap.
     * Its select action moves edit mode to it.
     */
    public final void addStickerView(final Bitmap bitmap) {
        final ImageStickerView imageStickerView = new ImageStickerView(this);
        imageStickerView.setImageBitmap(bitmap);
        imageStickerView.setOperationListener(new ImageStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(imageStickerView);
                mViewOverLay.removeView(imageStickerView);
            }

            @Override
            public void onCopyClick(ImageStickerView imageStickerView) {
                // The parameter is ignored and the captured bitmap is reused, so the copy is a new
                // view made by addStickerView, which also selects it.
                addStickerView(bitmap);
            }

            @Override
            public void onSelect(ImageStickerView imageStickerView) {
                TextStickerView textStickerView = selectedTextView;
                if (textStickerView != null) {
                    textStickerView.setInEdit(false);
                }
                // Cannot be null here: addStickerView and addOverlayView call setSelectedOverlay
                // on every sticker they create, so a selection exists before any sticker can be
                // tapped.
                selectedViewImageOverlay.setInEdit(false);
                selectedViewImageOverlay = imageStickerView;
                imageStickerView.setInEdit(true);
            }
        });
        // Each sticker view spans the whole overlay.
        mViewOverLay.addView(imageStickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerViews.add(imageStickerView);
        setSelectedOverlay(imageStickerView);
    }

    /**
     * The share tab lights up image_save and text_save, so the greying here covers that tab too.
     * No tab listener gives ln_save a highlight, and it is not reset.
     */
    public final void resetMenuSelection() {
        ln_share.setBackgroundResource(0);
        ln_bg.setBackgroundResource(0);
        ln_sticker.setBackgroundResource(0);
        ln_text.setBackgroundResource(0);
        image_text.setColorFilter(getResources().getColor(R.color.gray));
        text_text.setTextColor(getResources().getColor(R.color.gray));
        image_sticker.setColorFilter(getResources().getColor(R.color.gray));
        text_sticker.setTextColor(getResources().getColor(R.color.gray));
        image_save.setColorFilter(getResources().getColor(R.color.gray));
        text_save.setTextColor(getResources().getColor(R.color.gray));
        image_bg.setColorFilter(getResources().getColor(R.color.gray));
        text_bg.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Assembles one ffmpeg command and runs it through runFfmpegCommand. The "-r" placed before
     * the second "-i" applies to the image input. The filter builds a blank i by i2 base, scales
     * the video and the image to that size, lays the video on the base and then the image over the
     * result. shortest=1 on the first overlay ends the output when the video ends. With 640, 480
     * and 24 from SaveAndShareTask, both layers become 640x480, the same 4:3 shape the preview
     * uses.
     */
    public void runVideoOverlay(String str, String str2, String str3, int i, int i2, int i3) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please...");
        progressDialog.show();
        String str4 = "-i " + str + " -r " + i3 + " -i " + str2 + " -filter_complex nullsrc=size=" + i + "x" + i2 + "[base];[0:v]setpts=PTS-STARTPTS,scale=" + i + "x" + i2 + "[upper0];[1:v]setpts=PTS-STARTPTS,scale=" + i + "x" + i2 + "[upper1];[base][upper0]overlay=shortest=1:x=0:y=0[temp0];[temp0][upper1]overlay=shortest=0:x=0:y=0 -vcodec mpeg4 -preset ultrafast -q:v 1 -strict experimental " + str3;
        ArrayList<String[]> arrayList = new ArrayList<>();
        // Arguments are split on single spaces, so none of the three paths may contain a space.
        arrayList.add(str4.split(" "));
        runFfmpegCommand(0, arrayList, str3);
    }

    /**
     * Handles three request codes: 1 for the gallery pick, the cropper's own code for the crop
     * result, and 1111 for the return from ShareActivity.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        CropImage.ActivityBuilder cropBuilder;
        Uri selectedImage;
        super.onActivityResult(i, i2, intent);
        // Request code 1 comes from openGallery, and the picked image goes on to the crop step.
        if (i2 == RESULT_OK && i == 1) {
            selectedImage = intent.getData();
            Log.d("URI VAL", "selectedImageUri = " + selectedImage.toString());
            // The 1:1 crop aspect matches the 600x600 scale applied after the crop, so the picture
            // is not stretched by that step.
            cropBuilder = CropImage.activity(selectedImage);
            cropBuilder.setAspectRatio(1, 1);
            cropBuilder.setGuidelines(CropImageView.Guidelines.ON);
            cropBuilder.start(this);
        }

        if (i == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            if (i2 == RESULT_OK) {
                selectedImage = result.getUri();
                // getRealPathFromUri turns the cropper's URI into a file path for decodeFile.
                // Passing false to createScaledBitmap picks the cheaper nearest-pixel scaling.
                path = getRealPathFromUri(selectedImage);
                final Bitmap myBitmap = BitmapFactory.decodeFile(path);
                mBgImg.setImageBitmap(Bitmap.createScaledBitmap(myBitmap, 600, 600, false));
            } else if (i2 == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // Any return from ShareActivity, whatever its result code, closes this screen with
        // RESULT_OK for the caller.
        if(i == 1111){
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The screen size is read here because initViews, called last, sizes the picture and
        // sticker layers and offsets every layer from it.
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        SCREEN_WIDTH = defaultDisplay.getWidth();
        SCREEN_HEIGHT = defaultDisplay.getHeight();
        setContentView(R.layout.activity_edit);
        setupAds();
        // setupInterstitialAd must create interstitialAd before loadInterstitialAd, which does
        // nothing while the field is null.
        setupInterstitialAd(this);
        loadInterstitialAd();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so the
        // current loading dialog is closed here.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // IronSource expects these pause and resume calls so that it can follow the activity
        // lifecycle.
        IronSource.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Playback restarts each time the screen returns to the foreground, including after
        // EditTextActivity closes.
        videoView.start();
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPreferences.getBoolean("com.tai.cutout.bubble_id.true", false);
            // A true tempCutOut leads to the text cut-out PNG being added as a new sticker. Any
            // exception is swallowed, and one thrown before the last line of the try leaves
            // tempCutOut set for the next resume.
            if (tempCutOut) {
                Bitmap decodeFile = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_text_tai.png");
                addStickerView(decodeFile);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putBoolean("com.tai.cutout.bubble_id.true", false);
                edit.apply();
            }
            tempCutOut = false;
        } catch (Exception unused3) {
        }
    }

    /**
     * Pads to at least two digits, with ASCII digits in every locale: 7 gives "07", and a
     * four-digit year stays four digits.
     */
    public String intToString(int i) {
        return String.format(Locale.ROOT, "%02d", i);
    }

    /**
     * Asks the content resolver for the DATA column. A URI the resolver returns no cursor for
     * falls back to the URI's own path. An empty cursor makes getString throw, and the cursor is
     * closed either way.
     */
    public String getRealPathFromUri(Uri contentUri) {
        Cursor query = getContentResolver().query(contentUri,new String[]{MediaStore.Images.Media.DATA}, null,
                null, null);
        if (query == null) {
            return contentUri.getPath();
        }
        try {
            query.moveToFirst();
            return query.getString(query.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            query.close();
        }
    }

    /**
     * Wires the screen. mViewOverLay and stickerViews must exist before addOverlayView runs, which
     * is why the cut-out is added only after the layers are built.
     */
    public final void initViews() {
        verifyStoragePermissions(this);
        // One folder receives rendered videos and the other the copied preset videos. mkdirs
        // returns false without error when a folder already exists.
        new File(Environment.getExternalStorageDirectory() + File.separator + "VideoBackgroundChanger").mkdirs();
        new File(Environment.getExternalStorageDirectory() + File.separator + "VideoTai").mkdirs();
        // FFmpegHolder is initialized here and again before each command in runFfmpegCommand.
        FFmpegHolder.init(this);
        relativeLayout = (FrameLayout) findViewById(R.id.ln1);
        ln_bg = (LinearLayout) findViewById(R.id.iv_bg);
        ln_text = (LinearLayout) findViewById(R.id.iv_text);
        ln_sticker = (LinearLayout) findViewById(R.id.iv_sticker);
        ln_save = (LinearLayout) findViewById(R.id.iv_save);
        ln_share = (LinearLayout) findViewById(R.id.iv_share);
        ln_vid = (LinearLayout) findViewById(R.id.iv_gallery);
        image_bg = (ImageView) findViewById(R.id.image_bg);
        image_text = (ImageView) findViewById(R.id.image_text);
        image_back = (ImageView) findViewById(R.id.iv_back);
        image_sticker = (ImageView) findViewById(R.id.image_sticker);
        image_save = (ImageView) findViewById(R.id.image_save);
        text_bg = (TextView) findViewById(R.id.tt_bg);
        text_text = (TextView) findViewById(R.id.tv_text);
        text_sticker = (TextView) findViewById(R.id.tv_sticker);
        text_save = (TextView) findViewById(R.id.tv_save);
        image_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ln_sticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tab listener first greys everything, then gives its own tab the bg_new
                // background and a white tint and gives the others bg_new1. The sticker tab swaps
                // the preset list for the sticker list.
                resetMenuSelection();
                ln_bg.setBackgroundResource(R.drawable.bg_new1);
                ln_text.setBackgroundResource(R.drawable.bg_new1);
                ln_sticker.setBackgroundResource(R.drawable.bg_new);
                ln_share.setBackgroundResource(R.drawable.bg_new1);
                image_sticker.setColorFilter(getResources().getColor(R.color.white));
                text_sticker.setTextColor(getResources().getColor(R.color.white));
                backgroundListView.setVisibility(View.GONE);
                listSticker.setVisibility(View.VISIBLE);
            }
        });
        ln_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMenuSelection();
                ln_bg.setBackgroundResource(R.drawable.bg_new);
                ln_text.setBackgroundResource(R.drawable.bg_new1);
                ln_sticker.setBackgroundResource(R.drawable.bg_new1);
                ln_share.setBackgroundResource(R.drawable.bg_new1);
                image_bg.setColorFilter(getResources().getColor(R.color.white));
                text_bg.setTextColor(getResources().getColor(R.color.white));
                // The background tab shows the preset list again and hides the sticker list.
                backgroundListView.setVisibility(View.VISIBLE);
                listSticker.setVisibility(View.GONE);
            }
        });
        ln_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMenuSelection();
                ln_bg.setBackgroundResource(R.drawable.bg_new1);
                ln_text.setBackgroundResource(R.drawable.bg_new);
                ln_sticker.setBackgroundResource(R.drawable.bg_new1);
                ln_share.setBackgroundResource(R.drawable.bg_new1);
                image_text.setColorFilter(getResources().getColor(R.color.white));
                text_text.setTextColor(getResources().getColor(R.color.white));
                // The text tab opens EditTextActivity and shows an IronSource interstitial at
                // once. A text made there comes back through onResume when tempCutOut is set.
                Intent intent = new Intent(EditActivity.this, EditTextActivity.class);
                startActivity(intent);
                IronSource.showInterstitial("DefaultInterstitial");
            }
        });
        ln_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetMenuSelection();
                ln_bg.setBackgroundResource(R.drawable.bg_new1);
                ln_text.setBackgroundResource(R.drawable.bg_new1);
                ln_sticker.setBackgroundResource(R.drawable.bg_new1);
                ln_share.setBackgroundResource(R.drawable.bg_new);
                image_save.setColorFilter(getResources().getColor(R.color.white));
                text_save.setTextColor(getResources().getColor(R.color.white));
                ImageStickerView imageStickerView = selectedViewImageOverlay;
                if (imageStickerView != null) {
                    imageStickerView.setInEdit(false);
                }
                // The bitmap is drawn here on the main thread, before the task runs. true asks
                // SaveAndShareTask to share the PNG instead of rendering.
                new SaveAndShareTask(getBitmapFromView(mViewOverLay), true).execute();
            }
        });
        ln_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageStickerView imageStickerView = selectedViewImageOverlay;
                if (imageStickerView != null) {
                    imageStickerView.setInEdit(false);
                }
                // Takes the same snapshot as the share tab, but false always leads to a video
                // render.
                new SaveAndShareTask(getBitmapFromView(mViewOverLay), false).execute();
            }
        });
        ln_vid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Picks a picture that, after cropping, replaces the background picture.
                openGallery();
            }
        });
        stickerViews = new ArrayList<>();
        mViewOverLay = new FrameLayout(this);
        // The height keeps a 640:480 shape, and multiplying before dividing avoids integer
        // truncation. For a 1080-pixel-wide screen, 1080*480 = 518400 and /640 = 810, while
        // 1080/640*480 would give only 480.
        mViewOverLay.setLayoutParams(new LinearLayout.LayoutParams(SCREEN_WIDTH, (SCREEN_WIDTH * 480) / 640));
        mViewOverLay.setBackgroundColor(Color.TRANSPARENT);
        // All three layers share this offset, for example 192 pixels on a 1920-pixel-tall screen,
        // so they stay aligned.
        mViewOverLay.setY((float) (SCREEN_HEIGHT / 10));

        //setting background
        mBgImg = new ImageView(this);
        // Starts on b4.jpg; a tap in the preset list replaces it.
        mBgImg.setImageBitmap(getBitmapFromAsset(this, "Background/b4.jpg"));
        mBgImg.setLayoutParams(new LinearLayout.LayoutParams(SCREEN_WIDTH, (SCREEN_WIDTH * 480) / 640));
        // Tapping the picture, like tapping the video below, only takes the selected image sticker
        // out of edit mode.
        mBgImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageStickerView imageStickerView = selectedViewImageOverlay;
                if (imageStickerView != null) {
                    imageStickerView.setInEdit(false);
                }
            }
        });
        mBgImg.setY((float) (SCREEN_HEIGHT / 10));

        videoView = new VideoView(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer media) {
                // Looping keeps the clip running under the stickers for as long as the screen is
                // open.
                media.setLooping(true); // Set looping
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageStickerView imageStickerView = selectedViewImageOverlay;
                if (imageStickerView != null) {
                    imageStickerView.setInEdit(false);
                }
            }
        });
        videoView.setY((float) (SCREEN_HEIGHT / 10));
        // v0 is the first clip, matching the default presetIndex of 0.
        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v0;
        videoView.setVideoURI(Uri.parse(videURI));
        videoView.start();
        // The background image lies beneath the video, and the video beneath the overlay, so the
        // stickers draw on top of both.
        relativeLayout.addView(mBgImg);
        relativeLayout.addView(videoView);
        relativeLayout.addView(mViewOverLay);

        // The cut-out is read from a fixed path in external storage. saveBitmapToTemp later
        // overwrites the same file with the whole sticker layer.
        String cutOut = Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png";
        Bitmap decodeFile4 = BitmapFactory.decodeFile(cutOut);

        // Added through addOverlayView, so this first sticker refuses deletion and becomes the
        // selected one.
        addOverlayView(decodeFile4);

        this.backgroundListView = (HorizontalListView) findViewById(R.id.listview);
        this.backgroundListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Position i picks both the picture Background/b<i>.jpg and, in the switch, raw
                // clip v<i>. For example, tapping position 3 shows b3.jpg and stores presetIndex
                // 3, and a later save renders over /VideoTai/v3.mp4.
                mBgImg.setImageBitmap(EditActivity.getBitmapFromAsset(EditActivity.this, "Background/b" + i + ".jpg"));
                presetIndex = i;
                switch (i){
                    case 0:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v0;
                        videoView.start();
                        break;
                    case 1:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v1;
                        videoView.start();
                        break;
                    case 2:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v2;
                        videoView.start();
                        break;
                    case 3:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v3;
                        videoView.start();
                        break;
                    case 4:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v4;
                        videoView.start();
                        break;
                    case 5:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v5;
                        videoView.start();
                        break;
                    case 6:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v6;
                        videoView.start();
                        break;
                    case 7:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v7;
                        videoView.start();
                        break;
                    case 8:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v8;
                        videoView.start();
                        break;
                    case 9:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v9;
                        videoView.start();
                        break;
                    case 10:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v10;
                        videoView.start();
                        break;
                    case 11:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v11;
                        videoView.start();
                        break;
                    case 12:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v12;
                        videoView.start();
                        break;
                    case 13:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v13;
                        videoView.start();
                        break;
                    case 14:
                        videURI = "android.resource://" + getPackageName() + "/" + R.raw.v14;
                        videoView.start();
                        break;
                }
                // videURI keeps its previous value for a position outside 0 to 14, and setVideoURI
                // loads whichever URI results.
                videoView.setVideoURI(Uri.parse(videURI));
            }
        });
        // adapter supplies the preset thumbnails and adapter2 the sticker thumbnails. Both are
        // field initializers, so they exist before initViews runs.
        this.backgroundListView.setAdapter(adapter);
        this.backgroundListView.setVisibility(View.VISIBLE);
        this.listSticker = (HorizontalListView) findViewById(R.id.listSticker);
        this.listSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Sticker position i adds Sticker/sticker_<i>.png, whose thumbnail in the list is
                // ThumbSticker/sticker_<i>.png.
                EditActivity.this.addStickerView(getBitmapFromAsset(EditActivity.this, "Sticker/sticker_" + i + ".png"));
            }
        });
        this.listSticker.setAdapter(adapter2);
        this.listSticker.setVisibility(View.GONE);
        // listFiles gives null when the folder is missing or cannot be listed, so both null and an
        // empty folder start the copy. A folder holding any file at all skips it.
        File[] files = new File(Environment.getExternalStorageDirectory() + "/VideoTai").listFiles();
        if (files == null) {
            new InitResourcesTask().execute();
        } else if (files.length == 0) {
            new InitResourcesTask().execute();
        }

    }

    /**
     * Skips the request while an ad is already loaded, so a ready ad is not replaced.
     */
    public final void loadInterstitialAd() {
        if (interstitialAd != null && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Construction shows the progress dialog on the calling thread before execute. onPostExecute
     * closes it through the shared loadingDialog field and shows a toast.
     */
    public class InitResourcesTask extends AsyncTask<Void, Void, Void> {
        public InitResourcesTask() {
            loadingDialog = new ProgressDialog(EditActivity.this);
            loadingDialog.setMessage("Plese Wait Initializing...");
            loadingDialog.show();
        }

        // Copies the bundled background videos to external storage
        @Override
        public Void doInBackground(Void... voidArr) {
            int[] iArr = {R.raw.v0, R.raw.v1, R.raw.v2, R.raw.v3, R.raw.v4, R.raw.v5, R.raw.v6, R.raw.v7, R.raw.v8,
                    R.raw.v9, R.raw.v10, R.raw.v11, R.raw.v12, R.raw.v13, R.raw.v14};
            // Each of the 15 raw ids becomes /VideoTai/v<i>.mp4; for example, index 7 is written
            // as v7.mp4. The folder check is repeated for each file, and a file is skipped if the
            // folder can neither be created nor found. An IOException on one file is logged and
            // the loop moves on, so one failure does not stop the rest.
            int i = 0;
            while (i < 15) {
                try {
                    String str = Environment.getExternalStorageDirectory() + "/VideoTai";
                    File file = new File(str);
                    if (file.mkdirs() || file.isDirectory()) {
                        copyRawResource(iArr[i], str + File.separator + "v" + i + ".mp4");
                    }
                    i++;
                } catch (IOException e) {
                    e.printStackTrace();
                    i++;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            loadingDialog.dismiss();
            Toast.makeText(EditActivity.this, "Done", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the snapshot on a background thread, then decides on the main thread between sharing
     * the PNG and rendering a video.
     */
    public class SaveAndShareTask extends AsyncTask<Void, Void, Void> {
        public Bitmap bitmap;
        public boolean shareExtra;

        /**
         * The dialog is shown in the constructor, so on the calling thread and before execute.
         */
        public SaveAndShareTask(Bitmap bitmap2, boolean z) {
            this.bitmap = bitmap2;
            this.shareExtra = z;
            loadingDialog = new ProgressDialog(EditActivity.this);
            loadingDialog.setMessage("Saving..");
            loadingDialog.show();
        }

        @Override
        public Void doInBackground(Void... voidArr) {
            // The result lands in the activity field shareImageBackground, which onPostExecute
            // reads after this returns.
            shareImageBackground = saveBitmapToTemp(bitmap);
            return null;
        }

        @Override
        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            loadingDialog.dismiss();
            // Saving, or a failed write, renders a video; only a share request with a written PNG
            // opens the share chooser. A failed write still renders with whatever PNG sits at the
            // cut-out path.
            if (shareImageBackground.equals("") || !shareExtra) {
                Calendar instance = Calendar.getInstance();
                // MONTH is zero-based. Each field is padded to two digits, so two different times
                // never join to the same name.
                String str = intToString(instance.get(Calendar.MONTH)) + intToString(instance.get(Calendar.DAY_OF_MONTH))
                        + intToString(instance.get(Calendar.YEAR)) + intToString(instance.get(Calendar.HOUR_OF_DAY))
                        + intToString(instance.get(Calendar.MINUTE)) + intToString(instance.get(Calendar.SECOND));

                // For hour 9, minute 5 and second 7, the name ends in "090507". The PNG input is
                // the file saveBitmapToTemp just wrote, so ffmpeg receives the whole sticker layer
                // rather than the first cut-out. 640, 480 and 24 set the output size and the frame
                // rate of the image input.
                runVideoOverlay(Environment.getExternalStorageDirectory() + "/VideoTai/v" + presetIndex + ".mp4"
                        , Environment.getExternalStorageDirectory() + "/temporary_new_cut_out_tai.png"
                        , Environment.getExternalStorageDirectory() + "/VideoBackgroundChanger" + "/Video_" + str + ".mp4"
                        , 640, 480, 24);

            } else {
                // The PNG goes out as a file URI, with fixed subject and body text, through the
                // system chooser.
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.SUBJECT", "Subject Here");
                intent.putExtra("android.intent.extra.TEXT", "Here is the share content body");
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(shareImageBackground)));
                startActivity(Intent.createChooser(intent, "Share via"));
            }
        }
    }

    // Runs the queued ffmpeg commands one after another, then opens the share screen unless one
    // failed
    public final void runFfmpegCommand(final int id, final ArrayList<String[]> command, final String path) {
        // id is the index of the command to run and i the index of the next one. For the single
        // command from runVideoOverlay, id 0 gives i 1, equal to the list size, so the first
        // onFinish ends the chain.
        final int i = id + 1;
        try {
            FFmpegHolder.init(this);
            // path passes unchanged through every recursive call and becomes the extra handed to
            // ShareActivity.
            FFmpegHolder.ffmpeg.execute(command.get(id), new FFmpegExecuteResponseHandler() {
                // Set by onFailure: the chain stops there and no share screen opens.
                public boolean failed = false;

                @Override
                public void onFinish() {
                    // The chain stops after the last command, or at the first onFinish after
                    // onFailure has set failed.
                    if (i == command.size() || failed) {
                        // Whatever dismissing throws, progressDialog ends up null. Only a
                        // Throwable that is not an Exception is rethrown, after the field is
                        // cleared.
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = null;
                        } catch (IllegalArgumentException e) {
                            progressDialog = null;
                        } catch (Exception e) {
                            progressDialog = null;
                        } catch (Throwable th) {
                            progressDialog = null;
                            throw th;
                        }
                        if (failed) {
                            return;
                        }
                        // The rendered file's path is passed under "link_photo_es". Request code
                        // 1111 makes onActivityResult close this screen when ShareActivity
                        // returns.
                        Intent share = new Intent(EditActivity.this,ShareActivity.class);
                        share.putExtra("link_photo_es",path);
                        startActivityForResult(share,1111);
                        showInterstitialAd();
                    } else {
                        // Otherwise the next command starts from inside this callback, after the
                        // previous one has finished, so commands never overlap.
                        runFfmpegCommand(i, command, path);
                    }
                }


                @Override
                public void onProgress(String message) {
                    Log.d("TAG", "Processs command : ffmpeg " + message);
                    if (progressDialog != null) {
                        // Each progress line from ffmpeg replaces the dialog text. Once onFinish
                        // has cleared the dialog, updates are dropped.
                        progressDialog.setMessage("Processing" + "\n" + message);
                    }
                }

                @Override
                public void onFailure(String message) {
                    failed = true;
                    Toast.makeText(EditActivity.this, "Saving the video failed", Toast.LENGTH_LONG).show();
                }
                @Override
                public void onStart() {
                }
                @Override
                public void onSuccess(String message) {
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // The command did not start: the dialog that runVideoOverlay showed is closed.
            progressDialog.dismiss();
            progressDialog = null;
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Works like addStickerView except that delete is refused, so this sticker cannot be removed.
     * Its copy action makes a normal, deletable sticker through addStickerView.
     */
    public final void addOverlayView(final Bitmap bitmap) {
        final ImageStickerView imageStickerView = new ImageStickerView(this);
        imageStickerView.setImageBitmap(bitmap);
        imageStickerView.setOperationListener(new ImageStickerView.OperationListener() {
            @Override
            public void onDeleteClick() {
                Toast.makeText(getApplicationContext(), "Can not delete this image, at least one image is required..", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCopyClick(ImageStickerView imageStickerView) {
                addStickerView(bitmap);
            }

            @Override
            public void onSelect(ImageStickerView imageStickerView) {
                TextStickerView textStickerView = selectedTextView;
                if (textStickerView != null) {
                    textStickerView.setInEdit(false);
                }
                selectedViewImageOverlay.setInEdit(false);
                selectedViewImageOverlay = imageStickerView;
                imageStickerView.setInEdit(true);
            }
        });
        mViewOverLay.addView(imageStickerView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stickerViews.add(imageStickerView);
        setSelectedOverlay(imageStickerView);

    }

    /**
     * Loading dialog shared by InitResourcesTask and SaveAndShareTask. Each new task replaces the
     * reference, and onDestroy closes whichever one is current.
     */
    public ProgressDialog loadingDialog;

    /**
     * Shows the preset thumbnails ThumbBackground/b0.png to b13.png for positions 0 to 13. A new
     * row is inflated on every call, since the recycled view argument is not used. getItem and
     * getItemId carry no data, so clicks rely only on the position.
     */
    public BaseAdapter adapter = new BaseAdapter() {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bg, null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.imageFrame);
            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.frame);
            imageView.setImageBitmap(getBitmapFromAsset(EditActivity.this, "ThumbBackground/b" + i + ".png"));
            // The thumbnail's id is set to its position in the list.
            imageView.setId(i);
            if (bgSelectedIndex != i) {
                imageView2.setImageResource(R.drawable.tvframe);
            }
            return inflate;
        }

        @Override
        public int getCount() {
            return 14;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }


    };
    /**
     * Shows the sticker thumbnails ThumbSticker/sticker_0.png to sticker_20.png, built the same
     * way as the preset rows. The tvframe rule also compares against bgSelectedIndex.
     */
    public BaseAdapter adapter2 = new BaseAdapter() {
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.viewitem_square, null);
            ImageView imageView = (ImageView) inflate.findViewById(R.id.imageFrame);
            ImageView imageView2 = (ImageView) inflate.findViewById(R.id.frame);
            imageView.setImageBitmap(getBitmapFromAsset(EditActivity.this, "ThumbSticker/sticker_" + i + ".png"));
            imageView.setId(i);
            if (bgSelectedIndex != i) {
                imageView2.setImageResource(R.drawable.tvframe);
            }
            return inflate;
        }

        @Override
        public int getCount() {
            return 21;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    };

    /**
     * Every call overwrites the same file. The file path is returned on success and "" when the
     * file can't be opened or written.
     */
    public String saveBitmapToTemp(Bitmap bitmap2) {
        String str = "/temporary_new_cut_out_tai.png";
        File file = new File(Environment.getExternalStorageDirectory(), str);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap2.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                MediaScannerView(file.toString());
                return file.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Exception e3) {
            return "";
        }
    }

    public void openGallery() {
        // The pick intent is wrapped in a chooser. The result returns with request code 1, which
        // onActivityResult passes on to the cropper.
        startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 1);
    }

    /**
     * Initializes IronSource for interstitials only, then requests a first interstitial at once.
     * The listener logs load failures, and its g callback requests another load. The ad shown by
     * the text tab comes from this setup.
     */
    public final void setupAds() {
        IronSource.init(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.INTERSTITIAL);
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Log.e("print", "onInterstitialAdLoadFailed: " + error.getErrorMessage());
            }

            @Override
            public void c() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
            }

            @Override
            public void g() {
                IronSource.loadInterstitial();
            }

            @Override
            public void h() {
            }

            @Override
            public void i() {
            }

            @Override
            public void k() {
            }
        });
        IronSource.loadInterstitial();
    }

    public final void setupInterstitialAd(Context mContext) {
        interstitialAd = new InterstitialAd(mContext);
        // The unit id comes from the static LauncherActivity.adConfig, which must be set before
        // this screen is created. onAdClosed loads the next ad, so showInterstitialAd can show one
        // again after a later render.
        interstitialAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }




}
