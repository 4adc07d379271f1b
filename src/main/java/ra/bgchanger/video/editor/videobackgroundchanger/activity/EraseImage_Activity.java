/*
 * Lets the user erase parts of a cropped photo by touch and then passes the result on. On start it
 * reads the screen size into static fields, builds a brush view whose bitmap holds the photo, and
 * opens a 4:5 cropper. The crop result is scaled into that bitmap, and a white cover with a pick
 * button is then hidden. Touches clear circles from the bitmap through a canvas field that the
 * undo and redo handlers also use, and each finished stroke appends a snapshot, dropping the
 * oldest once five are stored. The done tab snapshots the view, writes it to a PNG in a background
 * task, opens the next screen and shows an interstitial ad if one is loaded; when that screen
 * returns, this one finishes with an OK result.
 */
package ra.bgchanger.video.editor.videobackgroundchanger.activity;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import ra.bgchanger.video.editor.videobackgroundchanger.R;

/**
 * Screen dimensions w and h are static and are read in onCreate before any view is built. The
 * brush view's constructor and initViews size everything from them, using 90% of the width up to
 * 1080 pixels wide and 50% above that.
 */
public class EraseImage_Activity extends AppCompatActivity {

    public int imageHeight;
    public Button pickImageButton;
    public FrameLayout maskContainer;
    public FrameLayout canvasContainer;
    public LinearLayout bottomPanel;
    public MaskBrushView brushView;
    /**
     * Replaced in onActivityResult by the decoded crop, scaled to the mask width, before it is
     * drawn into the mask.
     */
    public Bitmap currentBitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.RGB_565);

    /**
     * Radius in pixels of both the erase circle and the red outline; the radius seek bar sets it.
     */
    public int brushRadius = 40;
    /**
     * Flipped by each click on the manual tab. When it is false the click hides the seek bars, and
     * when it is true the click shows them.
     */
    public boolean manual = false;
    public LinearLayout backgroundLayer;
    public MediaScannerConnection mediaScanner;
    public ProgressDialog pDialog;
    public SeekBar offsetSeekBar;
    public SeekBar radiusSeekBar;
    public TextView hardnessValue;
    public SeekBar hardnessSeekBar;
    public LinearLayout manual_parent, undo_parent, redo_parent, done_parent, seekbar_layy1;

    /**
     * Screen width and usable height in pixels, written in onCreate; h is the display height minus
     * 210.
     */
    public static int w;
    public static int h;
    public ImageView manual_selected, undo_selected, redo_selected, done_selected;
    public TextView manual_text, undo_text, redo_text, done_text;
    public InterstitialAd mInterstitialAd;
    public String selectedPath;
    /**
     * Canvas bound to the brush view's mask bitmap in the MaskBrushView constructor. Touch
     * erasing, undo, redo and the crop result all draw through it, so none of them can run before
     * brushView exists.
     */
    public Canvas lettercanvas;
    /**
     * Undo history of view snapshots, with bitmapIndex on the entry last restored or added.
     * Example: after a crop the list holds one entry at index 0; a stroke adds a second and moves
     * the index to 1; undo moves it back to 0 and redraws entry 0; redo returns it to 1.
     */
    public ArrayList<Bitmap> bitmapArray = new ArrayList<>();
    public int bitmapIndex = 0;
    public int imageWidth;

    // vertical distance between the touch point and the erasing circle
    public int yStartPos = 250;


    /**
     * Shows and edits the mask bitmap. The photo is drawn into it, touches clear blurred circles
     * from it, and two outline paths show where the next erase lands (red) and where the finger is
     * (green).
     */
    public class MaskBrushView extends View implements View.OnTouchListener {
        public final Paint bitmapPaint;
        public Paint brushPaint;
        public Paint centerPaint;
        public Path centerPath;
        public final Paint erasePaint;
        public Path brushPaths;
        /**
         * Holds the photo pixels. The CLEAR erase turns them transparent, so captured snapshots
         * carry the erased areas as transparency.
         */
        public Bitmap maskBitmap;
        /**
         * Last touch point in view pixels; both outlines and the erase circle are placed relative
         * to it.
         */
        public int touchX = 0;
        public int touchY = 0;

        /**
         * Sizes the mask from the static screen fields: for w=1080 and h=1950 it is 972 x 1755,
         * and for w above 1080 it is half of each. The starting touch point is five sixths of w on
         * both axes, e.g. 900,900 for w=1080, or five sixths of half of w when w is wider, e.g.
         * 600,600 for w=1440.
         */
        public MaskBrushView(Context context) {
            super(context);
            this.touchX = (EraseImage_Activity.w * 5) / 6;
            this.touchY = (EraseImage_Activity.w * 5) / 6;
            this.bitmapPaint = new Paint();
            this.erasePaint = new Paint();
            setFocusable(true);
            setFocusableInTouchMode(true);
            setOnTouchListener(this);
            setBackgroundColor(Color.TRANSPARENT);
            if (EraseImage_Activity.w <= 1080) {
                this.maskBitmap = Bitmap.createBitmap((int) (((double) EraseImage_Activity.w) * 0.9d), (int) (((double) EraseImage_Activity.h) * 0.9d), Bitmap.Config.ARGB_8888);
            } else {
                this.maskBitmap = Bitmap.createBitmap((int) (((double) EraseImage_Activity.w) * 0.5d), (int) (((double) EraseImage_Activity.h) * 0.5d), Bitmap.Config.ARGB_8888);
            }
            // Binding the shared canvas here means every draw through lettercanvas lands in this
            // view's maskBitmap.
            EraseImage_Activity.this.lettercanvas  = new Canvas();
            EraseImage_Activity.this.lettercanvas .setBitmap(this.maskBitmap);
            EraseImage_Activity.this.lettercanvas .drawColor(Color.TRANSPARENT);
            this.brushPaths = new Path();
            this.brushPaint = new Paint();
            this.brushPaint.setAntiAlias(true);
            // Opaque red, used for the brush outline.
            this.brushPaint.setColor(Color.RED);
            this.brushPaint.setStyle(Paint.Style.FILL);
            this.brushPaint.setStrokeJoin(Paint.Join.MITER);
            this.erasePaint.setAlpha(0);
            this.erasePaint.setStrokeJoin(Paint.Join.ROUND);
            this.erasePaint.setStrokeCap(Paint.Cap.ROUND);
            // CLEAR makes the covered pixels transparent whatever the paint colour, and the blur
            // mask softens the circle's edge. The hardness seek bar later replaces this 25-pixel
            // blur.
            this.erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.erasePaint.setAntiAlias(true);
            this.erasePaint.setMaskFilter(new BlurMaskFilter(25.0f, BlurMaskFilter.Blur.NORMAL));
            this.centerPath = new Path();
            this.centerPaint = new Paint();
            this.centerPaint.setAntiAlias(true);
            // Opaque green, used for the marker under the finger.
            this.centerPaint.setColor(Color.GREEN);
            this.centerPaint.setStyle(Paint.Style.FILL);
            this.centerPaint.setStrokeJoin(Paint.Join.MITER);
            this.centerPaint.setStrokeWidth(4.0f);
            if (EraseImage_Activity.w > 1080) {
                this.touchX = (int) ((((double) EraseImage_Activity.w) * 0.5d * 5.0d) / 6.0d);
                this.touchY = (int) ((((double) EraseImage_Activity.w) * 0.5d * 5.0d) / 6.0d);
            }
        }

        /**
         * The mask is drawn first so both outlines appear over the photo. The paths are reset
         * before each snapshot, so they stay out of saved images.
         */
        public void onDraw(Canvas canvas) {
            canvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, this.bitmapPaint);
            canvas.drawPath(this.brushPaths, this.brushPaint);
            canvas.drawPath(this.centerPath, this.centerPaint);
        }

        /**
         * Rebuilds both outlines around the last touch point without erasing anything. It runs at
         * start-up and whenever the offset or radius seek bar moves.
         */
        public void updateCircles(int offset, int radius) {
            this.brushPaths.reset();
            this.brushPaths.addCircle((float) this.touchX, (float) (this.touchY - offset), (float) radius, Path.Direction.CW);
            this.centerPath.reset();
            this.centerPath.addCircle((float) this.touchX, (float) this.touchY, 30.0f, Path.Direction.CW);
            invalidate();
        }

        /**
         * Down, move and up events are handled alike: each one erases a circle of brushRadius
         * yStartPos pixels above the finger, so the finger does not hide the area being cleared.
         * With yStartPos 250 and a touch at 500,900, a circle centred at 500,650 is cleared and
         * the green marker is drawn at 500,900.
         */
        public boolean onTouch(View view, MotionEvent motionEvent) {
            this.touchX = (int) motionEvent.getX();
            this.touchY = (int) motionEvent.getY();
            lettercanvas .drawCircle((float) this.touchX, (float) (this.touchY - yStartPos), (float) brushRadius, this.erasePaint);
            this.brushPaths.reset();
            this.brushPaths.addCircle((float) this.touchX, (float) (this.touchY - yStartPos), (float) brushRadius, Path.Direction.CW);
            this.centerPath.reset();
            this.centerPath.addCircle((float) this.touchX, (float) this.touchY, 30.0f, Path.Direction.CW);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // Posted so it runs after this event returns. It resets the outlines before
                // capturing, so the snapshot holds only the mask, and the outlines stay empty
                // until the next touch.
                brushView.post(new Runnable() {
                    public void run() {
                        brushPaths.reset();
                        centerPath.reset();
                        bitmapArray.add(captureView(brushView));
                        // The index is set once this stroke's snapshot is in the list.
                        bitmapIndex = bitmapArray.size() - 1;
                    }
                });
                this.brushPaths.addCircle((float) this.touchX, (float) (this.touchY - yStartPos), (float) brushRadius, Path.Direction.CW);
                this.centerPath.addCircle((float) this.touchX, (float) this.touchY, 30.0f, Path.Direction.CW);
                // The posted snapshot has not been added yet, so the size check below uses the
                // list size from before this stroke's entry.
                // drop the oldest undo state once the history is full
                if (bitmapArray.size() >= 5) {
                    // With five snapshots stored, the oldest is removed here, leaving four. The
                    // posted add brings the list back to five, with the index on the newest.
                    bitmapArray.remove(0);
                    bitmapIndex = bitmapArray.size() - 1;
                }
                Log.d("Bitmap siza", "" + bitmapArray.size());
                Log.d("Bitmap index", "" + bitmapIndex);
            }
            // Redraws on every event so the outlines follow the finger. Returning true keeps the
            // later move and up events coming to this listener.
            invalidate();
            return true;
        }
    }



    /**
     * The screen size must be read before initViews, because the brush view and every container
     * are sized from w and h. The layout must be set before initViews looks up its views. The ad
     * is created and its first load begun here, so it may be ready when the save task finishes.
     */
    @SuppressLint({"NewApi"})
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        w = defaultDisplay.getWidth();
        h = defaultDisplay.getHeight();
        // Subtracts 210 pixels from the display height; a 2160-pixel display gives h = 1950.
        h -= 210;
        Log.d("w x h", w + " x " + h);
        setContentView(R.layout.activity_eraseimg);
        createInterstitialAd(this);
        loadInterstitialAd();
        initViews();
    }



    /**
     * Finds the tab and seek bar views, builds the brush view and three layers in code, wires
     * every listener and stacks the layers in the container. Last, it starts the cropper, whose
     * result comes back through onActivityResult.
     */
    public final void initViews() {
        canvasContainer = (FrameLayout) findViewById(R.id.ln1);
        manual_parent = (LinearLayout) findViewById(R.id.iv_Manual);
        seekbar_layy1 = (LinearLayout) findViewById(R.id.lay_seek1);
        undo_parent = (LinearLayout) findViewById(R.id.iv_Undo);
        redo_parent = (LinearLayout) findViewById(R.id.iv_Redo);
        done_parent = (LinearLayout) findViewById(R.id.iv_Done);
        offsetSeekBar = (SeekBar) findViewById(R.id.seekbar1);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekbar2);
        hardnessSeekBar = (SeekBar) findViewById(R.id.seekbar3);
        hardnessValue = (TextView) findViewById(R.id.txt_hardness);
        manual_selected = (ImageView) findViewById(R.id.image_manual);
        undo_selected = (ImageView) findViewById(R.id.image_undo);
        redo_selected = (ImageView) findViewById(R.id.image_redo);
        done_selected = (ImageView) findViewById(R.id.image_done);
        manual_text = (TextView) findViewById(R.id.tv_manual);
        undo_text = (TextView) findViewById(R.id.tv_undo);
        redo_text = (TextView) findViewById(R.id.tv_redo);
        done_text = (TextView) findViewById(R.id.tv_done);
        brushView = new MaskBrushView(this);
        // The view has the crop's 4:5 shape. For w=1080 it is 972 x 1215, the size a 4:5 crop
        // takes when scaled to 972 wide in onActivityResult.
        if (EraseImage_Activity.w <= 1080) {
            brushView.setLayoutParams(new LinearLayout.LayoutParams((int) (((double) EraseImage_Activity.w) * 0.9d), (int) (((((double) EraseImage_Activity.w) * 0.9d) * 5.0d) / 4.0d)));
        } else {
            brushView.setLayoutParams(new LinearLayout.LayoutParams((int) (((double) EraseImage_Activity.w) * 0.5d), (int) (((((double) EraseImage_Activity.w) * 0.5d) * 5.0d) / 4.0d)));
        }
        // Draws the first outlines at the default offset of 250 and radius of 40.
        brushView.updateCircles(yStartPos, brushRadius);
        bottomPanel = new LinearLayout(this);
        bottomPanel.setBackgroundColor(Color.parseColor("#ffffff"));
        // White strip one third of h tall, placed at 71% of h; for h=1950 it is 650 tall at
        // y=1384.
        bottomPanel.setLayoutParams(new LinearLayout.LayoutParams(EraseImage_Activity.w, EraseImage_Activity.h / 3));
        bottomPanel.setY((float) ((int) (((double) EraseImage_Activity.h) * 0.71d)));
        backgroundLayer = new LinearLayout(this);
        backgroundLayer.setBackgroundColor(Color.parseColor("#ffffff"));
        // White cover the size of the editor area that hides the editor and carries the pick
        // button. Only a successful crop hides it.
        backgroundLayer.setLayoutParams(new LinearLayout.LayoutParams(EraseImage_Activity.w, EraseImage_Activity.h));
        backgroundLayer.setY(0.0f);
        maskContainer = new FrameLayout(this);
        maskContainer.setBackgroundColor(Color.parseColor("#00000000"));
        if (EraseImage_Activity.w <= 1080) {
            maskContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (((double) EraseImage_Activity.w) * 0.9d), (int) (((((double) EraseImage_Activity.w) * 0.9d) * 5.0d) / 4.0d)));
            // Centres the container horizontally: (1080 - 972) / 2 = 54 pixels for w=1080.
            maskContainer.setX((float) ((int) ((((double) EraseImage_Activity.w) - (((double) EraseImage_Activity.w) * 0.9d)) / 2.0d)));
        } else {
            maskContainer.setLayoutParams(new LinearLayout.LayoutParams((int) (((double) EraseImage_Activity.w) * 0.5d), (int) (((((double) EraseImage_Activity.w) * 0.5d) * 5.0d) / 4.0d)));
            maskContainer.setX((float) ((int) ((((double) EraseImage_Activity.w) - (((double) EraseImage_Activity.w) * 0.5d)) / 2.0d)));
        }
        // The first click, with manual still false, hides the seek bars and the bottom panel.
        // Later clicks alternate between showing and hiding the seek bars; this handler does not
        // show the bottom panel again.
        this.manual_parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetTabs();
                manual_parent.setBackgroundResource(R.drawable.bg_new);
                undo_parent.setBackgroundResource(R.drawable.bg_new1);
                redo_parent.setBackgroundResource(R.drawable.bg_new1);
                done_parent.setBackgroundResource(R.drawable.bg_new1);
                manual_selected.setColorFilter(getResources().getColor(R.color.white));
                manual_text.setTextColor(getResources().getColor(R.color.white));
                if (manual) {
                    seekbar_layy1.setVisibility(View.VISIBLE);
                } else {
                    seekbar_layy1.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                }
                manual = !manual;
            }
        });
        // Steps back one snapshot, stopping at index 0, then redraws that snapshot into the mask.
        // At index 0, with entries present, a click just redraws entry 0.
        this.undo_parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetTabs();
                undo_parent.setBackgroundResource(R.drawable.bg_new);
                manual_parent.setBackgroundResource(R.drawable.bg_new1);
                redo_parent.setBackgroundResource(R.drawable.bg_new1);
                done_parent.setBackgroundResource(R.drawable.bg_new1);
                undo_selected.setColorFilter(getResources().getColor(R.color.white));
                undo_text.setTextColor(getResources().getColor(R.color.white));
                if (bitmapIndex >= 1) {
                    bitmapIndex--;
                }
                if (bitmapIndex < bitmapArray.size()) {
                    // Replaces the whole mask with the stored snapshot rather than blending over
                    // it. The index never drops below 0; with no picture there is no snapshot.
                    lettercanvas .drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    lettercanvas .drawBitmap(bitmapArray.get(bitmapIndex), 0.0f, 0.0f, null);
                }
                Log.d("bitmapIndex", "" + bitmapIndex);
            }
        });
        // Steps forward while a later snapshot exists, so it stops at the last entry; at the
        // newest entry a click just redraws it.
        this.redo_parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetTabs();
                redo_parent.setBackgroundResource(R.drawable.bg_new);
                manual_parent.setBackgroundResource(R.drawable.bg_new1);
                undo_parent.setBackgroundResource(R.drawable.bg_new1);
                done_parent.setBackgroundResource(R.drawable.bg_new1);
                redo_selected.setColorFilter(getResources().getColor(R.color.white));
                redo_text.setTextColor(getResources().getColor(R.color.white));
                if (bitmapIndex < bitmapArray.size() - 1) {
                    bitmapIndex++;
                }
                if (bitmapIndex < bitmapArray.size()) {
                    lettercanvas .drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    lettercanvas .drawBitmap(bitmapArray.get(bitmapIndex), 0.0f, 0.0f, null);
                }
                Log.d("bitmapIndex", "" + bitmapIndex);
                Log.d("Bitmap siza", "" + bitmapArray.size());
            }
        });
        this.done_parent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                resetTabs();
                done_parent.setBackgroundResource(R.drawable.bg_new);
                manual_parent.setBackgroundResource(R.drawable.bg_new1);
                undo_parent.setBackgroundResource(R.drawable.bg_new1);
                redo_parent.setBackgroundResource(R.drawable.bg_new1);
                done_selected.setColorFilter(getResources().getColor(R.color.white));
                done_text.setTextColor(getResources().getColor(R.color.white));
                // Posted so the outlines are reset and the capture runs on the UI thread after
                // this click. Because share is false, the task then opens the next screen rather
                // than a share chooser.
                brushView.post(new Runnable() {
                    public void run() {
                        brushView.brushPaths.reset();
                        brushView.centerPath.reset();
                        new SaveBitmapTask(captureView(brushView), false).execute();
                    }
                });
            }
        });
        this.pickImageButton = new Button(this);
        // The button is a third of w wide with a 3:2 shape. For w=1080 it is 360 x 240 at x=360,
        // and for h=1950 its y is (1950 - 205) / 2 = 872 with integer division.
        this.pickImageButton.setLayoutParams(new LinearLayout.LayoutParams(EraseImage_Activity.w / 3, ((EraseImage_Activity.w / 3) * 4) / 6));
        this.pickImageButton.setX((float) ((EraseImage_Activity.w - (EraseImage_Activity.w / 3)) / 2));
        this.pickImageButton.setY((float) ((EraseImage_Activity.h - EraseImage_Activity.w / 3 * 4 / 7) / 2));
        this.pickImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openGalleryPicker();
            }
        });
        this.pickImageButton.setText("Pick a photo");
        backgroundLayer.addView(this.pickImageButton);
        // The progress becomes the erase offset in pixels. Moving the bar only updates the
        // outlines; it erases nothing.
        offsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                yStartPos = pos;
                brushView.updateCircles(yStartPos, brushRadius);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The progress becomes the brush radius in pixels, both for the outline and for later
        // erasing.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                brushRadius = pos;
                brushView.updateCircles(yStartPos, brushRadius);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        hardnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
                hardnessValue.setText(pos + "% Hardness");
                double percent;

                // The blur radius is 100 minus the hardness, so 70% gives a 30-pixel blur. At 100
                // the call is skipped, since BlurMaskFilter needs a radius above zero, and the
                // last blur stays in force.
                if (pos != 100) {
                    percent = (double) (100 - pos);
                    brushView.erasePaint.setMaskFilter(new BlurMaskFilter((float) percent, BlurMaskFilter.Blur.NORMAL));
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // In this order backgroundLayer is drawn last, so it covers the brush view and bottom
        // panel until it is hidden.
        maskContainer.addView(brushView);
        canvasContainer.addView(maskContainer);
        canvasContainer.addView(bottomPanel);
        canvasContainer.addView(backgroundLayer);

        // start picker to get image for cropping and then use the image in cropping activity
        CropImage.ActivityBuilder builder = CropImage.activity(StartActivity.selectedImageUri);
        // The 4:5 ratio matches the brush view's shape, so the scaled crop fills its width and
        // height.
        builder.setAspectRatio(4, 5);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.start(this);

    }

    /**
     * Renders a view into a new ARGB bitmap of its current size: the background first, or white
     * when the view has none, then the view itself, which for brushView runs onDraw. Any exception
     * while drawing is ignored and the bitmap is returned as far as it got. The size comes from
     * getWidth and getHeight, so callers post to the view before capturing.
     */
    public static Bitmap captureView(View view) {
        Bitmap createBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(createBitmap);
            Drawable background = view.getBackground();
            if (background != null) {
                background.draw(canvas);
            } else {
                canvas.drawColor(Color.WHITE);
            }
            view.draw(canvas);
        } catch (Exception e) {
        }
        return createBitmap;
    }

    /**
     * Clears every tab's background and greys its icon and label. Each tab handler calls this
     * first and then highlights only itself.
     */
    public final void resetTabs() {
        manual_parent.setBackgroundResource(0);
        undo_parent.setBackgroundResource(0);
        redo_parent.setBackgroundResource(0);
        done_parent.setBackgroundResource(0);
        manual_selected.setColorFilter(getResources().getColor(R.color.gray));
        manual_text.setTextColor(getResources().getColor(R.color.gray));
        undo_selected.setColorFilter(getResources().getColor(R.color.gray));
        undo_text.setTextColor(getResources().getColor(R.color.gray));
        redo_selected.setColorFilter(getResources().getColor(R.color.gray));
        redo_text.setTextColor(getResources().getColor(R.color.gray));
        done_selected.setColorFilter(getResources().getColor(R.color.gray));
        done_text.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Reads the file path from the provider's _data column, falling back to the URI's own path
     * when the query gives no cursor. The cursor is closed in finally whether or not reading the
     * column throws.
     */
    public String getPathFromUri(Uri uri) {
        Cursor query = getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
        if (query == null) {
            return uri.getPath();
        }
        try {
            query.moveToFirst();
            return query.getString(query.getColumnIndexOrThrow("_data"));
        } finally {
            query.close();
        }
    }

    /**
     * Written by the save task's background thread and read in onPostExecute; an empty string
     * marks a failed save.
     */
    public String shareFilePath = "";
    public Intent next_intent;

    /**
     * Saves one bitmap off the UI thread, then either shares the file or moves to the next screen.
     * It must be built on the UI thread, because its constructor creates and shows the progress
     * dialog that onPostExecute dismisses.
     */
    public class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        public Bitmap bitmp;
        public boolean share;

        public SaveBitmapTask(Bitmap bitmp, boolean share) {
            this.bitmp = bitmp;
            this.share = share;
            pDialog = new ProgressDialog(EraseImage_Activity.this);
            pDialog.setMessage("Please wait...");
            pDialog.show();
        }

        public Void doInBackground(Void... voids) {
            shareFilePath = saveBitmapToFile(bitmp);
            return null;
        }

        public void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            pDialog.dismiss();
            // Sharing needs both a successful save and share set. With share false, as the done
            // tab passes it, the else branch runs whether or not the save succeeded.
            if (!shareFilePath.equals("") && share) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.SUBJECT", "Subject Here");
                intent.putExtra("android.intent.extra.TEXT", "Here is the share content body");
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(new File(shareFilePath)));
                EraseImage_Activity.this.startActivity(Intent.createChooser(intent, "Share via"));
            } else {
                 // Request code 1111 makes onActivityResult finish this screen when the next one
                 // returns.
                 next_intent = new Intent(EraseImage_Activity.this, EditActivity.class);
                startActivityForResult(next_intent, 1111);
                 showInterstitialAd(); // Ye ad h
            }
        }
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Request code 1 sends the chosen image back to onActivityResult, which opens the cropper on
     * it.
     */
    public void openGalleryPicker() {
        startActivityForResult(Intent.createChooser(new Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "Select Picture"), 1);
    }

    /**
     * Writes the bitmap as a PNG to one fixed file in the external storage root, replacing any
     * earlier save; PNG is lossless, so the quality value of 100 has no effect. It returns the
     * file path after asking the media scanner to index it, or an empty string if opening or
     * writing fails.
     */
    public String saveBitmapToFile(Bitmap bitmap) {
        File file = new File(Environment.getExternalStorageDirectory(), "/temporary_new_cut_out_tai.png");
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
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
     * Connects a scanner client that scans the path once connected and disconnects when the scan
     * completes. Each call replaces the stored connection.
     */
    public void scanMediaFile(final String path) {
        this.mediaScanner = new MediaScannerConnection(this, new MediaScannerConnection.MediaScannerConnectionClient() {
            public void onMediaScannerConnected() {
                mediaScanner.scanFile(path, null);
            }

            public void onScanCompleted(String str, Uri uri) {
                mediaScanner.disconnect();
            }
        });
        this.mediaScanner.connect();
    }

    /**
     * Checks three request codes one after another rather than as alternatives: the cropper's
     * result, the gallery pick (1) and the return from the next screen (1111).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(intent);
            if (resultCode == RESULT_OK) {
                // Decodes the cropped file and scales it to the mask width, keeping its aspect; an
                // 800 x 1000 crop at w=1080 becomes 972 x 1215.
                selectedPath = getPathFromUri(result.getUri());
                currentBitmap = BitmapFactory.decodeFile(selectedPath);
                imageWidth = currentBitmap.getWidth();
                imageHeight = currentBitmap.getHeight();
                if (EraseImage_Activity.w <= 1080) {
                    currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (((double) EraseImage_Activity.w) * 0.9d), (int) (((((double) EraseImage_Activity.w) * 0.9d) * ((double) imageHeight)) / ((double) imageWidth)), false);
                } else {
                    currentBitmap = Bitmap.createScaledBitmap(currentBitmap, (int) (((double) EraseImage_Activity.w) * 0.5d), (int) (((((double) EraseImage_Activity.w) * 0.5d) * ((double) imageHeight)) / ((double) imageWidth)), false);
                }
                // Clears the whole mask before drawing, so no earlier photo or erasing remains;
                // the image is placed at the top-left corner.
                lettercanvas .drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                lettercanvas .drawBitmap(currentBitmap, 0.0f, 0.0f, null);
                // Posted so the capture runs after this callback returns. The snapshot is appended
                // as a state undo can return to, and the outlines are then redrawn.
                brushView.post(new Runnable() {
                    public void run() {
                        brushView.brushPaths.reset();
                        brushView.centerPath.reset();
                        bitmapArray.add(captureView(brushView));
                        brushView.updateCircles(yStartPos, brushRadius);
                    }
                });
                // Hiding the white cover reveals the editor underneath.
                backgroundLayer.setVisibility(View.GONE);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // A gallery pick goes through the same 4:5 cropper as the launch image.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri data = intent.getData();
            Log.d("URI VAL", "selectedImageUri = " + data.toString());
            CropImage.ActivityBuilder builder = CropImage.activity(data);
            builder.setAspectRatio(4, 5);
            builder.setGuidelines(CropImageView.Guidelines.ON);
            builder.start(this);
        }
        // Any return from the next screen, whatever its result, finishes this one with RESULT_OK.
        if (requestCode == 1111) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Creates the interstitial with the unit id from LauncherActivity.adConfig. Closing an ad
     * starts loading the next one, so later saves can show it.
     */
    public final void createInterstitialAd(Context context) {
        this.mInterstitialAd = new InterstitialAd(context);
        this.mInterstitialAd.setAdUnitId(LauncherActivity.adConfig.getAdMobInter());
        this.mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                loadInterstitialAd();
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            public void onAdLoaded() {
            }

            public void onAdOpened() {
            }
        });
    }

    /**
     * Requests a new ad only when the ad object exists and no ad is loaded yet.
     */
    public final void loadInterstitialAd() {
        if (this.mInterstitialAd != null && !this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the ad only when one has finished loading. Otherwise the call does nothing, and the
     * next screen opens without an ad.
     */
    public final void showInterstitialAd() {
        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded()) {
            this.mInterstitialAd.show();
        }
    }
}
