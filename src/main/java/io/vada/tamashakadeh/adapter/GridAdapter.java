/*
 * Shows wallpapers as grid cells and asks a listener for more data when the last cell is bound.
 * onBindViewHolder checks for the last position before binding a MovieHolder. The loadingMore flag
 * stops repeated requests until reset is called, which also refreshes the list. Each cell shows
 * the small image through the global ImageLoader, plus a "new" badge and an icon chosen from the
 * wallpaper's fields. The Context is static, so every instance and the static MovieHolder use the
 * one passed to the most recent constructor.
 */
package io.vada.tamashakadeh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.manager.CacheManager;
import io.vada.tamashakadeh.model.Wallpaper;
import io.vada.tamashakadeh.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Shows the wallpapers in a grid and asks for more when the last one is shown.
 */
public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static so the static MovieHolder can reach it for CacheManager; each new GridAdapter
     * replaces it for all instances.
     */
    static Context context;
    ArrayList<Wallpaper> wallpapers;
    private OnClickListener clickListener;
    OnLoadMoreListener loadMoreListener;
    /**
     * Set when a load-more request goes out and cleared only by reset, so at most one request is
     * in flight at a time.
     */
    boolean loadingMore = false;
    /**
     * When false, reaching the end no longer triggers onLoadMore, for example after the caller has
     * received its last page.
     */
    boolean loadMoreEnabled = true;

    public GridAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
        GridAdapter.context = context;
        this.wallpapers = wallpapers;
        // ImageLoaderUtil.init is called before any cell can bind, because bind uses
        // ImageLoader.getInstance().displayImage.
        ImageLoaderUtil.init(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        View v;
        v = inflater.inflate(R.layout.item_movie, viewGroup, false);
        // The current clickListener is handed to the holder at creation, so a listener set after
        // some holders exist does not reach those holders.
        viewHolder = new MovieHolder(v, clickListener);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // ask for more items when the last one is shown
        if (position >= getItemCount() - 1 && loadMoreEnabled) {
            if (!loadingMore) {
                if (loadMoreListener != null) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        }
        ((MovieHolder) holder).bind(wallpapers, position);
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    /**
     * Call after appending a page: it refreshes every cell and clears loadingMore so the next time
     * the end is reached a new request can go out.
     */
    public void reset() {
        notifyDataSetChanged();
        loadingMore = false;
    }

    static class MovieHolder extends RecyclerView.ViewHolder {
        public ImageView poster;
        public ImageView newBadge;
        public ImageView favoriteIcon;

        private OnClickListener clickListener;

        public MovieHolder(View itemView, OnClickListener clickListener) {
            super(itemView);
            poster = (ImageView) itemView.findViewById(R.id.poster);
            newBadge = (ImageView) itemView.findViewById(R.id.item_movie_new);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.favorite);

            // Holders are never recycled, so the click listener set in bind always refers to the
            // position it was bound with.
            setIsRecyclable(false);

            this.clickListener = clickListener;
        }

        void bind(ArrayList<Wallpaper> wallpapers, final int position) {
            poster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, position);
                }
            });

            // The badge is shown only for wallpapers released after the cached "last_seen" value;
            // GONE also removes its space from the cell.
            if (wallpapers.get(position).isReleasedAfter(CacheManager.getInstance(context).getString("last_seen"))) {
                newBadge.setVisibility(View.VISIBLE);
            } else {
                newBadge.setVisibility(View.GONE);
            }

            // The HD flag picks which of the two favourite drawables the corner icon shows.
            if (wallpapers.get(position).isHd()) {
                favoriteIcon.setImageResource(R.drawable.ic_fab_favorites);
            } else {
                favoriteIcon.setImageResource(R.drawable.ic_fab_t_favorites);
            }

            ImageLoader.getInstance().displayImage(wallpapers.get(position).getImageSmall(), poster);
        }
    }


    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
