/*
 * Shows categories as colour swatches: each item is a CircularView filled with the category's
 * colour and labelled with its title, or a placeholder image when there is no colour.
 * RecyclerView's create and bind calls delegate to createThemeViewHolder and bindThemeViewHolder.
 * The label text is white or black, chosen from the colour's luminance so it stays readable.
 * Clicks go to the registered OnThemeItemSelectlistener with the current adapter position.
 */
package io.vada.tamashakadeh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.manager.CacheManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.ui.CircularView;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.Util;

import java.util.ArrayList;

/**
 * Wallpaper colors
 */
public class ThemeAdapter extends RecyclerView.Adapter {

    private Context context;
    ArrayList<Category> categories;
    private OnThemeItemSelectlistener listener;

    private DisplayImageOptions imageOptions = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createThemeViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindThemeViewHolder((ThemeViewHolder) viewHolder, i);
    }

    public ThemeAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
        imageOptions = ImageLoaderUtil.getDisplayOptions(context);
    }

    public void setOnThemeItemSelectlistener(OnThemeItemSelectlistener listener) {
        this.listener = listener;
    }

    public ThemeViewHolder createThemeViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_theme, viewGroup, false);
        ThemeViewHolder viewHolder = new ThemeViewHolder(itemView);
        return viewHolder;
    }

    /**
     * Binding reads the colour string several times; it must be a form Color.parseColor accepts,
     * such as "#RRGGBB", or parseColor throws IllegalArgumentException.
     */
    public void bindThemeViewHolder(final ThemeViewHolder holder, int position) {
        CacheManager.getInstance(context).getString("last_seen");
        // A null colour, the text "null" in any case, or an empty string all fall through to the
        // placeholder branch.
        if (categories.get(position).getColor() != null && !categories.get(position).getColor().equalsIgnoreCase("null") && !categories.get(position).getColor().equalsIgnoreCase("")) {
            holder.placeholder.setVisibility(View.INVISIBLE);
            holder.colorCircle.setVisibility(View.VISIBLE);
            holder.label.setText(categories.get(position).getTitle());
            holder.colorCircle.setColor(Color.parseColor(categories.get(position).getColor()));
            int pixel = Color.parseColor(categories.get(position).getColor());
            // pick white or black text depending on the luminance of the color
            double lum = 0.2126 * Color.red(pixel) + 0.7152 * Color.green(pixel)
                    + 0.0722 * Color.blue(pixel);
            int invertColor;
            if (lum < 128) {
                invertColor = Color.WHITE;
            } else {
                invertColor = Color.BLACK;
            }
            holder.label.setTextColor(invertColor);
        } else {
            // In the placeholder branch the label keeps whatever text it had, which stays empty
            // because holders are never recycled.
            holder.colorCircle.setVisibility(View.INVISIBLE);
            holder.placeholder.setVisibility(View.VISIBLE);
            holder.placeholder.setBackgroundResource(R.drawable.placeholder_theme);
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface OnThemeItemSelectlistener {
        void onItemSelected(View v, int position);
    }

    public class ThemeViewHolder extends RecyclerView.ViewHolder {
        private CircularView colorCircle;
        private ImageView placeholder;
        private TextView label;

        public ThemeViewHolder(View itemView) {
            super(itemView);
            colorCircle = (CircularView) itemView.findViewById(R.id.color_circle);
            placeholder = (ImageView) itemView.findViewById(R.id.placeholder);
            label = (TextView) itemView.findViewById(R.id.label);
            // Holders are never recycled, so each holder only ever shows the one category it was
            // first bound to.
            setIsRecyclable(false);
            Util.applyFont(context, label);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onItemSelected(v, getAdapterPosition());
                }
            });
        }


    }
}
