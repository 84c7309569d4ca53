/*
 * Fills a RecyclerView with square image cells. Position 0 shows a load-image icon, and every
 * later position loads an asset image from the BackgroundList through Glide. A click on a later
 * cell moves the selection there and redraws both cells so only one keeps the highlight
 * background. Every click, including one on cell 0, is passed to the listener with its adapter
 * position.
 */
package app.tabs;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.access.BackgroundItem;
import app.access.BackgroundList;
import app.base.DrawableIds;
import app.settings.AppDefinition;

import com.bumptech.glide.Glide;

/**
 * The grid of background images: the first cell picks a photo from the device, the others show
 * the listed images. The last one clicked is framed in the highlight colour.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ImageHolder> {
    public interface BackgroundClickListener {
        void onBackgroundClick(View view, int position);
    }

    static class ImageHolder extends RecyclerView.ViewHolder {
        ImageHolder(ImageView view) {
            super(view);
        }
    }

    private final Context context;
    private final BackgroundList images;
    private BackgroundClickListener listener;
    private int highlightColor;
    /**
     * Stays -1 until a list image is clicked; cell 0 is never stored here.
     */
    private int selectedPosition = -1;

    public BackgroundAdapter(Context context, AppDefinition appDefinition, BackgroundList images) {
        this.context = context;
        this.images = images;
    }

    public void setHighlightColor(int color) {
        highlightColor = color;
    }

    public void setBackgroundClickListener(BackgroundClickListener listener) {
        this.listener = listener;
    }

    /** The image at an adapter position; position 0 is the photo picker, so the list starts at 1. */
    public BackgroundItem getItem(int position) {
        // Adapter positions are one ahead of the list: position 1 reads images.get(0).
        return images.get(position - 1);
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // square cells
                super.onMeasure(widthMeasureSpec, widthMeasureSpec);
            }
        };
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Three density-independent pixels converted to pixels, for example 6 at density 2; the
        // padding leaves a ring where the background colour shows as the frame.
        int padding = Math.round(3 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        if (position == 0) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setImageResource(DrawableIds.loadImage);
        } else {
            // Reset on every bind because a recycled holder may last have shown the picker cell.
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(Uri.parse("file:///android_asset/" + getItem(position).getPath())).into(view);
        }
        // A value of 0 is transparent, which clears a frame that a recycled cell carried over.
        view.setBackgroundColor(position == selectedPosition ? highlightColor : 0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                // Read at click time because the position may have changed after binding;
                // NO_POSITION (-1) fails the test below.
                int clickedPosition = holder.getBindingAdapterPosition();
                if (clickedPosition > 0) {
                    int previous = selectedPosition;
                    selectedPosition = clickedPosition;
                    notifyItemChanged(previous);
                    notifyItemChanged(clickedPosition);
                }
                if (listener != null) {
                    // The listener gets the raw adapter position; list images need getItem to undo
                    // the offset.
                    listener.onBackgroundClick(clicked, clickedPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra cell for the picker.
        return images.size() + 1;
    }
}
