package video.carousel;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One image cell a URL, loaded with Picasso. A tap hands the cell's URL to the listener.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Gap strategy for a staggered layout of these cells.
     */
    public static int itemSpacing = StaggeredGridLayoutManager.GAP_HANDLING_NONE;

    private final Context context;
    private final ArrayList<String> imageUrls;
    private final OnImageClickListener listener;

    public ImageAdapter(Context context, ArrayList<String> imageUrls, OnImageClickListener listener) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.listener = listener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        imageView.setAdjustViewBounds(true);
        imageView.setPadding(4, 4, 4, 4);
        return new ImageViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String imageUrl = imageUrls.get(position);
        // The same size as WallpaperFragment asks for, so the opened image comes from the cache.
        Picasso.get().load(imageUrl).resize(200, 339).into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(view -> listener.onImageSelected(imageUrl));
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageViewHolder(ImageView itemView) {
            super(itemView);
        }
    }

    public interface OnImageClickListener {
        void onImageSelected(String imageUrl);
    }
}
