/*
 * Shows a one-column list of text messages fetched as a JSON array, each paired with a background
 * image URL built from its index. The user can share a row's text, copy it, or share a JPEG
 * snapshot of the row's image-and-text layout. onCreate sets up ads, the progress dialog with its
 * timer, the empty list and adapter, and the row tap handler, then starts the download. The
 * response fills smsList in place and notifies the adapter. Tapping a row binds that row's buttons
 * into shared fields and wires their handlers. Image sharing needs read storage permission,
 * requested when missing.
 */
package com.example.test.slideview.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.example.test.slideview.adapter.SmsAdapter;
import com.example.test.slideview.adapter.StickerAdapter;
import com.example.test.slideview.app.AppController;
import com.example.test.slideview.model.StickerItem;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.technopi.facebookstickers.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mainsmsactivity extends AppCompatActivity {

    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * The same list object is handed to SmsAdapter in onCreate, so it is changed in place with
     * clear and add, never replaced, for the adapter to see new data.
     */
    private ArrayList<StickerItem> smsList;
    private SmsAdapter smsAdapter;
    private String tag = Mainsmsactivity.class.getSimpleName();
    /**
     * Request code matched in onRequestPermissionsResult; the two must agree or the result is
     * ignored.
     */
    private int storagePermissionRequestCode = 23;
    Animation zoomAnimation;
    /**
     * These views and zoomAnimation belong to whichever row was tapped last; each row tap
     * overwrites them.
     */
    Button btnShareSms;
    Button btnCopy;
    TextView descriptionView;
    Button btnShareImage;
    RelativeLayout imageTextLayout;
    private InterstitialAd interstitialAd;
    private AdView adView;
    /**
     * Started in onCreate and cancelled by either feed callback once the request ends.
     */
    private CountDownTimer countDownTimer;

    private  void loadSmsStickers(){

        // The request goes on the queue held by AppController. The feed is read as a JSON array of
        // objects, each carrying a name.
        JsonArrayRequest request = new JsonArrayRequest("http://www.stickerfeed.example/json/sms/stickersforimosms.json", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(tag, response.toString());
                // Stopping the timer first keeps a later tick from reopening the dialog that is
                // dismissed next.
                countDownTimer.cancel();
                progressDialog.dismiss();


                    // Clearing before refilling makes a repeated response replace the list instead
                    // of appending duplicates.
                    smsList.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject object = response.getJSONObject(i);


                            StickerItem item = new StickerItem();
                            item.setName(object.getString("name"));
                            // The image number comes from the array index, not from the entry, so
                            // the entry at index 2 gets sms2.jpg. An entry skipped for a missing
                            // name still uses up its index, so list positions and image numbers
                            // differ from then on.
                            item.setImageUrl("http://www.stickerfeed.example/images/SMSBg/facebooks/sms" + i + ".jpg");
                            smsList.add(item);



                    } catch (JSONException e) {
                        // A bad entry is logged and skipped, and the loop carries on with the
                        // rest.
                        Log.e(tag, "Json parsing error: " + e.getMessage());
                    }
                }

                smsAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, "Error: " + error.getMessage());
                // On failure the list stays empty and nothing retries; only the timer and dialog
                // are stopped.
                countDownTimer.cancel();
                progressDialog.dismiss();


            }
        });


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * True only when read external storage is already granted; checked before each image share.
     */
    private boolean hasStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void requestStoragePermission() {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        // The answer arrives in onRequestPermissionsResult under storagePermissionRequestCode.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequestCode);
    }

    /**
     * Both buttons share one zoomAnimation instance, so clearing them first lets the next button
     * start it fresh.
     */
    public void clearButtonAnimations() {
        btnShareSms.clearAnimation();
        btnCopy.clearAnimation();
    }

    /**
     * Builds a new interstitial and starts loading it at once. The listener acts on no event, so
     * readiness is known only through isAdLoaded in onBackPressed.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.facebook_interstitial));
        // Set listeners for the Interstitial Ad
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
            }


            @Override
            public void onError(Ad ad, AdError adError) {
                // Interstitial ad failed to load
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }


    @Override
    public void onBackPressed() {
        // The ad is shown only when it has finished loading; either way the activity finishes, so
        // back always leaves this screen.
        if(interstitialAd.isAdLoaded()) {
            interstitialAd.show();
            finish();
        }
        else{
            finish();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies when the window and views are
        // created.
        setTheme(R.style.AppThemecompat);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridmain);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ads SDK is initialised before any interstitial or banner is built from it.
        AudienceNetworkAds.initialize(this);
        loadInterstitialAd();
        adView = new AdView(this, getResources().getString(R.string.facebook_bannerid), AdSize.BANNER_HEIGHT_50);
// Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
// Add the ad view to your activity layout
        adContainer.addView(adView);
// Request an ad
        adView.loadAd();

        recyclerView = findViewById(R.id.recycler_view);


        progressDialog = new ProgressDialog(this);
        // The dialog is shown for up to five seconds, from 5000 ms with 1000 ms ticks, or until the
        // feed has arrived or failed, which stops the timer. onFinish dismisses it otherwise.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressDialog.setMessage("Downloading Status...");
                progressDialog.show();
            }


            @Override
            public void onFinish() {
                progressDialog.dismiss();
            }


        };
        countDownTimer.start();

        smsList = new ArrayList<>();

        // One span makes the grid behave as a vertical list.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 1);

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        smsAdapter = new SmsAdapter(getApplicationContext(), smsList);
        recyclerView.setAdapter(smsAdapter);

        // A row tap is what wires that row's buttons, so until a row has been tapped its buttons
        // have no handlers from this activity.
        recyclerView.addOnItemTouchListener(new StickerAdapter.RecyclerItemClickListener(getApplicationContext(), recyclerView, new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                btnShareSms = view.findViewById(R.id.btn_smsshare);
                btnCopy = view.findViewById(R.id.btn_copy);
                btnShareImage = view.findViewById(R.id.btn_imageshare);
                descriptionView = view.findViewById(R.id.description);

                imageTextLayout = view.findViewById(R.id.imgtxt);


                zoomAnimation = AnimationUtils.loadAnimation(
                        Mainsmsactivity.this, R.anim.zoom_in);

                btnShareSms.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View v) {

                        clearButtonAnimations();
                        btnShareSms.startAnimation(zoomAnimation);
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        share.setType("text/plain");

                        share.putExtra(Intent.EXTRA_SUBJECT, "My application name");

                        // Shares whatever text the tapped row's description view currently shows.
                        share.putExtra(Intent.EXTRA_TEXT, descriptionView.getText().toString());
                        startActivity(Intent.createChooser(share, "choose one"));
                    }
                });

                btnCopy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearButtonAnimations();
                        btnCopy.startAnimation(zoomAnimation);
                        copyToClipboard(getApplicationContext(), (descriptionView.getText().toString()));
                        Toast.makeText(getBaseContext(), "Copied!!", Toast.LENGTH_SHORT).show();
                    }
                });

                btnShareImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        clearButtonAnimations();
                        btnShareImage.startAnimation(zoomAnimation);
                        if (hasStoragePermission()) {
                            // Enabling the drawing cache lets getDrawingCache build a bitmap of
                            // the row's image-and-text layout. It is disabled again below once the
                            // share attempt is over, even when writing failed, because the
                            // exception is caught inside.
                            imageTextLayout.setDrawingCacheEnabled(true);
                            Bitmap bitmap = imageTextLayout.getDrawingCache();
                            // Images go to a Pictures folder under the app's own files directory,
                            // external when storage is mounted and internal otherwise, as chosen
                            // by getImageDirectory.
                            File root = getImageDirectory(getApplicationContext());
                            File myDir = new File(root.getAbsolutePath() + "/Pictures");

                            if (!myDir.exists()) {
                                myDir.mkdir();
                            }
                            try {
                                // Naming the file after the current millisecond count gives each
                                // share its own file, so earlier snapshots are not overwritten.
                                String fname = String.format("%d.jpg", System.currentTimeMillis());
                                File file = new File(myDir, fname);
                                FileOutputStream out = new FileOutputStream(file);

                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("image/*");
                                // The file is exposed through a FileProvider content URI under
                                // this authority, which must match the provider declared for the
                                // app so the receiving app can read it.
                                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Mainsmsactivity.this, "com.technopi.facebookstickers.provider", file));
                                startActivity(Intent.createChooser(share, "Share via"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            imageTextLayout.setDrawingCacheEnabled(false);

                        } else {
                            // Without permission nothing is shared now; the user must tap the
                            // button again after granting.
                            requestStoragePermission();
                        }
                    }
                });


            }


            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        // Html.fromHtml is used so the font tag colours the title white.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">SMS</font>"));

        // Called last, once smsList and smsAdapter exist, since the response handler writes to
        // both.
        loadSmsStickers();

    }

    @Override
    protected void onDestroy() {
        // A tick after the screen has gone would show the dialog on a dead window, and a dialog
        // still up would leak it.
        countDownTimer.cancel();
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_name:
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                // Builds the recommend-this-app text sent through the chooser.
                String message = "\n" + "Let me recommend you this application" + "\n\n" + "https://play.google.com/store/apps/details?id=com.technopi.facebookstickers&hl=en";
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "choose one"));
                return true;

            case R.id.action_rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the app's store page through a chooser of apps that handle market links.
                intent.setData(Uri.parse("market://details?id=com.technopi.facebookstickers"));
                startActivity(Intent.createChooser(intent, "Select"));
                return true;
            case android.R.id.home:
                finish();
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == storagePermissionRequestCode) {

            // An empty result array, which a cancelled request gives, counts as a denial.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // The share is not retried automatically; the toast asks the user to tap it again.
                Toast.makeText(this, "Permission granted!! Click on Share Quotes Pic", Toast.LENGTH_LONG).show();

            } else {
                // A denial closes this activity together with the activities below it in the task
                // that share its affinity.
                ActivityCompat.finishAffinity(this);
                Toast.makeText(this, "Oops you just denied the permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    private void copyToClipboard(Context ctx, String str) {

        // Before Honeycomb only the text-only ClipboardManager exists; later versions store a
        // labelled plain-text ClipData as the primary clip.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboardManager = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardManager.setText(str);
        } else {
            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("Copied Text", str);
            clipboardManager.setPrimaryClip(data);

        }

    }

    public File getImageDirectory(Context ctx) {
        String state = Environment.getExternalStorageState();
        // External app storage is used only when it is mounted for read and write. Any other
        // state, such as read-only or removed, falls back to internal storage.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return ctx.getExternalFilesDir(null);
        } else {
            return ctx.getFilesDir();
        }
    }

}
