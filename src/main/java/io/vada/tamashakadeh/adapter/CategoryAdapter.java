/*
 * Binds each category to a card that shows its title, a picture count with coloured digits, an
 * optional numeric badge, an image and a tinted star rating. RecyclerView calls onCreateViewHolder
 * and onBindViewHolder, and these hand off to createCategoryViewHolder and bindCategoryViewHolder.
 * Position 0 shows a collage built from the whole list by Collage. Other positions load their icon
 * URL through the shared ImageLoader. Every bind reads the cached "last_seen" value from
 * CacheManager to decide whether the badge shows. Clicks go to the registered
 * OnCategoryItemSelectlistener with the holder's current adapter position.
 */
package io.vada.tamashakadeh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.manager.CacheManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.Collage;
import io.vada.tamashakadeh.util.CustomTypefaceSpan;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the categories with their image, picture count, new-item badge and rating.
 * The first item shows a collage of the categories.
 */
public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes to this list show up here after a notify;
     * bind positions index it directly.
     */
    ArrayList<Category> categories;
    private OnCategoryItemSelectlistener listener;

    /**
     * Display options from ImageLoaderUtil, used for every icon request this adapter makes.
     */
    private DisplayImageOptions imageOptions = null;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createCategoryViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindCategoryViewHolder((CategoryViewHolder) viewHolder, i);
    }

    public CategoryAdapter(ArrayList<Category> categories, Context context) {
        this.categories = categories;
        this.context = context;
        imageOptions = ImageLoaderUtil.getDisplayOptions(context);
    }

    public void setOnCategoryItemSelectlistener(OnCategoryItemSelectlistener listener) {
        this.listener = listener;
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed so the item's layout params are resolved, but attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, viewGroup, false);
        CategoryViewHolder viewHolder = new CategoryViewHolder(view);
        return viewHolder;
    }

    /**
     * Fills one card; the image is set later from asynchronous callbacks, so the text, badge and
     * rating appear before the picture.
     */
    public void bindCategoryViewHolder(final CategoryViewHolder holder, int position) {
        holder.title.setText(categories.get(position).getTitle());
        // The count is turned into Persian digits before the fixed word is appended, so the digit
        // span below covers exactly these characters; for a count of 12, characters 0 to 1 get the
        // dark gray colour.
        String wallsNum = Util.toPersianDigits(String.valueOf((categories.get(position).getAllWallpapersCount())));
        String toDisplay = wallsNum + " " + "تصویر";
        SpannableStringBuilder countText = new SpannableStringBuilder(toDisplay);
        // The custom typeface covers the whole string, while the colour span on the next line
        // covers only the digits.
        countText.setSpan(new CustomTypefaceSpan("", Util.loadFont(context)), 0, toDisplay.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        countText.setSpan(new ForegroundColorSpan(Util.getColorCompat(context, R.color.darkgray)), 0, wallsNum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.subtitle.setText(countText);

        String lastSeen = CacheManager.getInstance(context).getString("last_seen");

        holder.badge.setVisibility(View.VISIBLE);
        // The badge shows the category's position number only when that number is positive and a
        // "last_seen" value has been cached; otherwise it is made INVISIBLE, so its space in the
        // layout is kept.
        if (categories.get(position).getPosition() > 0 && lastSeen != null) {
            holder.badge.setVisibility(View.VISIBLE);
            holder.badge.setText(Util.toPersianDigits("" + categories.get(position).getPosition()));
        } else {
            holder.badge.setVisibility(View.INVISIBLE);

        }
        // Only the first row shows a collage of all categories instead of its own icon; any
        // exception from building it is printed and the image stays empty.
        if (position == 0) {
            // collage
            try {
                (new Collage()).createCollage(categories, new Collage.CollageInterface() {
                    // post queues the bitmap update on the view's UI thread, so it does not matter
                    // which thread delivers the finished collage.
                    @Override
                    public void onCollageReady(final Bitmap b) {
                        // show output bitmap here.
                        holder.image.post(new Runnable() {
                            @Override
                            public void run() {
                                holder.image.setImageBitmap(Collage.prepareBitmap(b));
                            }
                        });
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            // normal image
            if (!categories.get(position).getIcon().equalsIgnoreCase("null")) {

                // Icons stored as the text "null" (in any case) are skipped, leaving the image
                // empty. Otherwise the bitmap is fetched and set in onLoadingComplete, and nothing
                // is done on failure or cancel.
                ImageLoader.getInstance().loadImage(categories.get(position).getIcon(), imageOptions, new ImageLoadingListener() {

                    // When the URL is already in the disk cache, its file is copied into the cache
                    // directory under "cat" plus the current milliseconds, which gives a new name
                    // on each call.
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // store the cached image under a timestamped name
                        if (ImageLoader.getInstance().getDiskCache().get(s) != null) {
                            File imageFile = new File(ImageLoader.getInstance().getDiskCache().get(s).getPath());
                            File newImageFile = new File(ImageLoader.getInstance().getDiskCache().getDirectory() + "/cat" + System.currentTimeMillis());
                            if (!newImageFile.exists()) {

                                Util.copyFile(imageFile, newImageFile, false);
                            }
                        }
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // The loaded bitmap goes through the same Collage.prepareBitmap step as
                        // the collage, so both kinds of row are processed alike.
                        holder.image.setImageBitmap(Collage.prepareBitmap(bitmap));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            }

        }

        // Layer 0 of the RatingBar's progress drawable is the empty-star background and layers 1
        // and 2 are the partial and filled stars; the background gets the mark colour and both
        // star layers get yellow.
        LayerDrawable stars = (LayerDrawable) holder.rating.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(Util.getColorCompat(context, R.color.tamva_cardeyellow), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(Util.getColorCompat(context, R.color.givemark_background), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(1).setColorFilter(Util.getColorCompat(context, R.color.tamva_cardeyellow), PorterDuff.Mode.SRC_ATOP);

        // A rate of exactly 0 hides the bar (keeping its space) rather than showing empty stars.
        if (categories.get(position).getRate() == 0.0f) {
            holder.rating.setVisibility(View.INVISIBLE);
        } else {
            float rating = categories.get(position).getRate();
            int counts = categories.get(position).getAllWallpapersCount();
            // The shown rating is reduced by rate*5/count; for example, a rate of 4.0 with 20
            // pictures gives 4.0 - 20/20 = 3.0 stars.
            holder.rating.setRating(rating - ((rating * 5) / counts));
        }


    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public interface OnCategoryItemSelectlistener {
        void onItemSelected(View v, int position);
    }

    /**
     * Looks up the card's views once and wires the click handler for the whole item.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title, subtitle, badge;
        public RatingBar rating;


        public CategoryViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.background);
            title = (TextView) itemView.findViewById(R.id.title);
            subtitle = (TextView) itemView.findViewById(R.id.subtitle);
            badge = (TextView) itemView.findViewById(R.id.badge);
            rating = (RatingBar) itemView.findViewById(R.id.ratingbar);

            // Holders are never recycled, so a late image callback that writes to holder.image
            // cannot land on a holder reused for another position.
            setIsRecyclable(false);
            Util.applyFont(context, title, badge, subtitle);

            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the item's position at click time, not the position
                    // it was bound at.
                    listener.onItemSelected(v, getAdapterPosition());
                }
            });
        }
    }
}
