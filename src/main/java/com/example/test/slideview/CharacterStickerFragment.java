/*
 * Shows a three-column grid of 491 bundled drawables, named character0 to character490, and opens
 * a dialog that previews the tapped one and offers save and share actions. onStickerSelected
 * stores a resource URI in imageUri and then calls showShareDialog, which reads it for the
 * preview, so that order must hold. Each save or share action first points the shared outputFile
 * field at a fresh timestamped .jpg. copyDrawableToFile then writes the resource bytes there, and
 * the following step (FileProvider URI, bitmap decode or toast) reads that same file.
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

public class CharacterStickerFragment extends Fragment {

    private RecyclerView recyclerView;
    private StickerAdapter adapter;
    /**
     * Built in onCreateView with one item per index; the adapter and copyDrawableToFile both index
     * into it by the clicked position.
     */
    private ArrayList<StickerItem> stickers;
    /**
     * Each item name is this prefix plus its index, and the same name is looked up as a drawable
     * resource, so it must match the bundled resource names.
     */
    String namePrefix = "character";
    /**
     * Indexes run 0 to 490, so names go from character0 to character490; with three columns the
     * grid has 164 rows, the last holding two items.
     */
    int itemCount =  491;
    /**
     * Replaced by a new Dialog on every sticker tap; the close handler dismisses whichever one is
     * current.
     */
    Dialog dialog;
    /**
     * Assigned from the dialog layout in showShareDialog; clearButtonAnimations touches all eight,
     * so it may run only after a dialog has been built.
     */
    Button closeButton,whatsappButton,facebookButton,instagramButton,messengerButton,moreButton,saveButton,whatsappDpButton;
    ImageView thumbnail;
    /**
     * One Animation instance shared by every button; handlers call clearButtonAnimations before
     * starting it so only the tapped button runs it.
     */
    Animation zoomAnimation;
    /**
     * Reset to false at the start of each share call and set on the first matching app; it chooses
     * between launching and the not-installed toast.
     */
    boolean appFound = false;
    /**
     * Destination for copyDrawableToFile; every caller assigns a new timestamped file here just
     * before copying and reads the path back afterwards, so assign, copy and read must stay in
     * that order.
     */
    File outputFile =new  File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "img" + System.currentTimeMillis() + ".gif");
    /**
     * Copies the stored bytes of the drawable at pos into outputFile without decoding them, so the
     * file holds the resource's own encoding whatever extension outputFile has.
     */
    private void copyDrawableToFile(int pos) {
        try {
            // getIdentifier returns 0 when no drawable has this name; openRawResource(0) then
            // throws and the catch below skips the write, so no file is produced.
            int id = getContext().getResources().getIdentifier(stickers.get(pos).getName(), "drawable", getContext().getPackageName());
            InputStream ins = getContext().getResources().openRawResource(id);
            BufferedInputStream bs = new BufferedInputStream(ins);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i;
            // Reads one byte at a time through the buffer until end of stream (-1), so the whole
            // resource sits in memory before the output file is opened.
            while ((i = bs.read()) != -1) {
                bos.write(i);
            }
            // Creates or truncates outputFile; its parent directory must already exist, which each
            // caller ensures with mkdir.
            FileOutputStream fos = new FileOutputStream(outputFile);
            fos.write(bos.toByteArray());
            fos.flush();
            fos.close();
            ins.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }





    }
    /**
     * Inflates the grid layout, builds the sticker list and adapter, and routes taps to
     * onStickerSelected. An exception in the setup block is logged and the inflated view is still
     * returned, possibly with no adapter attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.activity_fragmentclass, container, false);
        super.onCreate(savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        zoomAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in);
        stickers = new ArrayList<>();


        try {
            super.onCreate(savedInstanceState);
            // Items are added in index order, so list position equals the number in the name:
            // position 12 is character12.
            for(int index=0;index<itemCount;index++)
            {
                StickerItem sticker = new StickerItem();
                sticker.setName(namePrefix+index);
                stickers.add(sticker);
            }
            adapter = new StickerAdapter(getContext(), stickers);

            // Three columns per row, filled left to right, so position 4 sits in the second row,
            // middle column.
            RecyclerView.LayoutManager my_layout_manager = new GridLayoutManager(getContext(), 3);
            recyclerView.setLayoutManager(my_layout_manager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);

            // Taps are detected by a touch listener on the RecyclerView itself; only the
            // single-tap callback does anything.
            recyclerView.addOnItemTouchListener(new StickerAdapter. RecyclerItemClickListener(getContext(), recyclerView, new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onItemClick(View view, final int position) {

                    onStickerSelected(position);
                }

                // Long presses are accepted and ignored.
                @Override
                public void onItemLongClick(View view, int position) {


                }
            }));

        } catch (Exception ex) {
            // Errors from list or adapter setup are only logged under this tag; nothing is shown
            // to the user.
            Log.e("GifHeaderParser", "Json parsing error: " + ex.getMessage());
        }
        return view;



    }

    /**
     * imageUri must be set before showShareDialog runs, because the dialog's preview load reads
     * that field.
     */
    void onStickerSelected(int position) {
        StickerItem sticker = stickers.get(position);
        imageUri = "android.resource://" + getContext().getPackageName() + "/drawable/" + sticker.getName();
        showShareDialog(position);
    }
    /**
     * Builds a fresh dialog for the chosen position, loads the preview and wires each button; the
     * handlers capture position, so every action works on the sticker that opened this dialog.
     */
    public void showShareDialog(final int position)
    {
        dialog = new Dialog( getContext());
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

        RequestBuilder<Drawable> thumbnailRequest = Glide.with(getContext()).load(imageUri);
        // Both callbacks return false, so Glide still delivers the result to the thumbnail view
        // itself; the listener changes nothing.
        thumbnailRequest.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });
        thumbnailRequest.into(thumbnail);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                closeButton.startAnimation(zoomAnimation);
                dialog.dismiss();
            }
        });
        // Saves into a folder named by the app_name string under the image directory, creating
        // that folder when absent.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                saveButton.startAnimation(zoomAnimation);
                File file=getImageDirectory(getContext());
                File f = new File(file.getAbsolutePath() +"/" + getContext().getResources().getString(R.string.app_name));
                if(!f.exists()){
                    // mkdir creates only this last level; the parent comes from getImageDirectory.
                    f.mkdir();
                }
                outputFile =new  File(f, "img" + System.currentTimeMillis() + ".jpg");
                copyDrawableToFile(position);
                // Shown after the copy whether or not the copy succeeded.
                Toast.makeText(getContext(), "Downloaded to Folder :-" + getContext().getResources().getString(R.string.app_name) , Toast.LENGTH_SHORT).show();
            }
        });
        // Hands the image over as attach-data rather than as a send; see shareViaAttachData.
        whatsappDpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                whatsappDpButton.startAnimation(zoomAnimation);
                shareViaAttachData("com.whatsapp", "Whatsapp ", position);
            }
        });
        // The four app buttons differ only in the package prefix and the display name passed to
        // shareViaIntent.
        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                whatsappButton.startAnimation(zoomAnimation);
                shareViaIntent("com.whatsapp", "Whatsapp ", position);
            }
        });


        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                facebookButton.startAnimation(zoomAnimation);
                // -------share via facebook
                shareViaIntent("com.facebook.katana", "Facebook ", position);

            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                instagramButton.startAnimation(zoomAnimation);
                //------ share via instagram
                shareViaIntent("com.instagram.android", "Instagram ", position);
            }
        });
        messengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                messengerButton.startAnimation(zoomAnimation);
                shareViaIntent("com.facebook.orca", "Messenger ", position);
            }
        });
        // Unlike the app buttons, this offers the system chooser over every app that accepts an
        // image, with no installed-app check.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButtonAnimations();
                moreButton.startAnimation(zoomAnimation);
                File file=getImageDirectory(getContext());
                File f = new File(file.getAbsolutePath() +"/" + "Download");
                if(!f.exists()){
                    f.mkdir();
                }
                outputFile =new  File(f, "img" + System.currentTimeMillis() + ".jpg");
                copyDrawableToFile(position);
                final Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the Download folder under the image directory, otherwise getUriForFile
                // throws.
                Uri uri = FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider", outputFile);
                share.putExtra(Intent.EXTRA_STREAM, uri);
                getContext().startActivity(Intent.createChooser(share, "Share via"));
            }
        });
        // A transparent window background lets the layout's own shape show in place of the default
        // dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    /**
     * Stops the shared zoom animation on every dialog button; it dereferences all eight fields, so
     * calling it before showShareDialog would throw a NullPointerException.
     */
    public void clearButtonAnimations(){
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
     * Lists activities that accept ACTION_SEND of image/jpeg and takes the first whose package
     * starts with packageName. Only then does it copy the file and launch an ACTION_SEND aimed at
     * that package, carrying a FileProvider stream URI.
     */
    private void shareViaIntent(String packageName, String appName, int position) {
        appFound = false;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        Intent.createChooser(share, "send image");
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // MATCH_DEFAULT_ONLY keeps only activities that declare the default category, the ones an
        // implicit startActivity could reach.
        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            // A prefix match, so longer package names that begin with packageName also match.
            if (info.activityInfo.packageName.startsWith(packageName)) {
                appFound = true;
                File file=getImageDirectory(getContext());
                File f = new File(file.getAbsolutePath() +"/" + "Download");
                if(!f.exists()){
                    f.mkdir();
                }
                outputFile =new  File(f, "img" + System.currentTimeMillis() + ".jpg");
                copyDrawableToFile(position);
                sendIntent.setType("image/*");
                Uri uri = FileProvider.getUriForFile(getContext(), "com.technopi.facebookstickers.provider", outputFile);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

                sendIntent.setPackage(packageName);
                break;
            }
        }
        // sendIntent is only filled inside the match branch, so it is launched only when a match
        // was found.
        if (appFound) {
            getContext().startActivity(sendIntent);

        } else {
            // appName carries its own trailing space, so the text reads "<name> is not Installed".
            Toast.makeText(getContext(), appName + "is not Installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Returns the app-specific external files directory when external storage is mounted, else the
     * internal files directory; save and share paths create their subfolders under it.
     */
    public File getImageDirectory(Context context){
        File file;
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            file=context.getExternalFilesDir(null);
        }else{
            file=context.getFilesDir();
        }

        return file;
    }
    /**
     * Uses the same app lookup as shareViaIntent, but hands the image to the app as
     * ACTION_ATTACH_DATA with a content URI from the shared image store instead of a FileProvider
     * URI.
     */
    private void shareViaAttachData(String packageName, String appName, int position) {
        appFound = false;
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        Intent.createChooser(share, "send image");
        Intent sendIntentData  = new Intent(Intent.ACTION_ATTACH_DATA);
        List<ResolveInfo> resInfo = getContext().getPackageManager().queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resInfo) {
            if (info.activityInfo.packageName.startsWith(packageName)) {
                appFound = true;
                File file=getImageDirectory(getContext());
                File f = new File(file.getAbsolutePath() +"/" + "Download");
                if(!f.exists()){
                    f.mkdir();
                }
                outputFile =new  File(f, "img" + System.currentTimeMillis() + ".jpg");
                copyDrawableToFile(position);
                // Decoding the copied file checks that the copy produced a readable image; null
                // means the copy failed or the bytes are not decodable.
                Bitmap icon = BitmapFactory.decodeFile(outputFile.getPath());
                if (icon == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    // Returning here also skips the not-installed toast, since appFound is already
                    // true.
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                icon.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // Inserts the bitmap into the shared image store and returns a content URI string
                // for the new entry, or null when the store refuses it.
                String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), icon, "Title", null);
                if (path == null) {
                    Toast.makeText(getContext(), "Could not save the image", Toast.LENGTH_LONG).show();
                    return;
                }
                Uri mediaUri = Uri.parse(path);
                // The intent is started through the host Activity with request code 200; the cast
                // needs the fragment's context to be an Activity, and any result goes to that
                // Activity's onActivityResult, not to this fragment.
                sendIntentData.setDataAndType(mediaUri, "image/jpg");
                sendIntentData.putExtra("mimeType", "image/jpg");
                ((Activity) getContext()).startActivityForResult(sendIntentData.setPackage(packageName), 200);
                break;
            }
        }
        // Reached after the loop only when no package matched, since both failure paths inside it
        // return early.
        if (!appFound) {
            Toast.makeText(getContext(), appName + "is not Installed", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Set by onStickerSelected and read by showShareDialog for the preview; empty until the first
     * tap.
     */
    private String imageUri = "";

}
