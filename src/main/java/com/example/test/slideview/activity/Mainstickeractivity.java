/*
 * Shows a three-column grid of images for the category named by the launching intent. One feed
 * entry per type supplies a name prefix, an extension and a count, from which every image name is
 * generated. onCreate sets up ads, picks WallpaperAdapter for wallpapers and ThumbnailAdapter
 * otherwise, wires taps, then loads the feed for one of four known categories. The loaded prefix,
 * extension and count live in fields shared by the response handler and the tap handler. The tap
 * handler forwards them, with the tapped position, to a pager screen.
 */
package com.example.test.slideview.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import com.example.test.slideview.ImageViewPager;
import com.example.test.slideview.ImageViewPagerwall;
import com.example.test.slideview.adapter.StickerAdapter;
import com.example.test.slideview.adapter.ThumbnailAdapter;
import com.example.test.slideview.adapter.WallpaperAdapter;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mainstickeractivity extends AppCompatActivity {
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    /**
     * Given to whichever adapter onCreate creates, so it is refilled in place and that adapter is
     * notified.
     */
    private ArrayList<StickerItem> itemList;
    private ThumbnailAdapter thumbnailAdapter;

    private WallpaperAdapter wallpaperAdapter;
    private String tag = Mainstickeractivity.class.getSimpleName();
    /**
     * fileExtension, imageCount and fileName hold the last matched feed entry. Until a response
     * arrives they stay empty and zero, and taps forward those values.
     */
    String fileExtension = "";
    int imageCount = 0;
    String fileName = "";
    private int selectedPosition;
    private InterstitialAd interstitialAd;
    private AdView adView;

    /**
     * Creates an interstitial and starts loading it. The listener handles no events, so
     * onBackPressed checks isAdLoaded to learn whether it is ready.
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
        // Finishes whether or not the interstitial was ready; it is shown only after loading
        // completes.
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
        // The theme is set before super.onCreate so the window is built with it.
        setTheme(R.style.AppThemecompat);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gridmain);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The ads SDK is initialised before the interstitial and banner use it.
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
        getIntent().getExtras().getString("urllink");

        progressDialog = new ProgressDialog(this);

        itemList = new ArrayList<>();

        // The launching intent must carry extras holding a non-null category, since equals is
        // called on it here and in both callbacks.
        final String category = getIntent().getExtras().getString("category");

        // Three spans lay the images out three to a row.
        GridLayoutManager manager = new GridLayoutManager(getApplicationContext(), 3);

        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The same wallpapers test decides the pager screen in onItemClick and which adapter
        // loadImages notifies, so a new category must be handled alike in all three places.
        if (category.equals("wallpapers")) {
            wallpaperAdapter = new WallpaperAdapter(getApplicationContext(), itemList);
            recyclerView.setAdapter(wallpaperAdapter);
        } else {
            thumbnailAdapter = new ThumbnailAdapter(getApplicationContext(), itemList);
            recyclerView.setAdapter(thumbnailAdapter);
        }

        recyclerView.addOnItemTouchListener(new StickerAdapter.RecyclerItemClickListener(getApplicationContext(), recyclerView, new StickerAdapter.OnStickerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
                Intent myIntent;

                if (category.equals("wallpapers")) {
                    myIntent = new Intent(getApplicationContext(), ImageViewPagerwall.class);
                } else {
                    myIntent = new Intent(getApplicationContext(), ImageViewPager.class);
                }

                // The pager receives the grid's prefix, extension and count together with the
                // tapped index, the same inputs loadImages used to build the grid's names.
                myIntent.putExtra("picture", fileName);
                myIntent.putExtra("ext", fileExtension);
                myIntent.putExtra("page", "online");
                myIntent.putExtra("id", selectedPosition);
                myIntent.putExtra("count", imageCount);

                startActivity(myIntent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        String appName = getResources().getString(R.string.app_name);
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\">" + appName + "</font>"));

        // Only these four categories start a load; any other value leaves the grid empty and shows
        // no dialog.
        if (category.equals("stickers")) {
            loadImages("stickers");
        } else if (category.equals("gif")) {
            loadImages("gif");
        } else if (category.equals("wallpapers")) {
            loadImages("wallpapers");
        } else if (category.equals("dp")) {
            loadImages("dp");

        }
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
            // Sends a recommend-this-app text through a chooser. Rate opens the store page, and
            // home closes the screen.
            case R.id.action_name:
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");

                share.putExtra(Intent.EXTRA_SUBJECT, "My application name");
                String message = "\n" + "Let me recommend you this application" + "\n\n" + "https://play.google.com/store/apps/details?id=com.technopi.facebookstickers&hl=en";
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "choose one"));
                return true;

            case R.id.action_rate:
                Intent intent = new Intent(Intent.ACTION_VIEW);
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

    /**
     * Making json array request
     */
    private void loadImages(final String category) {

        // The dialog is dismissed on both success and error.
        progressDialog.setMessage("Downloading Images...");
        progressDialog.show();


        // One shared feed lists entries for every category, and each entry is matched by its type
        // field against the category passed in.
        JsonArrayRequest request = new JsonArrayRequest("http://www.stickerfeed.example/json/media/whatsappall.json", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(tag, response.toString());
                progressDialog.dismiss();

                // Clearing first makes a repeated load replace the grid rather than add to it.
                itemList.clear();

                for (int i = 0; i < response.length(); i++) {
                    try {


                        JSONObject object = response.getJSONObject(i);
                        // If several entries share the requested type, the last one wins, because
                        // each match overwrites the three fields.
                        if (category.equals(object.getString("type"))) {
                            fileExtension = object.getString("ext");
                            imageCount = object.getInt("count");
                            fileName = object.getString("name");

                        }
                    } catch (JSONException e) {
                        // An entry missing a field is logged and skipped, but any field already
                        // set from it in this pass keeps its new value.
                        Log.e(tag, "Json parsing error: " + e.getMessage());
                    }
                }

                // Names run from 1 to imageCount, so prefix p, extension png and count 3 give
                // p1.png, p2.png and p3.png. With no matching entry the count keeps its previous
                // value, which is 0 on the first load.
                for (int i = 1; i <= imageCount; i++) {

                    try {
                        String imageName = fileName + i + "." + fileExtension;
                        StickerItem item = new StickerItem();
                        item.setImageUrl(imageName);
                        itemList.add(item);
                    } catch (Exception e) {
                        Log.e(tag, "Json parsing error: " + e.getMessage());
                    }
                }

                // Must notify the adapter onCreate attached, chosen by the same wallpapers test.
                if (category.equals("wallpapers")) {
                    wallpaperAdapter.notifyDataSetChanged();
                } else {
                    thumbnailAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(tag, "Error: " + error.getMessage());
                // On error the grid keeps whatever it showed before, and nothing retries.
                progressDialog.dismiss();
            }
        });

        AppController.getInstance().addToRequestQueue(request);
    }

}
