/*
 * Loads each StickerItem's imageUrl into a grid cell with Glide, reusing
 * StickerAdapter.ViewHolder. Any layout it inflates must therefore hold an ImageView with the id
 * thumbnail. The public constructor uses grid_item; the package-private one takes another layout,
 * as WallpaperAdapter does.
 */
package com.example.test.slideview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.test.slideview.model.StickerItem;
import com.technopi.facebookstickers.R;

import java.util.List;

/**
 * Grid of online images: each cell loads its item's image URL with Glide.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private final Context context;
    private final List<StickerItem> images;
    private final int layout;

    public ThumbnailAdapter(Context context, List<StickerItem> images) {
        this(context, images, R.layout.grid_item);
    }

    ThumbnailAdapter(Context context, List<StickerItem> images, int layout) {
        this.context = context;
        this.images = images;
        this.layout = layout;
    }

    @Override
    public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerAdapter.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(StickerAdapter.ViewHolder holder, int position) {
        // Glide loads off the main thread and replaces an earlier load still pending on the same
        // recycled cell.
        Glide.with(context).load(images.get(position).getImageUrl()).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
