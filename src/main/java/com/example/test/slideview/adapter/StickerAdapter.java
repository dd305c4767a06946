/*
 * Shows bundled stickers in a grid and reports taps on its cells. Each item's name is turned into
 * a drawable id at bind time, so names must match drawable resource names. Cells handle no touches
 * themselves: RecyclerItemClickListener is added to the RecyclerView as a touch listener, finds
 * the cell under the touch, and passes that cell's adapter position to an OnStickerClickListener.
 */
package com.example.test.slideview.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.test.slideview.model.StickerItem;
import com.technopi.facebookstickers.R;

import java.util.List;

/**
 * Grid of bundled stickers: each cell shows the drawable that its item's name names.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    private final Context context;
    private final List<StickerItem> stickers;

    public StickerAdapter(Context context, List<StickerItem> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String name = stickers.get(position).getName();
        // getIdentifier looks the name up at run time among this package's drawables and gives 0
        // when none matches; for example, the name "emojis2" yields the id of R.drawable.emojis2.
        holder.thumbnail.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    public interface OnStickerClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Reports a tap on a cell as onItemClick and a long press as onItemLongClick, with the cell's
     * adapter position.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

        private final GestureDetector gestureDetector;
        private final OnStickerClickListener clickListener;

        public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnStickerClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes gestureDetector.onTouchEvent report the lift of a plain
                    // tap, which onInterceptTouchEvent turns into onItemClick. A press that the
                    // detector treats as a long press does not produce it.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press in a gap between cells finds no child and reports nothing.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
            // An event reaches the detector only when it lands on a cell. The position comes from
            // getChildAdapterPosition, which can be RecyclerView.NO_POSITION for a cell that is
            // being removed.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
            }
            // Returning false never claims the gesture, so the grid still scrolls and its cells
            // still get their own touches.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
