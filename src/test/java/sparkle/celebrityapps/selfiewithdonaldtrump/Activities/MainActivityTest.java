/*
 * Robolectric tests that drive a freshly set-up MainActivity through its UI. They cover gallery
 * and camera picks, the crop step, the sticker panels, touch editing of stickers, frame overlays,
 * text stickers, the ad counter and saving. The crop step builds UCrop's activity from
 * MainActivity's request and feeds its result back. Helpers hand results back with receiveResult
 * and pump the main looper with waitFor, because images load on background threads. Pixel
 * positions assume the 160 px asset stickers are drawn unscaled and centred, which StickerView
 * does whenever the view is at least 320 px wide.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import sparkle.celebrityapps.selfiewithdonaldtrump.R;
import sparkle.celebrityapps.selfiewithdonaldtrump.Utils.ShareUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible, so the views are attached before each
        // test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper, giving background work real time, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 300 rounds, which is 15 s of looper time and 3 s of real sleep, before
        // failing.
        for (int i = 0; i < 300; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep lets background threads make progress between looper runs.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private ShadowActivity.IntentForResult started() {
        // Each call pops the next recorded start-for-result, in the order they were started; it
        // returns null when none is left.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Runs the crop stand-in on MainActivity's crop request and hands its result back. */
    private Intent crop() {
        Intent request = started().intent;
        Activity crop = Robolectric.buildActivity(UCropActivity.class, request).setup().get();
        // The result is delivered under the request's own intent, so MainActivity receives it with
        // the request code it used.
        shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return shadowOf(crop).getResultIntent();
    }

    private void writeImage(OutputStream out, int width, int height) throws Exception {
        // A solid-colour image; only its size matters to the checks. The stream is closed here,
        // including content-resolver streams.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(30, 120, 200));
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private void fromGallery(Uri uri) {
        activity.galleryButton.performClick();
        // An OK result whose data is the uri, as a picker returns.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private void showPhoto() throws Exception {
        File source = new File(activity.getCacheDir(), "source.png");
        // A 300 × 200 source, which must come back as a 200 × 200 crop.
        writeImage(new FileOutputStream(source), 300, 200);
        fromGallery(Uri.fromFile(source));
        Intent result = crop();
        // The photo view is filled after background decoding, hence the wait.
        waitFor(() -> activity.photoView.getDrawable() != null);
        Bitmap cropped = BitmapFactory.decodeFile(UCrop.getOutput(result).getPath());
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
    }

    private Bitmap render(View view) {
        // The view must already have a non-zero size, because createBitmap rejects zero
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the receiving view's space. The return value tells whether any view
        // handled the event.
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Two relative steps whose total is the full move, so StickerView ends at the same offset
        // as with one move.
        touch(view, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** A 160 px asset sticker starts centred; in edit mode its delete handle sits on its top-left corner. */
    private boolean inEdit(View sticker, int dx) {
        // Samples the top-left corner of a centred 160 px sticker, shifted right by dx for a
        // dragged one. Only a drawn delete handle makes that pixel red.
        return render(sticker).getPixel((sticker.getWidth() - 160) / 2 + dx, (sticker.getHeight() - 160) / 2) == Color.RED;
    }

    private View addFromPanel(int tool, String folder, int position) throws Exception {
        ViewGroup stickers = activity.stickerEditLayout;
        // The new sticker will be the child at index before.
        int before = stickers.getChildCount();
        activity.findViewById(tool).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerselfie);
        // Waits for the panel's RecyclerView to create its item views.
        waitFor(() -> list.getChildCount() == 3);
        // The adapter holds one item per file in the panel's asset folder.
        assertEquals(activity.getAssets().list(folder).length, list.getAdapter().getItemCount());
        list.getChildAt(position).performClick();
        // The sticker must be added and laid out, because render needs a size.
        waitFor(() -> stickers.getChildCount() == before + 1 && stickers.getChildAt(before).getWidth() > 0);
        View sticker = stickers.getChildAt(before);
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open(folder + "/" + activity.getAssets().list(folder)[position]));
        // The asset's centre pixel (80, 80) appearing at the view's centre shows the sticker is
        // unscaled and centred.
        assertEquals(asset.getPixel(80, 80), render(sticker).getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));
        // A new sticker starts in edit mode.
        assertTrue(inEdit(sticker, 0));
        return sticker;
    }

    @Test
    public void galleryPhotoIsCroppedSquareAndWakesTheTools() throws Exception {
        showPhoto();
        // Once a photo is shown, every tool becomes clickable, save appears, and both photo
        // sources hide.
        for (int tool : new int[]{R.id.iv_girl, R.id.iv_effect, R.id.iv_sticker, R.id.iv_frames, R.id.iv_text}) {
            assertTrue(activity.findViewById(tool).isClickable());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_save_selfie).getVisibility());
        assertEquals(View.GONE, activity.galleryButton.getVisibility());
        assertEquals(View.GONE, activity.cameraButton.getVisibility());
    }

    @Test
    public void galleryResultWithoutDataToasts() {
        activity.galleryButton.performClick();
        // An OK result without a data uri leads to a toast, not a crash.
        shadowOf(activity).receiveResult(started().intent, Activity.RESULT_OK, new Intent());
        assertEquals("Can not retrieve selected image.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsCroppedAndShown() throws Exception {
        activity.cameraButton.performClick();
        ShadowActivity.IntentForResult capture = started();
        assertEquals(105, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target is a timestamped IMG_ file in the app's folder under Pictures.
        assertTrue(output.getPath().matches(".*/Pictures/Photo Sticker/IMG_\\d{8}_\\d{6}\\.jpg"));
        // The test acts as the camera, writing to the promised uri and then returning OK with no
        // data, as camera apps do with EXTRA_OUTPUT.
        writeImage(activity.getContentResolver().openOutputStream(output), 120, 160);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent result = crop();
        // A 120 × 160 photo comes back 120 high, consistent with a square crop of the shorter
        // side.
        assertEquals(120, BitmapFactory.decodeFile(UCrop.getOutput(result).getPath()).getHeight());
        waitFor(() -> activity.photoView.getDrawable() != null);
    }

    @Test
    public void cameraWithoutAPicturesFolderToasts() throws Exception {
        // A dangling link neither exists nor lets mkdirs make the folder, even for root.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Turns the app's Pictures folder into a dangling symbolic link, so the image file cannot
        // be created.
        Files.createSymbolicLink(new File(pictures, "Photo Sticker").toPath(), new File(pictures, "missing").toPath());
        activity.cameraButton.performClick();
        assertEquals("Can not create image file.", ShadowToast.getTextOfLatestToast());
        // No capture is started when the file cannot be created.
        assertNull(started());
    }

    @Test
    public void failedCropToastsItsError() {
        // A missing source file makes the crop fail, and UCrop's own error message is what
        // MainActivity toasts.
        fromGallery(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));
        Intent result = crop();
        assertEquals(UCrop.getError(result).getMessage(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachPanelAddsItsOwnAssetsAsStickersInEditMode() throws Exception {
        showPhoto();
        View first = addFromPanel(R.id.iv_girl, "celebrity", 0);
        View second = addFromPanel(R.id.iv_effect, "sticker_effects", 1);
        // Adding a sticker takes edit mode away from the previous one, even across panels.
        assertFalse(inEdit(first, 0));
        addFromPanel(R.id.iv_sticker, "Image_effects", 2);
        assertFalse(inEdit(second, 0));
    }

    @Test
    public void stickersMoveSelectDeleteAndLeaveEditMode() throws Exception {
        showPhoto();
        View first = addFromPanel(R.id.iv_girl, "celebrity", 0);
        View second = addFromPanel(R.id.iv_girl, "celebrity", 1);
        View frame = activity.mainFrame;
        float centerX = frame.getWidth() / 2f, centerY = frame.getHeight() / 2f;

        // Both stickers overlap at the centre, and the later child receives touches first, so the
        // second sticker moves 60 px right.
        drag(frame, centerX, centerY, centerX + 60, centerY);
        assertTrue(inEdit(second, 60));

        // The second sticker now spans centre-20 to centre+140, so a tap at centre-60 lands on the
        // first, which takes edit mode.
        touch(frame, MotionEvent.ACTION_DOWN, centerX - 60, centerY);
        touch(frame, MotionEvent.ACTION_UP, centerX - 60, centerY);
        assertTrue(inEdit(first, 0));
        assertFalse(inEdit(second, 60));

        // This point is the first sticker's top-left corner, its delete handle, and lies outside
        // the moved second sticker, so the first is removed.
        touch(frame, MotionEvent.ACTION_DOWN, centerX - 80, centerY - 80);
        assertEquals(1, activity.stickerEditLayout.getChildCount());
        assertEquals(second, activity.stickerEditLayout.getChildAt(0));

        touch(frame, MotionEvent.ACTION_DOWN, centerX + 60, centerY);
        touch(frame, MotionEvent.ACTION_UP, centerX + 60, centerY);
        assertTrue(inEdit(second, 60));
        // A touch on empty space clears edit mode.
        touch(frame, MotionEvent.ACTION_DOWN, 10, 10);
        assertFalse(inEdit(second, 60));

        // Scale by 1.5 with the bottom-right handle: the 144 px circle then reaches 100 px below its centre.
        touch(frame, MotionEvent.ACTION_DOWN, centerX + 60, centerY);
        touch(frame, MotionEvent.ACTION_UP, centerX + 60, centerY);
        // Seen from the second sticker's centre (centre+60, centre), the handle sits at (80, 80),
        // about 113 px away, and is dragged to (120, 120), about 170 px away. That gives scale 1.5
        // at the same 45 degree angle, so there is no rotation.
        drag(frame, centerX + 140, centerY + 80, centerX + 180, centerY + 120);
        Bitmap asset = BitmapFactory.decodeStream(activity.getAssets().open("celebrity/c2.png"));
        // Unscaled, this point would lie 20 px below the bitmap's bottom edge; only the scaled
        // sticker covers it.
        assertEquals(asset.getPixel(80, 80), render(second).getPixel((int) centerX + 60, (int) centerY + 100));
    }

    @Test
    public void everySecondPanelCloseRequestsAnInterstitial() throws Exception {
        // The counter is absent at first, so the default 1 is returned.
        assertEquals(1, ShareUtils.getIntPref(activity, "AD_PREFERENCE", 1));
        activity.cancelEmojiButton.performClick();
        assertEquals(2, ShareUtils.getIntPref(activity, "AD_PREFERENCE", 1));
        assertTrue(ShadowLog.getLogsForTag("Ads").isEmpty());
        // The second close resets the counter to 1 and requests an interstitial. Two Ads log lines
        // follow, the second saying none was available.
        activity.cancelEmojiLayout.performClick();
        assertEquals(1, ShareUtils.getIntPref(activity, "AD_PREFERENCE", 1));
        waitFor(() -> ShadowLog.getLogsForTag("Ads").size() == 2);
        assertEquals("no interstitial to show", ShadowLog.getLogsForTag("Ads").get(1).msg);
    }

    @Test
    public void framesLayTheTappedOverlayWithAnAlphaSeekBar() throws Exception {
        showPhoto();
        activity.findViewById(R.id.iv_frames).performClick();
        ViewGroup list = activity.findViewById(R.id.grid_Effect);
        // One child per overlay, all present before any scrolling.
        assertEquals(19, list.getChildCount());
        waitFor(() -> list.getChildAt(2).getWidth() > 0);

        // 10 px into the third child, vertically centred, in the list's unscrolled coordinates.
        float x = list.getChildAt(2).getLeft() + 10, y = list.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        ImageView overlay = activity.findViewById(R.id.overlay);
        Bitmap h2 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.h2);
        assertEquals(h2.getPixel(0, 0), ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0));
        // The overlay starts at alpha 127, and the seek bar's progress then sets it directly.
        assertEquals(127, overlay.getImageAlpha());
        ((SeekBar) activity.findViewById(R.id.seekOverlay)).setProgress(200);
        assertEquals(200, overlay.getImageAlpha());

        // Dragging right to left scrolls the row forward from 0.
        drag(list, list.getWidth() - 10, y, 10, y);
        assertTrue(list.getScrollX() > 0);
    }

    private Intent typeText(String text) {
        activity.findViewById(R.id.iv_text).performClick();
        ShadowActivity.IntentForResult request = started();
        assertEquals(444, request.requestCode);
        TextActivity textActivity = Robolectric.buildActivity(TextActivity.class, request.intent).setup().get();
        ((EditText) textActivity.findViewById(R.id.text_input)).setText(text);
        textActivity.findViewById(R.id.text_done).performClick();
        // Done finishes the text activity whether or not any text was typed.
        assertTrue(textActivity.isFinishing());
        Intent result = shadowOf(textActivity).getResultIntent();
        shadowOf(activity).receiveResult(request.intent, shadowOf(textActivity).getResultCode(), result);
        return result;
    }

    @Test
    public void typedTextComesBackAsAnImageSticker() {
        Bitmap text = BitmapFactory.decodeFile(typeText("Hello").getStringExtra("text_path"));
        // One line of text is wider than tall, showing the bitmap is cropped to the text.
        assertTrue(text.getWidth() > text.getHeight());
        assertEquals(1, activity.stickerEditLayout.getChildCount());

        // Empty text sets no OK result, so no sticker is added.
        typeText("");
        assertEquals(1, activity.stickerEditLayout.getChildCount());
    }

    @Test
    public void saveWritesTheTrimmedFrameAndSaveSelfieSavesIt() throws Exception {
        showPhoto();
        addFromPanel(R.id.iv_girl, "celebrity", 0);
        // Gives pending layout and image loads a second of looper time before the photo is
        // measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drawable's bounds mapped through the image matrix give the photo's on-screen
        // rectangle.
        RectF photo = new RectF(activity.photoView.getDrawable().getBounds());
        activity.photoView.getImageMatrix().mapRect(photo);

        // Cleared, so the checks below can tell when saving sets it.
        MainActivity.finalBitmap = null;
        activity.findViewById(R.id.img_save_selfie).performClick();
        // Real time passes while the looper is idle; finalBitmap staying null shows the capture
        // waits for the main thread.
        Thread.sleep(2000);
        assertNull("the frame is captured on the UI thread", MainActivity.finalBitmap);
        Intent[] next = new Intent[1];
        // Skips other started activities until SaveSelfieActivity's intent appears.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null
                && new ComponentName(activity, SaveSelfieActivity.class).equals(next[0].getComponent()));
        // The progress dialog closes when saving ends.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The cached image matches the photo's on-screen size, that is, the frame trimmed to the
        // photo.
        Bitmap saved = BitmapFactory.decodeFile(new File(activity.getCacheDir(), "pic").getPath());
        assertEquals(Math.round(photo.width()), saved.getWidth());
        assertEquals(Math.round(photo.height()), saved.getHeight());

        Activity saveSelfie = Robolectric.buildActivity(SaveSelfieActivity.class, next[0]).setup().get();
        saveSelfie.findViewById(R.id.save_selfie).performClick();
        // The save wrote exactly one file into the app's Pictures folder, with the cached image's
        // size.
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Sticker").listFiles();
        assertEquals(1, files.length);
        assertEquals(saved.getWidth(), BitmapFactory.decodeFile(files[0].getPath()).getWidth());
        assertEquals(saved.getHeight(), BitmapFactory.decodeFile(files[0].getPath()).getHeight());
    }
}
