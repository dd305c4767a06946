/*
 * Shows a 3-column grid of sticker images whose drawable resource names are built as namePrefix
 * plus an index, and opens a popup for the tapped sticker. The popup previews the sticker with
 * Glide from an android.resource URI stored in imageUri, and its buttons save, share or attach
 * that sticker. Each button handler first points the shared imageFile field at a new timestamped
 * path, then calls copyStickerToFile, which writes the raw resource bytes to whatever imageFile
 * holds at that moment, so the assignment must come before the copy. The resulting file is then
 * exposed through FileProvider, or, on the attach path, inserted into the media store.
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerFragment2 extends Fragment {

    /**
     * One entry per sticker; the list index equals the grid position, which is how
     * onStickerClicked and copyStickerToFile map a tapped position back to a resource name.
     */
    private ArrayList<StickerItem> items;
    private StickerAdapter adapter;
    private RecyclerView recyclerView;

    /**
     * Names run from namePrefix + 0 to namePrefix + (imageCount - 1), for example face0 to
     * face220, and each must match a drawable resource name for the preview and the copy to work.
     */
    String namePrefix = "face";
    int imageCount = 221;

    ImageView thumbnail;
    /**
     * Reset at the start of each share method and set once a resolved activity's package matches
     * the requested one; it decides between launching the intent and the not-installed toast.
     */
    boolean packageFound = false;
    /**
     * Destination of copyStickerToFile; every handler that copies assigns a fresh path here first.
     */
    File imageFile;
    Button closeButton,whatsappButton,facebookButton,instagramButton,messengerButton,moreButton,saveButton,whatsappDpButton;
    Dialog dialog;
    Animation zoomAnimation;
    /**
     * Set by onStickerClicked before showStickerDialog reads it for the Glide preview.
     */
    private String imageUri = "";

    public StickerFragment2() {
        // Gives imageFile an initial timestamped value; each button handler replaces it before any
        // copy.
        imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),"img" + System.currentTimeMillis()+ ".gif");
    }


    // use for stickerfragment UI
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragmentclass, container, false);
        super.onCreate(savedInstanceState);
        //findViewById
        recyclerView = view.findViewById(R.id.recycler_view);
        // A single Animation instance shared by all popup buttons, so clearButtonAnimations runs
        // before it is started on another button.
        zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        items = new ArrayList<>();
        try {
            super.onCreate(savedInstanceState);
            // Builds one item per index; the adapter receives the whole list at once.
            for (int i = 0; i < imageCount; i++) {
                StickerItem item = new StickerItem();
                item.setName(namePrefix+ i);
                items.add(item);
            }
            adapter = new StickerAdapter(getContext(), items);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // Translates raw touches into positions; only single taps act, and long clicks are
            // ignored.
            recyclerView.addOnItemTouchListener(new StickerAdapter.RecyclerItemClickListener(getContext(), recyclerView, new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    onStickerClicked(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        } catch (Exception e) {
            // Any exception during grid setup is only logged, and the inflated view is still
            // returned, possibly without an adapter attached.
            Log.e("GifHeaderParser", "Json parsing error: " + e.getMessage());
        }
        return view;
    }

    //launch sticker on popup screen to share or for copy for privious install apps
    void onStickerClicked(int position) {
        StickerItem item = items.get(position);
        imageUri = "android.resource://" + getContext().getPackageName() + "/drawable/" +
                item.getName();

        showStickerDialog(position);
    }

    //show sticker popup screen to share or for copy for privious install apps
    public void showStickerDialog(final int position){
        // A new Dialog is built on every tap, and the button fields below are overwritten with
        // that dialog's views, so clearButtonAnimations always acts on the latest popup.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.customdppopup);
        closeButton = dialog.findViewById(R.id.btnclose);
        whatsappButton = dialog.findViewById(R.id.btnwhatsapp);
        facebookButton = dialog.findViewById(R.id.btnfacebook);
        instagramButton = dialog.findViewById(R.id.btninstagram);
        messengerButton = dialog.findViewById(R.id.btnmessenger);
        moreButton = dialog.findViewById(R.id.btnmore);
        saveButton = dialog.findViewById(R.id.btnsave);
        whatsappDpButton = dialog.findViewById(R.id.btnwhatsappdp);
        thumbnail = dialog.findViewById(R.id.thumbnail);
        RequestBuilder<Drawable> img = Glide.with(getContext()).load(imageUri);
        // Both callbacks return false, which lets Glide carry on with its default handling of the
        // loaded image or the failure.
        img.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });
        img.into(thumbnail);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                closeButton.startAnimation(zoomAnimation);
                dialog.dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                saveButton.startAnimation(zoomAnimation);
                // Saves into a subfolder named after the app_name string inside the app's storage
                // directory, creating that folder if it is missing.
                File file = getImageDirectory(getContext());
                File sddir = new File(file.getAbsolutePath() + "/"+getContext().getResources().getString(R.string.app_name));
                if (!sddir.exists()) {
                    sddir.mkdir();
                }
                // The millisecond timestamp gives each save a new name, so repeated saves do not
                // overwrite earlier files.
                imageFile = new File(sddir, "img" + System.currentTimeMillis() + ".jpg");

                copyStickerToFile(position);
                // copyStickerToFile reports no outcome, so this toast appears whether or not the
                // bytes were written.
                Toast.makeText(getContext(), "Downloaded to Folder :-"+getContext().getResources().getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            }
        });

        whatsappDpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                whatsappDpButton.startAnimation(zoomAnimation);
                // Uses the attach-data path, which goes through the media store, instead of a
                // FileProvider stream.
                shareWithAttachData("com.whatsapp","Whatsapp ",position);
            }
        });

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                whatsappButton.startAnimation(zoomAnimation);
                shareWithSend("com.whatsapp","Whatsapp ",position);
            }
        });

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                facebookButton.startAnimation(zoomAnimation);
                shareWithSend("com.facebook.katana","Facebook ",position);
            }
        });

        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                instagramButton.startAnimation(zoomAnimation);
                shareWithSend("com.instagram.android","Instagram ",position);
            }
        });

        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                messengerButton.startAnimation(zoomAnimation);
                shareWithSend("com.facebook.orca","Messenger ",position);
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                moreButton.startAnimation(zoomAnimation);
                // Uses the same Download subfolder of the app directory as the share methods.
                File file = getImageDirectory(getContext());
                File pictures = new File(file.getAbsolutePath() + "/Download");
                if (!pictures.exists()) {
                    pictures.mkdir();
                }
                imageFile = new File(pictures, "img" + System.currentTimeMillis() + ".jpg");
                copyStickerToFile(position);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                // The authority string must match the provider declared for the app, and the
                // file's directory must be covered by that provider's paths, or getUriForFile
                // throws.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider", imageFile));
                // The chooser lets the user pick any app that accepts an image send, unlike
                // shareWithSend, which targets one package.
                getContext().startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });

        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    //clear the animations of all popup buttons
    public void clearButtonAnimations(){
        // Needs the button fields set by showStickerDialog; calling it before any popup has been
        // shown would hit null fields.
        closeButton.clearAnimation();
        whatsappButton.clearAnimation();
        facebookButton.clearAnimation();
        instagramButton.clearAnimation();
        messengerButton.clearAnimation();
        moreButton.clearAnimation();
        saveButton.clearAnimation();
        whatsappDpButton.clearAnimation();
    }

    //copy selected sticker from drawable and save it to file
    private void copyStickerToFile(int  position) {
        try {
            // open the sticker resource
            String res = items.get(position).getName();
            // Looks the drawable up by name at run time; an unknown name gives 0, and
            // openRawResource then throws, which the catch below absorbs.
            int resID = getContext().getResources().getIdentifier(res , "drawable", getContext().getPackageName());
            InputStream inputStream = getContext().getResources().openRawResource(resID);
            BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
            //reading input stream
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads one byte at a time through the buffer into memory, then writes the whole array
            // in one call.
            int value = bufferedInput.read();
            while (value != -1) {
                byteArrayOutputStream.write(value);
                value = bufferedInput.read();
            }

            // Creates or truncates the file at the current imageFile path.
            OutputStream outputStream = new FileOutputStream(imageFile);

            //outputting byteArrayOutputStream to outputStream
            outputStream.write(byteArrayOutputStream.toByteArray());
            outputStream.flush();
            outputStream.close();

            inputStream.close();
        } catch (Exception e) {
            // Failures are only printed, so callers continue as if the file exists.
            e.printStackTrace();
        }
    }

    //share for previous install facebook whatsapp apps
    private void shareWithSend(String packageName,String appName,int position) {
        // Cleared first so a result from an earlier call cannot leak into this one.
        packageFound = false;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        Intent.createChooser(shareIntent, "send image");
        Intent share = new Intent(Intent.ACTION_SEND);
        // Lists activities that accept an image/jpeg send with the default category; a package
        // matches by prefix, so for a name a.b an entry from a.b.c also counts.
        List<ResolveInfo> resInfos = getContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.packageName.startsWith(packageName)) {
                packageFound = true;
                File file = getImageDirectory(getContext());
                File pictures = new File(file.getAbsolutePath() + "/Download");
                if (!pictures.exists()) {
                    pictures.mkdir();
                }
                // The file is written only when a matching package is found, so nothing is copied
                // for an app that is not installed.
                imageFile = new File(pictures, "img" + System.currentTimeMillis() + ".jpg");
                copyStickerToFile(position);
                share.setType("image/*");

                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider", imageFile));
                // Restricts the send to that package; the break keeps the first matching activity
                // and stops the search.
                share.setPackage(packageName);
                break;
            }
        }

        // The share intent is launched only when the loop found a match; otherwise the user is
        // told the app is missing.
        if (packageFound) {
            getContext().startActivity(share);
        } else {
            Toast.makeText(getContext(), appName+ "is not Installed", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted, and
     * falls back to internal app storage otherwise; both lie inside the app's own storage.
     */
    public File getImageDirectory(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return context.getExternalFilesDir(null);
        } else {
            return context.getFilesDir();
        }
    }

    //hand the sticker to the given app as picture data (e.g. to set it as profile picture)
    private void shareWithAttachData(String packageName, String appName,int position) {
        // Cleared first so a result from an earlier call cannot leak into this one.
        packageFound = false;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        Intent.createChooser(shareIntent, "send image");
        // Carries the image as data rather than as a stream extra, so the receiving app can treat
        // it as a picture to set, such as a profile picture.
        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        List<ResolveInfo> resInfos = getContext().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfos) {
            if(info.activityInfo.packageName.startsWith(packageName)){
                packageFound = true;

                File file =getImageDirectory(getContext());
                File pictures = new File(file.getAbsolutePath() + "/Download");
                if (!pictures.exists()) {
                    pictures.mkdir();

                }
                imageFile = new File(pictures, "img" + System.currentTimeMillis() + ".jpg");
                copyStickerToFile(position);

                // Decoding the copied file checks that the copy produced a readable image; null
                // means it did not, and the method stops before touching the media store.
                Bitmap b = BitmapFactory.decodeFile(imageFile.getPath());
                if (b == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // The decoded bitmap is inserted into the media store, and the returned uri string
                // becomes the intent data instead of the private file path. It is null when the
                // store refuses the image.
                String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), b, "Title", null);
                if (path == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }

                // The media store URI string becomes the intent's data in place of the app-private
                // file path.
                attachIntent.setDataAndType(Uri.parse(path), "image/jpg");
                attachIntent.putExtra("mimeType", "image/jpg");
                ((Activity) getContext()).startActivityForResult(attachIntent.setPackage(packageName), 200);
                // Ends the search after the first matching activity has been handed the image.
                break;
            }
        }
        // Reached with packageFound false only when no resolved activity's package starts with the
        // requested name.
        if (!packageFound) {
            Toast.makeText(getContext(), appName+ "is not Installed", Toast.LENGTH_LONG).show();
        }

    }

}
