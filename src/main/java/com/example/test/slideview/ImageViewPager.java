/*
 * Shows a swipeable set of sticker images and lets the user pinch-zoom, share or save the current
 * one. Images come either from numbered drawable resources ("offlinestickers") or from numbered
 * URLs built from intent extras ("online"). The pager's scroll listener keeps pageNumber current,
 * and share and save read it to choose the image. Online images are fetched by a DownloadTask into
 * gifFile or jpgFile before a subclass callback shares or scans them. An interstitial ad loaded in
 * onCreate is offered on close, download and back, so onCreate must run before any of those
 * handlers.
 */
package com.example.test.slideview;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import com.technopi.facebookstickers.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class ImageViewPager extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    //    Facebook Ads
    private InterstitialAd interstitialAd;
    /**
     * Created in onCreate, added to banner_container and loaded there.
     */
    private AdView bannerAd;


    // Animation
    Animation zoomInAnimation;
    /**
     * Each click handler clears all three animations before starting the zoom on its own button,
     * so only the tapped button animates.
     */
    Button shareButton, closeButton, downloadButton;
    /**
     * selectedPage starts as the "id" extra and is the pager's first page. pageNumber is the
     * 1-based index of the current page and is assigned only by the pager's scroll listener, so it
     * is 0 until that listener first fires.
     */
    int selectedPage, imageCount, pageNumber;
    ProgressBar progressBar;
    /**
     * extension comes from the "ext" extra and picks between the gif and jpg file and the URL
     * suffix. stickerName is the prefix of the numbered drawable names.
     */
    String extension, stickerName;
    /**
     * Both names take the clock at construction and sit in the public Downloads folder;
     * DownloadTask writes to whichever matches extension. saveImageToGallery repoints them into
     * the app folder, so a later share writes and sends that path instead.
     */
    File gifFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "img" + System.currentTimeMillis() + ".gif");
    File jpgFile = new File((Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)), "img" + System.currentTimeMillis() + ".jpg");
    /**
     * The latest download. A task runs only once, so share and save each start a new one and go on
     * in its onDownloaded, once the file is written.
     */
    DownloadTask downloadTask = new DownloadTask();

    private ScaleGestureDetector scaleDetector;
    /**
     * Cumulative across gestures; it starts at 1, meaning no zoom.
     */
    private float scaleFactor = 1.f;
    private ViewPager viewPager;


    //    For permission access
    private final int permissionRequestCode = 23;

    /**
     * Share and download both check this before doing any file work.
     */
    private boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back in onRequestPermissionsResult under permissionRequestCode; the tapped
     * action is not resumed, so the user must tap again.
     */
    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
    }


    /**
     * finish runs in both branches, so the activity closes whether or not an ad had finished
     * loading.
     */
    public void ButtonOnClose(View view) {
        clearButtonAnimations();
        closeButton.startAnimation(zoomInAnimation);
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            finish();
        } else {
            finish();
        }
    }

    /**
     * Without the permission this only asks for it; saving happens on a later tap.
     */
    public void ButtonOnDownload(View view) {
        clearButtonAnimations();
        downloadButton.startAnimation(zoomInAnimation);

        if (hasStoragePermission()) {
            if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
                saveImageToGallery();
            } else {
                saveImageToGallery();
            }

        } else {
            requestStoragePermission();

        }



    }

    public void ButtonOnShare(View view) {
        clearButtonAnimations();
        shareButton.startAnimation(zoomInAnimation);
        if (hasStoragePermission()) {

            // The "page" extra picks the source: drawables are shared through MediaStore, while
            // anything else downloads the current image first.
            if (getIntent().getExtras().getString("page").equals("offlinestickers")) {

                shareOfflineSticker();

            } else {

                // Downloads off the main thread; the file's content URI goes to the chooser once it
                // is written.
                downloadTask = new DownloadTask() {
                    @Override
                    void onDownloaded() {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/*");
                        // Both URIs are built, but only the one matching extension goes into the
                        // share intent.
                        Uri gifUri = FileProvider.getUriForFile(ImageViewPager.this, "com.technopi.facebookstickers.provider", gifFile);
                        Uri jpgUri = FileProvider.getUriForFile(ImageViewPager.this, "com.technopi.facebookstickers.provider", jpgFile);
                        if (extension.equals("gif")) {
                            share.putExtra(Intent.EXTRA_STREAM, gifUri);
                        } else {
                            share.putExtra(Intent.EXTRA_STREAM, jpgUri);
                        }
                        startActivity(Intent.createChooser(share, "Share via"));
                    }
                };
                // Returns at once; the chooser opens from onDownloaded only after the file is
                // fully written.
                downloadTask.execute();
            }

        } else {
            requestStoragePermission();
        }
    }



    public void clearButtonAnimations() {
        shareButton.clearAnimation();
        closeButton.clearAnimation();
        downloadButton.clearAnimation();
    }

    /**
     * Writes the current image into an app-named folder and asks the media scanner to index it.
     * Drawables are written here and now, while online images go through a DownloadTask.
     */
    public void saveImageToGallery() {

        File mediaStorageDir = getAppDirectory(getApplicationContext());
        // The folder is named after the app_name string, inside the directory from
        // getAppDirectory; mkdir creates only this last level.
        File appNameDir = new File(mediaStorageDir.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        if (!appNameDir.exists()) {

            appNameDir.mkdir();

        }


        if (getIntent().getExtras().getString("page").equals("offlinestickers")) {

            // Drawables are numbered from 0 and pageNumber from 1. For example, page 3 gives
            // counter 2 and the name stickerName + "2".
            int counter = pageNumber - 1;
            String path = stickerName + counter;
            int stickerID = getResources().getIdentifier(path, "drawable", getPackageName());
            Bitmap bm = BitmapFactory.decodeResource(getResources(), stickerID);

            try {
                String filename = String.format("%d.jpg", System.currentTimeMillis());
                File outputFile = new File(appNameDir, filename);
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                // Always written as JPEG at quality 100, whatever the drawable's own format.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
                // The scan broadcast makes the gallery index the new file.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(outputFile));
                sendBroadcast(intent);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Could not save the image", Toast.LENGTH_LONG).show();
                // Any exception while decoding or writing ends here, before the success toast.
                return;
            }

        } else {
            String filename = String.format("%d." + extension, System.currentTimeMillis());
            // For example, extension "gif" points gifFile to appNameDir/img<millis>.gif. The task
            // writes to this field, so this repointing is what puts the download in the app
            // folder.
            if (extension.equals("gif")) {
                gifFile = new File(appNameDir, "img" + System.currentTimeMillis() + "." + extension);
            } else {
                jpgFile = new File(appNameDir, "img" + System.currentTimeMillis() + "." + extension);
            }

            // Downloads off the main thread; the file is scanned and the toast shown once it is
            // written.
            downloadTask = new DownloadTask() {
                @Override
                void onDownloaded() {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    if (extension.equals("gif")) {
                        intent.setData(Uri.fromFile(gifFile));
                    } else {
                        intent.setData(Uri.fromFile(jpgFile));
                    }
                    sendBroadcast(intent);
                    Toast.makeText(ImageViewPager.this, "Downloaded to gallery", Toast.LENGTH_LONG).show();
                }
            };
            downloadTask.execute();
            // Returns so the success toast further down only follows the drawable path; the online
            // path shows its own toast from onDownloaded.
            return;
        }

        // Shown once the offline sticker is written; an online image is told when its download
        // ends.
        Toast.makeText(this, "Downloaded to gallery", Toast.LENGTH_LONG).show();

    }


    /**
     * Builds the interstitial from the placement ID string resource and starts loading it. Every
     * listener callback is empty, so the handlers learn readiness only by calling isAdLoaded.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitial));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        interstitialAd.setAdListener(interstitialAdListener);
        // Loading finishes later; until then isAdLoaded is false and the handlers just finish or
        // save.
        interstitialAd.loadAd();
    }

    /**
     * Shares the current drawable sticker by inserting it into the shared media store and sending
     * the content URI it gets back. Uses the same pageNumber - 1 mapping as saveImageToGallery.
     */
    public void shareOfflineSticker() {

        int counter = pageNumber - 1;
        String path = stickerName + counter;
        int stickerID = getResources().getIdentifier(path, "drawable", getPackageName());
        Bitmap bm = BitmapFactory.decodeResource(getResources(), stickerID);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage returns the new entry's content URI as a string, or null when the insert
        // fails.
        String insertedUri = MediaStore.Images.Media.insertImage(getContentResolver(), bm, "Title", null);
        if (insertedUri == null) {
            Toast.makeText(this, "Could not save the image", Toast.LENGTH_LONG).show();
            return;
        }
        Uri imageUri = Uri.parse(insertedUri);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        startActivity(Intent.createChooser(share, "Share via"));
    }

    /**
     * Behaves like the close button: finish follows in both branches.
     */
    @Override
    public void onBackPressed() {
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            finish();
        } else {
            finish();
        }

    }

    /**
     * Reads the intent extras, builds one ImageView per image, and wires the pager, ads, scroll
     * listener and pinch zoom.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout inflates with this theme.
        setTheme(R.style.AppThemecompat);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.view_pager);
        zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        shareButton = findViewById(R.id.btnShare);
        closeButton = findViewById(R.id.btnClose);
        downloadButton = findViewById(R.id.btndownload);
        progressBar = findViewById(R.id.progress);

        // Ads
        AudienceNetworkAds.initialize(this);
        // Must run here, because the close, download and back handlers call interstitialAd without
        // a null check.
        loadInterstitialAd();

        // Banner Ad
        bannerAd = new AdView(this, getResources().getString(R.string.facebook_bannerid), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(bannerAd);
        // Request an ad

        bannerAd.loadAd();

        Intent intent = getIntent();
        // Extras read: "id", "count", "page", "ext", "stickername" and, for online pages,
        // "picture".
        selectedPage = intent.getExtras().getInt("id");
        imageCount = intent.getExtras().getInt("count");
        String page = getIntent().getExtras().getString("page");
        extension = getIntent().getExtras().getString("ext");
        stickerName = getIntent().getExtras().getString("stickername");
        ViewPager pager = findViewById(R.id.pager);
        final List<ImageView> imgList = new ArrayList<>();

        // Drawable names are numbered 0 to count - 1, while online URLs are numbered 1 to count.
        if (page.equals("offlinestickers")) {

            for (int i = 0; i < imageCount; i++) {
                try {
                    ImageView imageView = new ImageView(this);
                    String image = stickerName + i;
                    int stickerId = getResources().getIdentifier(image, "drawable", getPackageName());
                    RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(this).load(stickerId);
                    // Both callbacks hide the progress bar and return false, so Glide still
                    // applies its own result to the view.
                    drawableRequestBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    });
                    drawableRequestBuilder.into(imageView);
                    imageView.setImageResource(stickerId);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgList.add(imageView);
                } catch (Exception e) {
                    // A failure shows the exception text and skips that page; the loop goes on
                    // with the next index.
                    Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                }

            }
        } else {
            if (page.equals("online")) {
                for (int i = 1; i <= imageCount; i++) {
                    ImageView imageView = new ImageView(this);
                    // For example, picture "p", i 2 and ext "gif" give "p2.gif".
                    String image = intent.getExtras().getString("picture") + i + "." + extension;
                    // Shown before each request and hidden by whichever load callback arrives
                    // first.
                    progressBar.setVisibility(View.VISIBLE);

                    RequestBuilder<Drawable> drawableRequestBuilder = Glide.with(this).load(image);
                    drawableRequestBuilder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }


                    });
                    drawableRequestBuilder.into(imageView);
                    imageView.setImageURI(Uri.fromFile(gifFile));
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imgList.add(imageView);

                }


            }

        }
        // The adapter must be set before setCurrentItem, or there are no pages to move to.
        pager.setAdapter(new ImagePagerAdapter(imgList));
        pager.setCurrentItem(selectedPage);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position 0 gives pageNumber 1, matching the online numbering; drawable lookups
                // subtract 1 again.
                pageNumber = position + 1;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Forwards each touch to onTouchEvent, which feeds the scale detector. Returning false
        // lets the pager still handle swipes.
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onTouchEvent(event);
                return false;
            }
        });

        // Created after the listener is attached; the listener only reaches it when a touch
        // arrives.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);

        return true;
    }

    /**
     * Handles rate, share-the-app and the action-bar home button; any other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_rate: {
                final String appPackageName = "com.example.facebookstickers";
                // Opens a market: URI for a hard-coded package id, through a chooser.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(Intent.createChooser(i, "Select"));
                return true;
            }

            case R.id.action_name:
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                // The text is a fixed recommendation followed by a store link.
                String shareText = "\nLet me recommend you this application\n\n";
                shareText = shareText + "https://play.google.com/store/apps/details?id=com.example.facebookstickers&hl=en";
                i.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(i, "choose one"));

                return true;


            case android.R.id.home:
                // Unlike back and close, the home button finishes without offering the
                // interstitial.
                finish();
                return true;


            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * These activity-level callbacks write selectedPage; the pager's own listener set up in
     * onCreate is a separate object that writes pageNumber.
     */
    @Override
    public void onPageScrollStateChanged(int position) {

        selectedPage = position + 1;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

        selectedPage = position + 1;
    }

    @Override
    public void onPageSelected(int position) {

        selectedPage = position;
    }

    //    Request Permission
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        // Only permissionRequestCode is handled. Other codes are ignored.
        switch (requestCode) {
            // The inner if repeats the case test, so only this code is handled.
            case permissionRequestCode: {
                if (requestCode == permissionRequestCode) {


                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // The earlier tap is not replayed, hence the prompt to tap again.
                        Toast.makeText(ImageViewPager.this,
                                "Permission granted!! Click on Download or Share", Toast.LENGTH_LONG).show();

                    } else {
                        // finishAffinity closes this activity and the ones below it that share its
                        // task affinity.
                        ActivityCompat.finishAffinity(this);

                        Toast.makeText(ImageViewPager.this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
                    }

                    return;
                }
            }
        }
    }


    //    Scale Image
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {


        /**
         * Multiplies in the gesture's step factor, clamps it, and applies it to the whole pager.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Looked up on each scale event, so neighbouring pages are scaled along with the
            // current one.
            viewPager = findViewById(R.id.pager);
            // For example, 1.0 times a step of 1.5 gives 1.5, and 8.0 times 2.0 gives 16.0, which
            // the clamp brings down to 10.0.
            scaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 10.0f));

            viewPager.setScaleX(scaleFactor);
            viewPager.setScaleY(scaleFactor);
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Let the ScaleGestureDetector inspect all events.
        scaleDetector.onTouchEvent(event);
        // Always reports the event as handled.
        return true;
    }


    /**
     * Downloads the image for the current pageNumber into gifFile or jpgFile. It then calls
     * onDownloaded on the main thread only if every step succeeded. Each instance runs once, so
     * callers make a new subclass per action.
     */
    public class DownloadTask extends AsyncTask<String, String, Void> {

        // Set once the whole file is written.
        boolean downloaded;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(String... params) {

            // pageNumber is read when the task runs, so the file is the page last scrolled to. For
            // example, pageNumber 3 and ext "jpg" give picture + "3.jpg".
            String currentImage = getIntent().getExtras().getString("picture") + pageNumber + "." + extension;
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            // Lifts StrictMode for the worker thread that runs this.
            StrictMode.setThreadPolicy(policy);
            try {


                URL url = new URL(currentImage);
                URLConnection connection = url.openConnection();
                connection.connect();

                // download the file
                BufferedInputStream input = new BufferedInputStream(url.openStream());
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int value;
                while ((value = input.read()) != -1) {
                    buffer.write(value);
                }

                // Output stream
                FileOutputStream output;
                // The field picked here is the one that share and save read back in onDownloaded,
                // so both must use the same extension test.
                if (extension.equals("gif")) {
                    output = new FileOutputStream(gifFile);
                } else {
                    output = new FileOutputStream(jpgFile);
                }


                byte data[] = buffer.toByteArray();
                output.write(data);
                output.close();
                buffer.flush();
                buffer.close();
                input.close();
                // Set only after all writes and closes succeed; either caught exception leaves it
                // false, which leads to the failure toast.
                downloaded = true;

            } catch (MalformedURLException e) {

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the main thread, so onDownloaded can show toasts and start activities.
            if (downloaded) {
                onDownloaded();
            } else {
                Toast.makeText(ImageViewPager.this, "Download failed", Toast.LENGTH_LONG).show();
            }
        }

        // What share or save does with the written file, on the main thread.
        void onDownloaded() {
        }

    }

    /**
     * Returns the app-specific external files folder when external storage is mounted, otherwise
     * the internal files folder.
     */
    public File getAppDirectory(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getExternalFilesDir(null);
        } else {
            return context.getFilesDir();
        }
    }


}
