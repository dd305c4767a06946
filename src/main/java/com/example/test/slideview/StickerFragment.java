/*
 * Shows a three-column grid of stickers that are drawable resources named by a prefix plus an
 * index, and opens a share dialog for the tapped one. A tap goes through selectSticker, which
 * builds the resource URI for the dialog thumbnail and then calls showStickerDialog. Each dialog
 * button points outputFile at a fresh timestamped path and then calls saveResourceToFile, which
 * copies the resource bytes there. The file is then kept, sent through a chooser, or sent to one
 * package. outputFile, appFound and the button fields are shared instance state, so each action
 * must set outputFile before the copy runs.
 */
package com.example.test.slideview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.example.test.slideview.adapter.StickerAdapter;
import com.example.test.slideview.model.StickerItem;
import com.technopi.facebookstickers.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerFragment extends Fragment {
    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    /**
     * Grid position equals list index, because the adapter receives this same list and
     * onCreateView fills it in index order.
     */
    private ArrayList<StickerItem> stickerItems;
    Animation zoomAnimation;
    String resourcePrefix = "emojis";
    /**
     * With prefix "emojis", the loop in onCreateView yields names emojis0 through emojis530; each
     * must match a drawable resource for its thumbnail and file copy to work.
     */
    int itemCount = 531;
    /**
     * Written by both share methods; they reset it to false on entry so a result from an earlier
     * call cannot carry over.
     */
    boolean appFound = false;
    /**
     * Every button handler replaces this before calling saveResourceToFile, which writes to
     * whatever path is stored here at that moment.
     */
    File outputFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "img" +
            System.currentTimeMillis() + ".gif");
    /**
     * Set by selectSticker before showStickerDialog hands it to Glide, so the dialog always shows
     * the most recently tapped sticker.
     */
    private String imageUri = "";
    Dialog dialog;
    /**
     * Reassigned each time a dialog is built; clearAnimations reads these, so it needs
     * showStickerDialog to have run at least once.
     */
    Button btnClose, btnWhatsapp, btnFacebook, btnInstagram, btnMessenger, btnMore, btnSave, btnWhatsappDp;
    ImageView thumbnail;

    // Copies the raw bytes of the sticker's drawable resource into outputFile.
    private void saveResourceToFile(int pos) {

        try {
            InputStream inputStream;
            // The name is resolved to a drawable id at runtime; an unknown name gives id 0,
            // openRawResource then throws, and the catch below leaves no file written.
            int resId = getContext().getResources().getIdentifier(stickerItems.get(pos).getName(), "drawable", getContext().getPackageName());
            inputStream = getContext().getResources().openRawResource(resId);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int n;
            // Copies one byte per read through the buffered stream, holding the whole resource in
            // memory before anything reaches the file.
            while (-1 != (n = bufferedInputStream.read())) {
                byteArrayOutputStream.write(n);
            }
            // Creating or truncating the file needs its parent folder to exist, which every caller
            // sets up with mkdir before calling this.
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            fileOutputStream.flush();
            fileOutputStream.close();
            inputStream.close();

        } catch (Exception e) {
            // Failures are only printed, so callers carry on as if the copy worked.
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.activity_fragmentclass, container, false);
        super.onCreate(savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        stickerItems = new ArrayList<>();
        try {
            super.onCreate(savedInstanceState);
            // Builds one item per index; for i = 12 the name is "emojis12".
            for (int i = 0; i < itemCount; ++i) {
                StickerItem stickerItem = new StickerItem();
                stickerItem.setName(resourcePrefix + i);
                stickerItems.add(stickerItem);
            }
            adapter = new StickerAdapter(getContext(), stickerItems);
            // Three columns, so 531 stickers fill 177 rows.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Taps are routed to selectSticker with the adapter position; long presses are
            // ignored.
            recyclerView.addOnItemTouchListener(new StickerAdapter.RecyclerItemClickListener(getContext(), recyclerView, new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    selectSticker(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {
                }
            }));

        } catch (Exception err) {
            // Any setup exception is logged and the view is still returned, possibly with an empty
            // grid.
            Log.e("GifHeaderParser", "Json parsing error: " + err.getMessage());
        }
        return view;
    }

    void selectSticker(int position) {
        StickerItem stickerItem = stickerItems.get(position);
        imageUri = "android.resource://" + getContext().getPackageName() + "/drawable/" + stickerItem.getName();
        showStickerDialog(position);
    }

    public void showStickerDialog(final int position) {
        // A new dialog is built on every tap, and all button fields are replaced with its views.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.customdppopup);
        btnClose = dialog.findViewById(R.id.btnclose);
        btnWhatsapp = dialog.findViewById(R.id.btnwhatsapp);
        btnFacebook = dialog.findViewById(R.id.btnfacebook);
        btnInstagram = dialog.findViewById(R.id.btninstagram);
        btnMessenger = dialog.findViewById(R.id.btnmessenger);
        btnMore = dialog.findViewById(R.id.btnmore);
        btnSave = dialog.findViewById(R.id.btnsave);
        btnWhatsappDp = dialog.findViewById(R.id.btnwhatsappdp);
        thumbnail = dialog.findViewById(R.id.thumbnail);


        RequestBuilder<Drawable> thumbnailImage;
        thumbnailImage = Glide.with(getContext())
                .load(imageUri);
        // Both callbacks return false, which leaves Glide to place the loaded image or handle the
        // failure itself.
        thumbnailImage.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model,
                             Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                             Target<Drawable> target, DataSource dataSource,
                             boolean isFirstResource) {
                return false;
            }
        });
        thumbnailImage.into(thumbnail);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler clears the animations on all buttons first, so only the button
                // just pressed plays the zoom.
                clearAnimations();
                btnClose.startAnimation(zoomAnimation);
                dialog.dismiss();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnSave.startAnimation(zoomAnimation);
                File folder = getStorageDirectory(getContext());
                // Saves go into a subfolder named after the app's name string inside the storage
                // directory; mkdir creates only that last level.
                File file = new File(folder.getAbsolutePath() + "/" + getContext().getResources().getString(R.string.app_name));
                if (!file.exists()) {
                    file.mkdir();
                }
                // The millisecond timestamp keeps each save from overwriting an earlier one.
                outputFile = new File(file, "img" +
                        System.currentTimeMillis() + ".jpg");
                saveResourceToFile(position);
                // The toast is shown whether or not the copy succeeded.
                Toast.makeText(getContext(), "Downloaded to Folder :-" + getContext().getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }
        });

        btnWhatsappDp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnWhatsappDp.startAnimation(zoomAnimation);
                // This button attaches the image to the given package as data instead of sending
                // it as a share.
                shareViaAttachData("com.whatsapp", "Whatsapp ", position);
            }
        });

        btnWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnWhatsapp.startAnimation(zoomAnimation);
                shareToApp("com.whatsapp", "Whatsapp ", position);
            }
        });

        btnFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnFacebook.startAnimation(zoomAnimation);
                shareToApp("com.facebook.katana", "Facebook ", position);
            }
        });

        btnInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnInstagram.startAnimation(zoomAnimation);
                shareToApp("com.instagram.android", "Instagram ", position);
            }
        });


        btnMessenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnMessenger.startAnimation(zoomAnimation);
                shareToApp("com.facebook.orca", "Messenger ", position);
            }
        });

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                btnMore.startAnimation(zoomAnimation);
                File app_dir = getStorageDirectory(getContext());
                File filesFolder = new File(app_dir.getAbsolutePath() + "/Download");
                if (!filesFolder.exists()) {
                    filesFolder.mkdir();
                }
                outputFile = new File(filesFolder, "img" +
                        System.currentTimeMillis() + ".jpg");
                saveResourceToFile(position);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // The authority string must match a FileProvider declared in the app manifest, and
                // the file has to lie under one of that provider's configured paths, or
                // getUriForFile throws.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider", outputFile));
                getContext().startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });
        // The transparent window background stops the default dialog frame from showing around the
        // custom layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Resets the zoom animation on all eight dialog buttons so a fresh start is visible on the
     * next press.
     */
    public void clearAnimations() {
        btnClose.clearAnimation();
        btnWhatsapp.clearAnimation();
        btnFacebook.clearAnimation();
        btnInstagram.clearAnimation();
        btnMessenger.clearAnimation();
        btnMore.clearAnimation();
        btnSave.clearAnimation();
        btnWhatsappDp.clearAnimation();
    }

    // Saves the sticker and sends it to the given app if an app with that package prefix handles image shares.
    private void shareToApp(String packageName, String errmessage, int position) {
        // Reset here because the field is shared and would otherwise keep the result of an earlier
        // call.
        appFound = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        Intent.createChooser(intent, "send image");

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // Lists activities that accept an ACTION_SEND of image/jpeg; only these count as the app
        // being installed.
        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            // The match is a prefix test, so a requested "com.x" also matches an installed
            // "com.x.lite". The break after the first match means the file is saved only once.
            if (info.activityInfo.packageName.startsWith(packageName)) {
                appFound = true;
                File app_dir = getStorageDirectory(getContext());
                File filesFolder = new File(app_dir.getAbsolutePath() + "/Download");
                if (!filesFolder.exists()) {
                    filesFolder.mkdir();
                }
                outputFile = new File(filesFolder, "img" +
                        System.currentTimeMillis() + ".jpg");
                saveResourceToFile(position);

                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider", outputFile));
                // The intent targets the requested package name, not the matched one, so with a
                // prefix match the two can differ.
                shareIntent.setPackage(packageName);
                break;
            }
        }
        // The activity starts only when a match was found; otherwise the label passed in is joined
        // with "is not Installed" in the toast.
        if (appFound) {
            getContext().startActivity(shareIntent);
        } else {
            Toast.makeText(getContext(), errmessage + "is not Installed", Toast.LENGTH_LONG).show();
        }
    }

    public File getStorageDirectory(Context context) {
        // Uses the app's external files directory when external storage is mounted, otherwise
        // internal files; neither needs storage permissions.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    /**
     * Passed with the attach-data request so the hosting activity can identify its result.
     */
    int REQUEST_CODE = 200;

    // Saves the sticker, inserts it into the media store and hands it to the given app via ACTION_ATTACH_DATA.
    private void shareViaAttachData(String packageName, String errmessage, int position) {
        // Same reset and matching as shareToApp, but the image reaches the target through the
        // media store.
        appFound = false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        Intent.createChooser(intent, "send image");
        Intent shareIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.startsWith(packageName)) {
                appFound = true;

                File app_dir = getStorageDirectory(getContext());
                File filesFolder = new File(app_dir.getAbsolutePath() + "/Download");
                if (!filesFolder.exists()) {
                    filesFolder.mkdir();
                }
                outputFile = new File(filesFolder, "img" +
                        System.currentTimeMillis() + ".jpg");
                saveResourceToFile(position);

                // Reads the copied file back as a bitmap; a failed copy or undecodable bytes give
                // null, and the method returns with a toast before any intent is sent.
                Bitmap bitmap = BitmapFactory.decodeFile(outputFile.getPath());
                if (bitmap == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    // Returning here skips the "not installed" toast, because appFound is already
                    // true.
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // The media store copy gets the fixed title "Title". Its content URI, not the file
                // path, becomes the intent data; it is null when the store refuses the copy.
                String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "Title", null);
                if (path == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }
                // ACTION_ATTACH_DATA carries the image as the intent data URI with its type, not
                // as an EXTRA_STREAM.
                shareIntent.setDataAndType(Uri.parse(path), "image/jpg");
                shareIntent.putExtra("mimeType", "image/jpg");
                shareIntent.setPackage(packageName);
                ((Activity) getContext()).startActivityForResult(shareIntent, REQUEST_CODE);
                break;
            }
        }
        // Reached with appFound false only when no queried activity matched the prefix.
        if (!appFound) {
            Toast.makeText(getContext(), errmessage + "is not Installed", Toast.LENGTH_LONG).show();
        }
    }
}
