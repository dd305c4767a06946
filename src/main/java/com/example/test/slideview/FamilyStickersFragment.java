/*
 * Shows a three-column grid of stickers built from drawables named family0 to family239 and, when
 * one is tapped, opens a dialog to save or share it. onCreateView fills the list and sends grid
 * taps to onStickerSelected, which stores a resource Uri for the thumbnail and calls
 * showShareDialog. Each save or share action first points the shared file field at a new
 * timestamped path and then calls copyToFile, which writes the raw drawable bytes to whatever file
 * holds at that moment. shareToApp and the More button send a FileProvider Uri, while
 * shareAttachToApp inserts the image into the MediaStore and sends ACTION_ATTACH_DATA instead.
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

public class FamilyStickersFragment extends Fragment {
    String category="family";
    /**
     * Number of stickers. Names run from category+0 to category+(count-1), so 240 gives family0
     * through family239, which fills 80 full rows of the three-column grid.
     */
    int count = 240;
    private ArrayList<StickerItem> stickers;
    private StickerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Records whether the current share call found a matching package. Each share method resets it
     * to false first, so a result never carries over from an earlier tap.
     */
    boolean found=false;
    /**
     * Destination that copyToFile writes to. Every action reassigns it to a new timestamped path
     * before copying, so this first value is replaced before any write in this class.
     */
    File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "img"+System.currentTimeMillis() + ".gif");
    /**
     * Resource Uri of the selected sticker. onStickerSelected sets it and showShareDialog reads it
     * to load the thumbnail.
     */
    private String imageUri = "";
    /**
     * Bound to the views of the latest dialog in showShareDialog. clearAnimations touches all
     * eight, so it can only run after a dialog has been built.
     */
    Button closeButton,whatsappButton,moreButton,messengerButton,instagramButton,saveButton,facebookButton,whatsappDpButton;
    Dialog dialog;
    Animation zoomAnimation;
    ImageView thumbnail;

    /**
     * Finds the drawable named by the sticker at position, reads it into memory a byte at a time
     * through the buffer, then writes the whole array to the current file. If no drawable has that
     * name, getIdentifier returns 0 and openRawResource throws. That error and any I/O error are
     * printed and not rethrown, so callers go on to use file either way.
     */
    private void copyToFile(final int position) {
        try {
            int image = getContext().getResources().getIdentifier(stickers.get(position).getName(), "drawable",
                    getContext().getPackageName());
            InputStream ins = getContext().getResources().openRawResource(image);

            BufferedInputStream bufferedInput = new BufferedInputStream(ins);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();

            int b;
            while ((b = bufferedInput.read()) != -1) {
                bout.write(b);
            }

            // Opening the stream creates or truncates file, so the caller must have set file to
            // the intended path first.
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bout.toByteArray());
            outputStream.flush();
            outputStream.close();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.activity_fragmentclass, container, false);
        super.onCreate(savedInstanceState);



        recyclerView = view.findViewById(R.id.recycler_view);
        zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        // The list is rebuilt each time the view is created, so a recreated view gets count items
        // again and no duplicates.
        stickers = new ArrayList<>();

        try {
            super.onCreate(savedInstanceState);
            // Each name is built by appending the index, so index 7 gives family7. The list
            // position therefore equals the number in the name, and copyToFile and
            // onStickerSelected rely on that.
            for (int i = 0; i < count; i++) {
                StickerItem item=new StickerItem();
                item.setName(category+i);
                stickers.add(item);
            }
            adapter = new StickerAdapter(getContext(),stickers);
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(),3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            // The adapter's touch helper reports taps with the adapter position, which indexes
            // straight into stickers.
            recyclerView.addOnItemTouchListener(new StickerAdapter.RecyclerItemClickListener(getContext(), recyclerView, new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onItemClick(View view, final int position) {
                    onStickerSelected(position);
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            }));
        } catch (Exception e) {
            Log.e("GifHeaderParser", "Json parsing error: " + e.getMessage());
        }

        return view;
    }

    void onStickerSelected(int position) {
        final StickerItem sticker = stickers.get(position);
        imageUri = "android.resource://" + getContext().getPackageName() + "/drawable/" + sticker.getName();
        showShareDialog(position);
    }

    public void showShareDialog(final int position) {
        // A new dialog is built on every selection, and the button and thumbnail fields are
        // rebound to its views.
        dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.customdppopup);
        closeButton = dialog.findViewById(R.id.btnclose);
        whatsappButton = dialog.findViewById(R.id.btnwhatsapp);
        facebookButton = dialog.findViewById(R.id.btnfacebook);
        instagramButton = dialog.findViewById(R.id.btninstagram);
        messengerButton = dialog.findViewById(R.id.btnmessenger);
        moreButton = dialog.findViewById(R.id.btnmore);
        saveButton = dialog.findViewById(R.id.btnsave);

        whatsappDpButton=dialog.findViewById(R.id.btnwhatsappdp);
        thumbnail = dialog.findViewById(R.id.thumbnail);
        RequestBuilder<Drawable> requestBuilder = Glide.with(getContext()).load(imageUri);
        // Both callbacks return false. That leaves Glide's own handling in place: the drawable is
        // set into the thumbnail on success, and the normal error path runs on failure.
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });
        requestBuilder.into(thumbnail);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every handler clears all button animations first, so the shared zoomAnimation
                // plays only on the button just tapped.
                clearAnimations();
                closeButton.startAnimation(zoomAnimation);
                dialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                saveButton.startAnimation(zoomAnimation);
                // Saves into a subfolder named after the app_name string inside
                // getStickerDirectory. mkdir creates only that last level, so the parent directory
                // must already exist.
                File f=new File(getStickerDirectory(getContext()).getAbsolutePath()
                        +"/"+ getContext().getResources().getString(R.string.app_name));
                if (!f.exists()){
                    f.mkdir();
                }
                // file must be reassigned before copyToFile, because that method writes to
                // whatever file holds. The millisecond timestamp gives each tap its own file name.
                file = new File(f,"img"+System.currentTimeMillis() + ".jpg");
                copyToFile(position);
                Toast.makeText(getContext(),"Downloaded to Folder :-"+ getContext().getResources().getString(R.string.app_name),Toast.LENGTH_SHORT).show();
            }
        });
        whatsappDpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                whatsappDpButton.startAnimation(zoomAnimation);
                // This button goes through shareAttachToApp, which hands over a MediaStore Uri
                // rather than a file Uri.
                shareAttachToApp("com.whatsapp", "Whatsapp ",position);
            }
        });
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                whatsappButton.startAnimation(zoomAnimation);
                // Each share button passes a target package prefix and a label. The label is used
                // only in the not-installed toast.
                shareToApp("com.whatsapp", "Whatsapp ",position);
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                facebookButton.startAnimation(zoomAnimation);
                shareToApp("com.facebook.katana", "Facebook ",position);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                instagramButton.startAnimation(zoomAnimation);
                shareToApp("com.instagram.android", "Instagram ",position);
            }
        });
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                messengerButton.startAnimation(zoomAnimation);
                shareToApp("com.facebook.orca", "Messenger ",position);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAnimations();
                moreButton.startAnimation(zoomAnimation);
                File f=new File(getStickerDirectory(getContext()).getAbsolutePath()+"/Download");
                if (!f.exists()){
                    f.mkdir();
                }
                file = new File(f,"img"+System.currentTimeMillis() + ".jpg");
                copyToFile(position);
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // getUriForFile needs this authority to match a FileProvider that the app declares
                // with paths covering the file. Otherwise it throws IllegalArgumentException.
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider",file));
                getContext().startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        // A transparent window background lets the layout's own background show without the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Resets every dialog button, so only one zoom animation runs at a time.
     */
    public void clearAnimations()
    {
        closeButton.clearAnimation();
        whatsappButton.clearAnimation();
        facebookButton.clearAnimation();
        instagramButton.clearAnimation();
        messengerButton.clearAnimation();
        moreButton.clearAnimation();
        saveButton.clearAnimation();
        whatsappDpButton.clearAnimation();
    }

    /**
     * Looks for an activity that handles image/jpeg sends and whose package name starts with
     * packageName. The sticker is copied only once such an activity is found, and then an
     * ACTION_SEND limited to packageName is started. Because the test is a prefix match, a package
     * named packageName plus any suffix also counts. If nothing matches, no file is written and a
     * toast names the app.
     */
    private void shareToApp(String packageName, String appname, int position) {

        found = false;
        Intent queryIntent = new Intent();
        queryIntent.setAction(Intent.ACTION_SEND);
        queryIntent.setType("image/jpeg");
        Intent.createChooser(queryIntent, "send image");

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        final PackageManager packageManager = getContext().getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only the activities that accept the default category, which are
        // the ones a plain startActivity can reach.
        final List<ResolveInfo> activityList = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Share only if the target app is among the image share handlers
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).startsWith(packageName)) {
                found=true;
                File f=new File(getStickerDirectory(getContext()).getAbsolutePath()+"/Download");
                if (!f.exists()){
                    f.mkdir();
                }
                file = new File(f,"img"+System.currentTimeMillis() + ".jpg");
                copyToFile(position);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider",file));
                // setPackage makes the intent explicit, so it goes straight to that package with
                // no chooser.
                shareIntent.setPackage(packageName);
                break;
            }
        }
        if (found == true)
            getContext().startActivity(shareIntent);
        else
            Toast.makeText(getContext(), appname + "is not Installed", Toast.LENGTH_LONG).show();


    }

    /**
     * Returns the app-specific external files directory when external storage is mounted.
     * Otherwise it returns the app's internal files directory.
     */
    public File getStickerDirectory(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? context.getExternalFilesDir(null) : context.getFilesDir();
    }

    /**
     * Uses the same package lookup as shareToApp. On a match it decodes the copied file to a
     * Bitmap, inserts it into the MediaStore, and sends ACTION_ATTACH_DATA with that content Uri
     * to the package through the hosting Activity, using request code 200. If decoding or the
     * insert fails, the method returns with a toast. found is already true by then, so the
     * not-installed toast does not also appear.
     */
    private void shareAttachToApp(String packageName, String appname, int position) {

        found = false;
        Intent queryIntent = new Intent();
        queryIntent.setAction(Intent.ACTION_SEND);
        queryIntent.setType("image/jpeg");
        Intent.createChooser(queryIntent, "send image");

        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        final PackageManager packageManager = getContext().getPackageManager();
        final List<ResolveInfo> activityList = packageManager.queryIntentActivities(queryIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (final ResolveInfo app : activityList) {
            if ((app.activityInfo.packageName).startsWith(packageName)) {
                found=true;
                File f=new File(getStickerDirectory(getContext()).getAbsolutePath()+"/Download");
                if (!f.exists()){
                    f.mkdir();
                }
                file = new File(f,"img"+System.currentTimeMillis() + ".jpg");
                copyToFile(position);
                // decodeFile returns null when the copy wrote nothing or the bytes are not a
                // decodable image, and that triggers the first early return.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Every call adds a new gallery entry and returns its content Uri as a string, or
                // null when the store refuses it.
                String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "Title", null);
                if (path == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }
                // The Uri comes from the MediaStore insert, not from FileProvider, so the
                // receiving app reads the gallery entry.
                attachIntent.setDataAndType(Uri.parse(path), "image/jpg");
                attachIntent.putExtra("mimeType", "image/jpg");
                ((Activity) getContext()).startActivityForResult(attachIntent.setPackage(packageName), 200);

                break;
            }
        }
        if (found == false)
            Toast.makeText(getContext(), appname + "is not Installed", Toast.LENGTH_LONG).show();

    }

}
