/*
 * Runs the photo-editing screen: the user picks a gallery image or takes a camera photo, uCrop
 * cuts it to a square, and the result fills the main frame. Overlays, asset stickers and text
 * stickers can then be layered on top. Button taps go through onClick, which swaps the bottom bars
 * and fills either the horizontal effect list or the overlay list. Tapped assets are decoded off
 * the UI thread and become StickerView children, and selectedSticker tracks the one last put in
 * edit mode. Activity results are routed by request code. Saving captures and trims the frame,
 * writes it as a PNG to the cache, passes it on through a static field and opens the save screen.
 */
package sparkle.celebrityapps.selfiewithdonaldtrump.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import sparkle.celebrityapps.selfiewithdonaldtrump.R;
import sparkle.celebrityapps.selfiewithdonaldtrump.Utils.HorizontalListView;
import sparkle.celebrityapps.selfiewithdonaldtrump.Utils.ShareUtils;
import sparkle.celebrityapps.selfiewithdonaldtrump.adapters.EffectAdapter;
import sparkle.celebrityapps.selfiewithdonaldtrump.adapters.OverlayAdapter;
import sparkle.celebrityapps.selfiewithdonaldtrump.models.EffectItem;
import sparkle.celebrityapps.selfiewithdonaldtrump.models.OverlayItem;
import sparkle.celebrityapps.selfiewithdonaldtrump.views.StickerView;

/**
 * Main screen of the application
 * Notes:
 * - Images taken from camera or gallery will be cropped via uCrop
 */

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static handle to the latest instance, set in onCreate, so other classes can reach this
     * screen.
     */
    public static Activity currentActivity;
    public static String tempPath;
    /**
     * Holds the trimmed capture from the last save. It is shared statically because
     * saveSelfieToCache starts the next activity without putting the bitmap in the intent.
     */
    public static Bitmap finalBitmap;

    /**
     * Stays false until a cropped image is shown. Until then the edit buttons are unclickable and
     * the save tap does nothing.
     */
    private Boolean hasImage = false;

    /**
     * Extras of the request-code-20 result, read for the "ToHome" flag.
     */
    private Bundle resultExtras;

    private AdView adView;

    private RelativeLayout mainLayout;
    RelativeLayout mainFrame;
    private ImageView backgroundView;
    private ImageView overlayView;

    ImageView photoView;

    private RecyclerView effectRecycler;

    RelativeLayout stickerEditLayout;

    private LinearLayout effectsLayout;

    ImageButton galleryButton;
    ImageButton cameraButton;

    private ImageView textButton;
    private ImageView saveButton;
    ImageView celebrityButton;
    private ImageView framesButton;
    ImageView effectButton;
    ImageView stickerButton;
    ImageView cancelEmojiButton;
    RelativeLayout cancelEmojiLayout;

    InterstitialAd interstitialAd;

    /**
     * Set to true when an overlay item is tapped.
     */
    private boolean overlaySelected;


    /**
     * Output location handed to the camera. onActivityResult reads it again for request 105,
     * because the camera's result intent is not used to find the photo.
     */
    Uri cameraUri;

    /**
     * The sticker last put in edit mode. deselectSticker clears its edit state but keeps the
     * reference.
     */
    private StickerView selectedSticker;

    private ProgressDialog progressDialog;

    private RelativeLayout bottomPanel, bottomBar;
    private LinearLayout bottomMenu;

    private List<EffectItem> effectList;
    EffectAdapter effectAdapter;
    OverlayAdapter overlayAdapter;
    ArrayList<OverlayItem> overlayItems;

    /**
     * Current overlay opacity on the 0 to 255 scale of ImageView.setAlpha(int), copied from the
     * seek bar.
     */
    int overlayAlpha;


    private HorizontalListView overlayList;
    private SeekBar overlaySeekBar;

    /**
     * Set to true whenever a sticker is added or selected.
     */
    boolean hasUnsavedEdits = false;

    /**
     * Every sticker currently inside stickerEditLayout. A sticker's delete callback removes it
     * from this list and from the layout.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    /**
     * The three asset lists that feed the effect strip. Each is refilled by its load method, and
     * applySelectedEffects scans all three for selected flags.
     */
    private ArrayList<EffectItem> celebrityItems = new ArrayList<>();
    ArrayList<EffectItem> selectedItems = new ArrayList<>();

    private ArrayList<EffectItem> stickerItems = new ArrayList<>();
    private ArrayList<EffectItem> imageEffectItems = new ArrayList<>();
    int currentTab;


    /**
     * Copy of the ad counter stored in preferences, used by showInterstitialAd.
     */
    int adCounter;

    boolean showAds = true;


    /**
     * Builds the layout, the horizontal effect strip, the save progress dialog and the
     * interstitial ad object, then wires up the views. The ad is only loaded later, inside
     * showInterstitialAd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        currentActivity = this;

        effectRecycler = findViewById(R.id.recyclerselfie);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecycler.setLayoutManager(layoutManager);
        effectRecycler.setHasFixedSize(true);

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays up until the save thread dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Generating your " + MainActivity.this.getResources().getString(R.string.app_name) + "...");



        interstitialAd = new InterstitialAd(MainActivity.this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id_inter));

        currentTab = 1;

        initViews();

    }


    /**
     * Looks up the views, loads the banner ad and registers this activity as the click listener.
     * It also hides the panels that only make sense once an image is present, stretches the main
     * frame to the screen height and locks the edit buttons.
     */
    private void initViews() {

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        galleryButton = findViewById(R.id.btnGalary);
        galleryButton.setOnClickListener(this);

        cameraButton = findViewById(R.id.btnCamera);
        cameraButton.setOnClickListener(this);

        photoView = findViewById(R.id.iv_img);

        bottomPanel = findViewById(R.id.bottom);
        bottomPanel.setVisibility(View.GONE);
        bottomMenu = findViewById(R.id.bottom1);
        bottomBar = findViewById(R.id.bottom2);


        celebrityButton = findViewById(R.id.iv_girl);
        celebrityButton.setOnClickListener(this);

        effectButton = findViewById(R.id.iv_effect);
        effectButton.setOnClickListener(this);


        stickerButton = findViewById(R.id.iv_sticker);
        stickerButton.setOnClickListener(this);

        cancelEmojiButton = findViewById(R.id.btncancelemoji);
        cancelEmojiButton.setOnClickListener(this);

        cancelEmojiLayout = findViewById(R.id.rl_cancel_emoji);
        cancelEmojiLayout.setOnClickListener(this);


        framesButton = findViewById(R.id.iv_frames);
        framesButton.setOnClickListener(this);

        mainLayout = findViewById(R.id.ll_main);

        backgroundView = findViewById(R.id.iv_ll_main);

        overlayList = findViewById(R.id.grid_Effect);
        overlayList.setVisibility(View.GONE);

        stickerEditLayout = findViewById(R.id.img_sticker_edit);
        // The sticker container starts empty, so stickerViews and the layout begin in step.
        stickerEditLayout.removeAllViews();


        overlaySeekBar = findViewById(R.id.seekOverlay);

        effectsLayout = findViewById(R.id.effects_hor);
        effectsLayout.setVisibility(View.GONE);


        overlayView = findViewById(R.id.overlay);

        mainFrame = findViewById(R.id.main2_frm);

        RelativeLayout.LayoutParams mainFrameParams = (RelativeLayout.LayoutParams)mainFrame.getLayoutParams();
        // The frame is given the full screen height. Its drawing cache is later captured at this
        // size before being trimmed.
        mainFrameParams.height = ShareUtils.getScreenHeight();

        textButton = findViewById(R.id.iv_text);
        textButton.setOnClickListener(this);

        mainFrame.setLayoutParams(mainFrameParams);

        // Any touch on the frame takes the current sticker out of edit mode. Returning false
        // leaves the event unconsumed.
        mainFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                deselectSticker();

                return false;
            }
        });

        // This must run after the setOnClickListener calls above, because registering a click
        // listener makes a view clickable again. enableEditControls turns the buttons back on.
        if (hasImage == false) {
            celebrityButton.setClickable(false);
            framesButton.setClickable(false);
            effectButton.setClickable(false);
            stickerButton.setClickable(false);
            textButton.setClickable(false);
        }

        saveButton = findViewById(R.id.img_save_selfie);
        saveButton.setOnClickListener(this);

        // With an image loaded, a tap on the menu hides the bottom panel and keeps the menu.
        // Without one, it reveals the bottom panel instead.
        bottomMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (hasImage) {

                    bottomPanel.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);
                }
                else {

                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Shows an interstitial on every second call. The counter is kept in preferences, so it
     * survives restarts. Example: a stored 1 is odd, so 2 is stored and no ad is shown. On the
     * next call 2 is even, so 1 is stored and an ad is requested and shown as soon as it loads.
     */
    private void showInterstitialAd() {

        adCounter = ShareUtils.getIntPref(MainActivity.this, "AD_PREFERENCE", 1);
        ShareUtils.getIntPref(MainActivity.this, "AD_PREFERENCE", adCounter);
        if (adCounter % 2 == 0) {
            ShareUtils.setIntPref(MainActivity.this, "AD_PREFERENCE", 1);
            interstitialAd.loadAd(new AdRequest.Builder().build());
            // The listener is attached after loadAd is called. A load that finished before this
            // line would not trigger show.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    interstitialAd.show();
                    super.onAdLoaded();
                }

            });
        } else {
            ShareUtils.setIntPref(MainActivity.this, "AD_PREFERENCE", (adCounter + 1));
        }

    }

    /**
     * Dispatches every registered button. The effect, sticker and celebrity buttons share one
     * pattern: they hide the overlay list, swap the menu for the bar, refill effectList from an
     * asset folder and attach a fresh EffectAdapter plus its click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCamera:
                launchCamera();
                break;
            case R.id.btnGalary:
                openGallery();
                break;
            case R.id.btncancelemoji:
            case R.id.rl_cancel_emoji:
                // The cancel button counts toward the interstitial and then returns from any tool
                // bar to the main menu.
                showInterstitialAd();

                bottomMenu.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
                cancelEmojiButton.setVisibility(View.INVISIBLE);
                effectsLayout.setVisibility(View.GONE);
                break;

            case R.id.img_save_selfie:
                // The tap is ignored until an image has been cropped and shown.
                if (hasImage) {
                    progressDialog.show();
                    deselectSticker();
                    // Stickers leave edit mode on the UI thread, which then captures and trims the
                    // frame; PNG writing and the next activity start run on this worker thread.
                    Thread t = new Thread() {
                        public void run() {
                            saveSelfieToCache();
                            progressDialog.dismiss();
                        }
                    };
                    t.start();
                }

                break;
            case R.id.iv_effect:


                overlayList.setVisibility(View.GONE);

                bottomMenu.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                cancelEmojiButton.setVisibility(View.VISIBLE);
                effectRecycler.setVisibility(View.VISIBLE);

                try {
                    effectList = loadStickerEffectList();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                effectAdapter = new EffectAdapter(MainActivity.this, effectList);
                effectRecycler.setAdapter(effectAdapter);
                setupEffectListener();
                break;

            case R.id.iv_frames:

                // The overlay adapter and its 19 items are rebuilt on every tap of this button.
                showOverlays();

                bottomMenu.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                cancelEmojiButton.setVisibility(View.VISIBLE);
                effectRecycler.setVisibility(View.GONE);
                overlayList.setVisibility(View.VISIBLE);
                effectsLayout.setVisibility(View.VISIBLE);
                overlaySeekBar.setVisibility(View.VISIBLE);
                deselectSticker();

                break;

            case R.id.iv_girl:

                deselectSticker();

                overlayList.setVisibility(View.GONE);

                bottomMenu.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                cancelEmojiButton.setVisibility(View.VISIBLE);
                effectRecycler.setVisibility(View.VISIBLE);

                try {
                    effectList = loadCelebrityList();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                effectAdapter = new EffectAdapter(MainActivity.this, effectList);
                effectRecycler.setAdapter(effectAdapter);
                setupEffectListener();
                break;

            case R.id.iv_sticker:


                overlayList.setVisibility(View.GONE);

                bottomMenu.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                cancelEmojiButton.setVisibility(View.VISIBLE);
                effectRecycler.setVisibility(View.VISIBLE);

                try {
                    effectList = loadImageEffectList();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                effectAdapter = new EffectAdapter(MainActivity.this, effectList);
                effectRecycler.setAdapter(effectAdapter);
                setupEffectListener();

                break;

            case R.id.iv_text:
                effectsLayout.setVisibility(View.GONE);
                overlaySeekBar.setVisibility(View.GONE);
                overlayList.setVisibility(View.GONE);

                deselectSticker();

                Intent input = new Intent(MainActivity.this, TextActivity.class);
                // TextActivity is expected to return a "text_path" extra under request code 444,
                // which onActivityResult turns into a sticker.
                startActivityForResult(input, 444);
                break;

            default:
                break;



        }
    }

    /**
     * Fills the overlay list. A tap shows that item's image over the photo, scaled by MATRIX, and
     * resets the opacity bar.
     */
    private void showOverlays() {
        loadOverlayItems();

        overlayAdapter = new OverlayAdapter(MainActivity.this, overlayItems);
        overlayList.setAdapter(overlayAdapter);

        overlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                overlaySelected = true;
                // position indexes overlayItems directly, so the list order below must match what
                // the adapter displays.
                overlayView.setImageDrawable(getResources().getDrawable(overlayItems.get(position).getImageResId()));
                overlayView.setScaleType(ImageView.ScaleType.MATRIX);
                setupAlphaSeekBar();

                overlaySelected = true;
                if (overlaySelected) {
                    overlayList.setVisibility(View.VISIBLE);
                } else {
                    overlayList.setVisibility(View.VISIBLE);
                }

            }
        });

    }

    /**
     * Resets the opacity bar to 127 of 255, about half opaque, on every overlay selection, and
     * replaces its listener. Example: dragging the bar to 255 makes the overlay fully opaque, and
     * dragging it to 0 hides it.
     */
    private void setupAlphaSeekBar() {
        overlaySeekBar.setMax(255);
        overlaySeekBar.setKeyProgressIncrement(1);
        overlaySeekBar.setProgress(127);
        overlayAlpha = overlaySeekBar.getProgress();
        overlayView.setAlpha(overlayAlpha);

        overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override

            public void onStartTrackingTouch(SeekBar seekBar) {


            }


            @Override

            public void onStopTrackingTouch(SeekBar seekBar) {


            }


            @Override

            public void onProgressChanged(SeekBar seekBar, int progress,

                                          boolean fromUser) {

                overlayAlpha = overlaySeekBar.getProgress();
                overlayView.setAlpha(overlayAlpha);

            }

        });


    }

    /**
     * Recreates the list in a fixed order: e0 first, then h1 to h18. Overlay taps look items up by
     * position in this list.
     */
    private void loadOverlayItems() {
        overlayItems = new ArrayList<>();

        overlayItems.add(new OverlayItem(R.drawable.e0_thumb, R.drawable.e0));
        overlayItems.add(new OverlayItem(R.drawable.h_1, R.drawable.h1));
        overlayItems.add(new OverlayItem(R.drawable.h_2, R.drawable.h2));
        overlayItems.add(new OverlayItem(R.drawable.h_3, R.drawable.h3));
        overlayItems.add(new OverlayItem(R.drawable.h_4, R.drawable.h4));
        overlayItems.add(new OverlayItem(R.drawable.h_5, R.drawable.h5));
        overlayItems.add(new OverlayItem(R.drawable.h_6, R.drawable.h6));
        overlayItems.add(new OverlayItem(R.drawable.h_7, R.drawable.h7));
        overlayItems.add(new OverlayItem(R.drawable.h_8, R.drawable.h8));
        overlayItems.add(new OverlayItem(R.drawable.h_9, R.drawable.h9));
        overlayItems.add(new OverlayItem(R.drawable.h_10, R.drawable.h10));
        overlayItems.add(new OverlayItem(R.drawable.h_11, R.drawable.h11));
        overlayItems.add(new OverlayItem(R.drawable.h_12, R.drawable.h12));
        overlayItems.add(new OverlayItem(R.drawable.h_13, R.drawable.h13));
        overlayItems.add(new OverlayItem(R.drawable.h_14, R.drawable.h14));
        overlayItems.add(new OverlayItem(R.drawable.h_15, R.drawable.h15));
        overlayItems.add(new OverlayItem(R.drawable.h_16, R.drawable.h16));
        overlayItems.add(new OverlayItem(R.drawable.h_17, R.drawable.h17));
        overlayItems.add(new OverlayItem(R.drawable.h_18, R.drawable.h18));


    }

    /**
     * Must be called after each new EffectAdapter is created, since the listener belongs to that
     * adapter instance. Negative positions are ignored.
     */
    private void setupEffectListener() {
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position > -1) {
                    effectAdapter.setSelectedPosition(position);
                    applySelectedEffects();

                }
            }
        });
    }
    /**
     * Collects every item whose selected flag is set, across all three asset lists, and clears
     * every flag on the way. Each flagged asset is then decoded into a new sticker, so a later
     * pass adds only items flagged after this one.
     */
    private void applySelectedEffects() {

        selectedItems.clear();

        for (int i = 0; i < celebrityItems.size(); i++) {
            if (celebrityItems.get(i).selected) {
                selectedItems.add(celebrityItems.get(i));
            }
            celebrityItems.get(i).selected = false;
        }

        for (int i = 0; i < stickerItems.size(); i++) {
            if (stickerItems.get(i).selected) {
                selectedItems.add(stickerItems.get(i));
            }
            stickerItems.get(i).selected = false;
        }

        for (int i = 0; i < imageEffectItems.size(); i++) {
            if (imageEffectItems.get(i).selected) {
                selectedItems.add(imageEffectItems.get(i));
            }
            imageEffectItems.get(i).selected = false;
        }

        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                String filePath = selectedItems.get(i).path;
                if (filePath != null && filePath.length() != -1) {

                    loadAssetBitmap(filePath);
                }
            }

        }

    }

    /**
     * Starts one background decode per asset path. The sticker is added when that decode finishes.
     */
    private void loadAssetBitmap(String filePath) {

        BitmapAssetLoader bitmapAssetLoader = new BitmapAssetLoader();
        bitmapAssetLoader.execute(new String[]{filePath});
    }

    /**
     * Raw AsyncTask: decoding runs in doInBackground, and the UI thread then adds the result as a
     * sticker.
     */
    class BitmapAssetLoader extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast holds because loadAssetBitmap passes a String[] as the whole varargs array.
            return decodeAsset((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            deliverBitmap((Bitmap) o);

        }

        /**
         * Reads the asset fully into memory in 1 KB chunks, then decodes the bytes. It returns
         * null when the asset can't be opened or read, or when the bytes are not an image.
         */
        protected Bitmap decodeAsset(String... params) {

            Bitmap resultImageBitmap = null;

            try {


                InputStream is = getAssets().open(params[0]);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];
                int len;
                if (is != null) {
                    while ((len = is.read(buf)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    is.close();
                }

                resultImageBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,
                        baos.toByteArray().length);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return resultImageBitmap;
        }

        /**
         * A null bitmap is passed through as well, and addStickerFromBitmap ignores it.
         */
        protected void deliverBitmap(Bitmap bitmap) {
            addStickerFromBitmap(bitmap);
            super.onPostExecute(bitmap);
        }

    }

    /**
     * Lists the asset folder and refills the matching field with one item per file, each path
     * prefixed with the folder name. The field list itself is returned, not a copy, so the adapter
     * and applySelectedEffects work on the same items. The same holds for the two loaders below.
     */
    private List<EffectItem> loadImageEffectList() throws IOException {

        String[] linkFileList = getAssets().list("Image_effects");
        imageEffectItems.clear();

        for (String linkFile : linkFileList) {
            EffectItem item = new EffectItem();
            item.path = "Image_effects/" + linkFile;
            imageEffectItems.add(item);
        }

        return imageEffectItems;
    }

    private List<EffectItem> loadStickerEffectList() throws IOException {

        String[] linkFileList = getAssets().list("sticker_effects");
        stickerItems.clear();

        for (String linkFile : linkFileList) {
            EffectItem item = new EffectItem();
            item.path = "sticker_effects/" + linkFile;
            stickerItems.add(item);
        }

        return stickerItems;
    }

    private List<EffectItem> loadCelebrityList() throws IOException {

        String[] linkFileList = getAssets().list("celebrity");
        celebrityItems.clear();

        for (String linkFile : linkFileList) {
            EffectItem item = new EffectItem();
            item.path = "celebrity/" + linkFile;
            celebrityItems.add(item);
        }

        return celebrityItems;
    }


    /* CAMERA */

    private void launchCamera() {

        // Starts the camera with request code 105, telling it to write the full photo to a new
        // file in the public Pictures folder.
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = createImageFile();
        // createImageFile returns null when the Pictures folder can't be made, e.g. without the
        // storage permission; the camera then has nowhere to write.
        if (imageFile == null) {
            Toast.makeText(MainActivity.this, "Can not create image file.", Toast.LENGTH_SHORT).show();
            return;
        }
        // getUriForFile needs an authority and file path that match a FileProvider declared for
        // the app. Otherwise it throws.
        cameraUri = FileProvider.getUriForFile(
                this,
                "sparkle.celebrityapps.selfiewithdonaldtrump.provider",
                imageFile);

        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 105);
    }

    /**
     * Builds Pictures/<app name>/IMG_<yyyyMMdd_HHmmss>.jpg, creating the folder if needed. Two
     * calls in the same second give the same path.
     */
    private File createImageFile() {
        // Create an image file name
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        File mediaFile = null;
        if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String path = mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg";
            mediaFile = new File(path);
        }
        return mediaFile;
    }

    /**
     * Opens a picker for any openable image, using request code 1.
     */
    private void openGallery() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)), 1);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A failed crop shows its error; otherwise only RESULT_OK results are handled, so a
        // cancelled picker, camera or crop does nothing.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        } else if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The picked image's URI goes straight to uCrop.
                case 1:
                    if (data.getData() != null) {
                        startCrop(data.getData());
                    } else {
                        Toast.makeText(MainActivity.this, "Can not retrieve selected image.", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 3:
                    Toast.makeText(MainActivity.this, "preview", Toast.LENGTH_SHORT).show();

                    break;
                case 105:
                    if (cameraUri != null) {
                        startCrop(cameraUri);
                    } else {
                        Toast.makeText(MainActivity.this, "Can not retrieve selected image.", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Codes 100 and 20 close this screen. For 20 this happens only when the result
                // carries a true "ToHome" extra.
                case 100:
                    finish();
                    break;
                case 20:
                    resultExtras = data.getExtras();
                    if (resultExtras.getBoolean("ToHome")) {
                        finish();
                    }
                    break;
                case 444:
                    // The text screen's output is read from the file at text_path. Decode failures
                    // and exceptions are ignored.
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                        String textPath = data.getStringExtra("text_path");
                        if (textPath != null && textPath.length() != 0) {
                            try {
                                Bitmap bmp = BitmapFactory.decodeFile(textPath);
                                if (bmp != null) {
                                    System.out.println("text_path....................." + bmp.getHeight());
                                    addStickerFromBitmap(bmp);
                                }

                            } catch (Exception e) {

                            }
                        }
                    }
                    break;


                // A successful crop shows the image and unlocks editing.
                case UCrop.REQUEST_CROP:
                    handleCropResult(data);
                    break;

                default:
                    break;
            }

        }


    }


    /**
     * Wraps the bitmap in a StickerView that fills the sticker layer, centered, then tracks it and
     * puts it in edit mode. A null bitmap adds nothing, and exceptions are swallowed.
     */
    private void addStickerFromBitmap(Bitmap bmp) {
        if (bmp != null) {
            try {
                hasUnsavedEdits = true;
                final StickerView sticker = new StickerView(MainActivity.this);
                sticker.setBitmap(bmp);
                sticker.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDelete() {
                        stickerViews.remove(sticker);
                        stickerEditLayout.removeView(sticker);
                    }

                    @Override
                    public void onSelected(StickerView stickerView) {
                        selectedSticker.setInEdit(false);
                        selectedSticker = stickerView;
                        hasUnsavedEdits = true;
                        selectedSticker.setInEdit(true);
                    }

                    @Override
                    public void onTouched(StickerView stickerView) {
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                stickerEditLayout.addView(sticker, layoutParams);
                stickerViews.add(sticker);
                selectSticker(sticker);
            } catch (Exception e) {

            }
        }
    }


    /**
     * Switches edit mode from the current sticker, if there is one, to the given sticker.
     */
    private void selectSticker(StickerView sticker) {
        try {
            if (selectedSticker != null) {
                selectedSticker.setInEdit(false);
            }
            selectedSticker = sticker;
            selectedSticker.setInEdit(true);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the placeholder backgrounds and loads the cropped image into photoView through Glide.
     * It then marks an image as present, shows the save button, hides the camera and gallery
     * buttons and enables the edit tools.
     */
    private void showSelectedImage(String path) {

        mainLayout.setBackgroundResource(android.R.color.transparent);
        backgroundView.setImageBitmap(null);
        backgroundView.setBackgroundResource(android.R.color.transparent);

        Glide.with(MainActivity.this).load(path).into(photoView);

        hasImage = true;

        if (!hasImage) {
            saveButton.setVisibility(View.INVISIBLE);
        } else if (hasImage) {
            saveButton.setVisibility(View.VISIBLE);
        }


        invalidateOptionsMenu();
        mainFrame.setBackgroundResource(android.R.color.transparent);
        cameraButton.setVisibility(View.GONE);
        galleryButton.setVisibility(View.GONE);


        enableEditControls();


    }

    /**
     * Undoes the lock set in initViews and brings up the main tool menu.
     */
    private void enableEditControls() {
        celebrityButton.setClickable(true);
        framesButton.setClickable(true);
        effectButton.setClickable(true);
        stickerButton.setClickable(true);
        textButton.setClickable(true);

        bottomPanel.setVisibility(View.GONE);
        bottomMenu.setVisibility(View.VISIBLE);

    }


    /**
     * Sends the image to uCrop with a 1:1 aspect ratio. The output file is in the app cache, named
     * with a fourteen-digit yyyyMMddHHmmss stamp followed by SampleCropImage.jpg, so crops made in
     * different seconds never overwrite each other.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = "SampleCropImage.jpg";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String date = sdf.format(new Date());
        destinationFileName = String.format(date + destinationFileName);

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));

        uCrop.withAspectRatio(1.0f, 1.0f);

        UCrop.Options options = new UCrop.Options();
        options.a(false);
        uCrop.withOptions(options);

        uCrop.start(this);
    }


    /**
     * uCrop returns the output URI. Its string form is handed to Glide by showSelectedImage.
     */
    private void handleCropResult(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            showSelectedImage(String.valueOf(resultUri));
            bottomPanel.setVisibility(View.GONE);
        } else {
            Toast.makeText(MainActivity.this, "Can not retrieved image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows uCrop's error message, or a generic message if no error was attached.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(MainActivity.this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(MainActivity.this, "Something went wrong!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the save thread. It blocks on the FutureTask until the UI thread has captured the
     * frame. It then writes the image as PNG, for which the quality value has no effect, and opens
     * SaveSelfieActivity.
     */
    private void saveSelfieToCache() {

        Log.v("TAG", "saveImageInCache is called");
        // The trimmed image is kept in the static field as well as written to cache/pic. That file
        // has a fixed name, so each save overwrites the previous one.
        // The drawing cache belongs to the UI thread, so the frame is captured and trimmed there.
        FutureTask<Bitmap> capture = new FutureTask<>(new Callable<Bitmap>() {
            public Bitmap call() {
                return cropToContent();
            }
        });
        runOnUiThread(capture);
        try {
            MainActivity.finalBitmap = capture.get();
        } catch (InterruptedException | ExecutionException e) {
            // An interrupt, or an exception thrown during capture, is rethrown unchecked on this
            // worker thread.
            throw new RuntimeException(e);
        }

        Log.e("finalEditedBitmapImage", MainActivity.finalBitmap.toString());

        File cachePath = new File(getBaseContext().getCacheDir(), "pic");
        FileOutputStream stream = null;
        try {
            // Write failures are only logged, and the next screen is started anyway.
            stream = new FileOutputStream(cachePath);
            MainActivity.finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Intent in = new Intent(MainActivity.this, SaveSelfieActivity.class);
        startActivity(in);
    }

    /**
     * Captures what is shown in the main frame and trims its transparent borders
     *
     * @return the trimmed bitmap
     */
    private Bitmap cropToContent() {
        // The drawing cache is copied before it is disabled, because disabling it releases the
        // cached bitmap.
        mainFrame.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(mainFrame.getDrawingCache());

        // Bitmap.setConfig only exists from KitKat on, so older devices keep the copy's original
        // config.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            bitmap.setConfig(Bitmap.Config.ARGB_8888);
        }

        mainFrame.setDrawingCacheEnabled(false);


        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // left and top hold the smallest opaque x and y. right and bottom hold distances from the
        // far edge, i.e. the width minus one minus the largest opaque x. Example: width 100 with
        // opaque columns 10 to 89 gives left 10, right 10, width 80.
        int top = bitmapHeight, left = bitmapWidth, right = bitmapWidth, bottom = bitmapHeight; // initial values
        // Scans every pixel, so the cost grows with width times height. The scan runs on the UI
        // thread because it is called from the FutureTask.
        for (int x = 0; x < bitmapWidth; x++) {
            for (int y = 0; y < bitmapHeight; y++) {
                if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (x < left) left = x;
                    if (bitmapWidth - x - 1 < right) right = bitmapWidth - x - 1;
                    if (y < top) top = y;
                    if (bitmapHeight - y - 1 < bottom) bottom = bitmapHeight - y - 1;
                }
            }
        }

        Log.d("Trimed bitmap", "left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom);
        // If every pixel is transparent, left and right both stay at the full width, so the width
        // comes out negative and createBitmap throws. That error reaches the save thread as an
        // ExecutionException.
        int width = bitmapWidth - left - right;
        int height = bitmapHeight - top - bottom;
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }


    /**
     * Clears edit mode without forgetting the sticker. It is safe to call before any sticker
     * exists.
     */
    private void deselectSticker() {
        if (selectedSticker != null) {
            selectedSticker.setInEdit(false);
        }
    }


}
