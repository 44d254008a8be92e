/*
 * Binds featured categories to cards that show a title and an image rounded only at the top
 * corners. RecyclerView calls onCreateViewHolder and onBindViewHolder, and these delegate to
 * createFeatureViewHolder and bindFeatureViewHolder. Binding starts an ImageLoader request, and
 * only its completion callback sets the image. There the cached file is copied and the bitmap is
 * passed through roundBitmapCorners. Item clicks go to the registered OnFeatureItemSelectlistener
 * with the current adapter position.
 */
package io.vada.tamashakadeh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.vada.tamashakadeh.R;
import io.vada.tamashakadeh.manager.CacheManager;
import io.vada.tamashakadeh.model.Category;
import io.vada.tamashakadeh.util.ImageLoaderUtil;
import io.vada.tamashakadeh.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the featured categories with their title and an image with rounded top corners.
 */
public class FeatureAdapter extends RecyclerView.Adapter {

	private Context context;
	ArrayList<Category> categories;
	private OnFeatureItemSelectlistener listener;

	/**
	 * Shared display options from ImageLoaderUtil, passed with every loadImage call.
	 */
	private DisplayImageOptions imageOptions = null;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createFeatureViewHolder(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		bindFeatureViewHolder((FeatureViewHolder) viewHolder, i);
	}

	public FeatureAdapter(ArrayList<Category> categories, Context context) {
		this.categories = categories;
		this.context = context;
		imageOptions = ImageLoaderUtil.getDisplayOptions(context);
	}

	public FeatureViewHolder createFeatureViewHolder(ViewGroup viewGroup, int i) {
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_feature, viewGroup, false);
		FeatureViewHolder featureViewHolder = new FeatureViewHolder(itemView);
		return featureViewHolder;
	}

	public void setOnFeatureItemSelectlistener(OnFeatureItemSelectlistener listener) {
		this.listener = listener;
	}

	/**
	 * Only the title is set right away; the image appears when the asynchronous load finishes.
	 */
	public void bindFeatureViewHolder(final FeatureViewHolder holder, int position) {
		holder.title.setText(categories.get(position).getTitle());
		CacheManager.getInstance(context).getString("last_seen");

		ImageLoader.getInstance().loadImage(categories.get(position).getIcon(), imageOptions, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {
			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageurl, View view, Bitmap bitmap) {
				if (ImageLoader.getInstance().getDiskCache().get(imageurl) != null) {
					File imageFile = new File(ImageLoader.getInstance().getDiskCache().get(imageurl).getPath());
					// Each completion writes another copy named "cat" plus the current
					// milliseconds into the cache directory.
					File newImageFile = new File(ImageLoader.getInstance().getDiskCache().getDirectory() + "/cat" + System.currentTimeMillis());
					Util.copyFile(imageFile, newImageFile, false);

					// Rounds the top-left and top-right corners with an 8 dp radius and keeps the
					// bottom corners square.
					Bitmap image = roundBitmapCorners(context, bitmap, 8, true, true, false, false);
					holder.image.setImageDrawable(new BitmapDrawable(context.getResources(), image));
				}
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});

	}

	/**
	 * Builds a mask on a transparent ARGB_8888 canvas and draws the source through it with SRC_IN,
	 * so only pixels under the mask remain. The mask is a rounded rectangle, and each corner that
	 * should stay square gets its quarter of the bitmap filled back in. If any step throws, the
	 * original bitmap is returned unchanged.
	 */
	public static Bitmap roundBitmapCorners(Context context, Bitmap bitmap, float radius, boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			RectF rectF = new RectF(rect);
			float px = Util.dpToPixels(context, (int) radius);
			// The converted radius is doubled; for example, if 8 dp converts to 16 px, the corners
			// are drawn with a 32 px radius.
			final float roundPx = px * 2;

			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			// The colour only has to be opaque: with SRC_IN the source bitmap's colour replaces it
			// wherever the mask's alpha is set.
			paint.setColor(0xff424242);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
			// Each quadrant rectangle covers one corner's half-width by half-height region, which
			// squares that corner while the other corners keep their curve.
			if (!topLeft) {
				// make sharp the top left rounded corner
				final Rect A = new Rect(0, 0, bitmap.getWidth() / 2, bitmap.getHeight() / 2); // top left
				canvas.drawRect(A, paint);
			}
			if (!topRight) {
				// make sharp the top right rounded corner
				final Rect B = new Rect(bitmap.getWidth() / 2, 0, bitmap.getWidth(), bitmap.getHeight() / 2); // top right
				canvas.drawRect(B, paint);
			}
			if (!bottomRight) {
				// make sharp the bottom right rounded corner
				final Rect C = new Rect(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight()); // bottom right
				canvas.drawRect(C, paint);
			}
			if (!bottomLeft) {
				// make sharp the bottom left rounded corner
				final Rect D = new Rect(0, bitmap.getHeight() / 2, bitmap.getWidth() / 2, bitmap.getHeight()); // bottom left
				canvas.drawRect(D, paint);
			}
			// The transfer mode must be set after the mask is drawn; set earlier, it would also
			// apply to the mask shapes.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			bitmap = output;
		} catch (Exception ignored) {
		}
		return bitmap;
	}

	@Override
	public int getItemCount() {
		return categories.size();
	}

	public interface OnFeatureItemSelectlistener {
		void onItemSelected(View v, int position);
	}

	public class FeatureViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;
		private TextView title, subtitle;

		public FeatureViewHolder(View itemView) {

			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.image);
			title = (TextView) itemView.findViewById(R.id.subtitle);
			subtitle = (TextView) itemView.findViewById(R.id.badge);
			Util.applyFont(context, title, subtitle);

			// Holders are never recycled, so the image callback captured in bind always writes to
			// the card it was started for.
			setIsRecyclable(false);

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click forwards the position at click time from getAdapterPosition.
					listener.onItemSelected(v, getAdapterPosition());
				}
			});
		}
	}
}
