/*
 * Binds a list of StickerItem rows into sms_item views: the item's name fills the description
 * text, and Glide loads its imageUrl into the image view. The adapter holds the caller's list
 * itself, so whoever changes that list must notify the adapter as RecyclerView requires.
 */
package com.example.test.slideview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.test.slideview.model.StickerItem;
import com.technopi.facebookstickers.R;

import java.util.List;

/**
 * SMS rows: the item's text over its background image, with the row's share and copy buttons.
 */
public class SmsAdapter extends RecyclerView.Adapter<SmsAdapter.ViewHolder> {

    private final Context context;
    private final List<StickerItem> messages;

    public SmsAdapter(Context context, List<StickerItem> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StickerItem message = messages.get(position);
        holder.description.setText(message.getName());
        // Glide ties the load to the context's lifecycle and replaces any earlier load still
        // pending on the same recycled view.
        Glide.with(context).load(message.getImageUrl()).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView description;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            description = view.findViewById(R.id.description);
        }
    }
}
