/*
 * RecyclerView adapter that binds each Tag's category name into an item_wallpaper_tag row in the
 * app font. The tag list is used as given, so a caller that changes it must notify the adapter.
 */
package io.vada.tamashakadeh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.model.Tag;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;

/**
 * Shows the tags (categories) of a wallpaper as chips; a click hands the tag's position to the
 * listener.
 */
public class WallpaperCategoriesAdapter extends RecyclerView.Adapter<WallpaperCategoriesAdapter.TagViewHolder> {

    private Context context;
    private ArrayList<Tag> tags;
    /**
     * May stay null; clicks are then ignored.
     */
    private OnTagItemSelectlistener listener;

    public WallpaperCategoriesAdapter(Context context, ArrayList<Tag> tags) {
        this.context = context;
        this.tags = tags;
    }

    public void setOnTagItemSelectListener(OnTagItemSelectlistener listener) {
        this.listener = listener;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_wallpaper_tag, viewGroup, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        // position indexes the same list whose size getItemCount reports.
        holder.title.setText(tags.get(position).getCategoryName());
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public interface OnTagItemSelectlistener {
        void onTagItemSelected(View view, int position);
    }

    /**
     * Inner class, so each holder reaches the adapter's context for the font and the listener set
     * at click time.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public TagViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tag_title);
            Util.applyFont(context, title);
            // The click listener is set once per holder, not on each bind, and reads the position
            // at click time; getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a
            // layout is pending.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onTagItemSelected(v, getAdapterPosition());
                }
            });
        }
    }
}
