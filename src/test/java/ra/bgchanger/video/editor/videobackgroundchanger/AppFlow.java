/*
 * Helpers that walk the app's screens under Robolectric. Each step reads the intent the previous
 * screen started from the shadow queues and builds the next activity from it, answering pick and
 * crop requests with receiveResult. launch, eraseScreen and editor chain these, so a test gets
 * each screen in the state a user would reach. idle and waitFor pump the main looper, and waitFor
 * also sleeps so background threads can finish. touch, tap and drag send raw motion events, and
 * draw renders a view to a bitmap for pixel checks.
 */
package ra.bgchanger.video.editor.videobackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ra.bgchanger.video.editor.videobackgroundchanger.activity.EditActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.EraseImage_Activity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.LauncherActivity;
import ra.bgchanger.video.editor.videobackgroundchanger.activity.StartActivity;

/** Drives the screens as the app joins them: launcher, home, erase, editor. */
public final class AppFlow {
    private AppFlow() {
    }

    public static StartActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The launcher starts the home screen and finishes inside setup, so its queued intent is
        // read afterwards.
        Intent home = nextForResult(launcher).intent;
        assertEquals(StartActivity.class.getName(), home.getComponent().getClassName());
        // setup drives the activity through create, start and resume.
        return Robolectric.buildActivity(StartActivity.class, home).setup().get();
    }

    public static File photo(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Written to external storage so the pick result can be a file URI the app opens.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixels read back later match the colour exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * The next activity started (for a result or not: request code -1), taken off both of the
     * app's queues of started activities, which every activity's shadow shares.
     */
    public static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        if (next != null) {
            shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Answers the gallery chooser that the activity opened (request 1) with the given photo. */
    public static void pickFromGallery(Activity activity, File photo) {
        ShadowActivity.IntentForResult pick = nextForResult(activity);
        // Code 1 and a chooser action are what StartActivity sends; the answer carries the photo's
        // file URI as data.
        assertEquals(1, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Runs the crop that the activity started (request 203) and hands its result back. */
    public static void runCrop(Activity activity) {
        ShadowActivity.IntentForResult crop = nextForResult(activity);
        assertEquals(203, crop.requestCode);
        // The crop screen is built from the very intent the app sent and only created. Its result
        // code and data are then fed back as the answer to request 203.
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop.intent).create().get();
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        // Lets work posted by onActivityResult run before the caller checks anything.
        idle();
    }

    /** Picks a photo on the home screen and returns the erase screen, its crop done. */
    public static EraseImage_Activity eraseScreen(File photo) {
        StartActivity start = launch();
        // performClick runs the listener at once, so the pick request is already queued.
        start.pickButton.performClick();
        pickFromGallery(start, photo);
        // After the pick result, StartActivity has queued the erase screen's intent.
        Intent erase = nextForResult(start).intent;
        EraseImage_Activity activity = Robolectric.buildActivity(EraseImage_Activity.class, erase).setup().get();
        runCrop(activity);
        return activity;
    }

    /** The controller of the last editor that editor() opened, to pause and resume it. */
    public static ActivityController<EditActivity> editorController;

    /** Taps Done on the erase screen and returns the editor it opens (request 1111). */
    public static EditActivity editor(EraseImage_Activity erase) {
        // The editor is not started at once, so the queue is polled below until it shows up.
        erase.done_parent.performClick();
        // A one-element array lets the lambda store the intent, since lambdas can only capture
        // effectively final locals.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (next[0] = nextForResult(erase)) != null);
        // The intent is the failure message, so a wrong start shows what was sent.
        assertEquals(next[0].intent.toString(), 1111, next[0].requestCode);
        editorController = Robolectric.buildActivity(EditActivity.class, next[0].intent).setup();
        EditActivity editor = editorController.get();
        // Taking the permission request off the queue leaves nextForResult free for what the test
        // starts next.
        assertEquals("the storage permission is asked", 1, nextForResult(editor).requestCode);
        // Passes when no loading dialog was made or when it has closed.
        waitFor(() -> editor.loadingDialog == null || !editor.loadingDialog.isShowing());
        return editor;
    }

    public static EditActivity editor() throws Exception {
        // A 400x500 photo in one colour.
        return editor(eraseScreen(photo("photo.png", 400, 500, 0xFF2040C0)));
    }

    /** Runs what the main looper has due, and the next frames, so that views lay out. */
    public static void idle() {
        // Advancing the looper clock 50 ms also runs Choreographer frames, so layout and drawing
        // happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock limit of 60 s; when it passes, the test fails.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real sleep gives background threads time between looper pumps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are equal and there is no meta state.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A tap at a point, in the view's coordinates. */
    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** A drag from one point to another, in the view's coordinates. */
    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Five equal moves: a drag from 300 to 20 steps 56 px each time.
        for (int i = 1; i <= 5; i++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5);
        }
        // Up lands on the end point, so a view that tracks the finger sees no extra step.
        touch(view, MotionEvent.ACTION_UP, toX, toY);
        idle();
    }

    public static Bitmap draw(View view) {
        // The view must already be laid out, since createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
