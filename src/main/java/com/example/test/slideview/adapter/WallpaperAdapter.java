/*
 * ThumbnailAdapter with wallpaper_item as the cell layout. Binding and counting are inherited, so
 * wallpaper_item must also hold an ImageView with the id thumbnail.
 */
package com.example.test.slideview.adapter;

import android.content.Context;

import com.example.test.slideview.model.StickerItem;
import com.technopi.facebookstickers.R;

import java.util.List;

/**
 * Grid of online wallpapers: the thumbnail grid with taller, cropped cells.
 */
public class WallpaperAdapter extends ThumbnailAdapter {

    public WallpaperAdapter(Context context, List<StickerItem> images) {
        super(context, images, R.layout.wallpaper_item);
    }
}
