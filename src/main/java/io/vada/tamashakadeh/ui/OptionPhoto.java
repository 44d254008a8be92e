/*
 * Shows a dialog that previews an image file and offers share, save and set-as-wallpaper actions.
 * The constructor builds the views, wires the close icon and sets up the animations. showPhoto
 * must be called next with the file path and an Activity: it decodes the file, fills the preview,
 * attaches the three action handlers and shows the dialog. Each action prints any exception it
 * catches. In a finally block, it also marks rate-us as done in PreferencesUtil and dismisses, so
 * both happen on success and on failure. The wallpaper action does its work on a background thread
 * and reports back on the UI thread.
 */
package io.vada.tamashakadeh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import io.vada.hermes.R;
import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.ShareContent;
import io.vada.tamashakadeh.util.Toast;
import io.vada.tamashakadeh.util.Util;

import java.io.File;
import java.io.IOException;

public class OptionPhoto extends Dialog {

    private TextView shareButton;
    private TextView saveButton;
    private TextView wallpaperButton;
    private ImageView closeButton;
    private ImageView previewImage;

    /**
     * Set only in showPhoto. The wallpaper thread reads it, so setAsWallpaper depends on showPhoto
     * having run first.
     */
    private Activity activity;

    public OptionPhoto(Context context) {
        super(context);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_option);

        // Only the close icon, an action or the back key close the dialog; a touch outside it does
        // not.
        setCanceledOnTouchOutside(false);

        shareButton = (TextView) findViewById(R.id.buttonAction2);
        shareButton.setText(R.string.share);

        saveButton = (TextView) findViewById(R.id.buttonAction1);
        saveButton.setText(R.string.save);

        wallpaperButton = (TextView) findViewById(R.id.buttonAction3);
        wallpaperButton.setText(R.string.set_as_wallpaper);

        closeButton = (ImageView) findViewById(R.id.imageClose);
        previewImage = (ImageView) findViewById(R.id.imagePreview);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(R.string.you_received_a_photo);

        Util.applyFont(getContext(), titleTextView,
                shareButton, saveButton, wallpaperButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Animation titleAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation bottomAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_to_top);
        // The share, save and wallpaper buttons all share bottomAnim, so they animate together.
        // middleAnim is loaded here as well.
        Animation middleAnim = AnimationUtils.loadAnimation(context, R.anim.middle_to_top);

        titleTextView.setAnimation(titleAnim);
        closeButton.setAnimation(titleAnim);
        shareButton.setAnimation(bottomAnim);
        saveButton.setAnimation(bottomAnim);
        wallpaperButton.setAnimation(bottomAnim);
    }

    public void showPhoto(final String path, final Activity activity) {
        this.activity = activity;
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, and the scaling
        // on the next line then throws.
        final Bitmap bitmap = BitmapFactory.decodeFile(path);

        // The preview is half size in each dimension, so 1080x1920 becomes 540x960. The full-size
        // bitmap is kept for the wallpaper.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2 , bitmap.getHeight() / 2, false);

        previewImage.setImageBitmap(resized);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.getInstance().trackEvent("OptionPhoto", "Paid_Share_click", "Tamashakadeh ShareImage click");
                    File shareMe = new File(path);

                    try {
                        // The authority must match a FileProvider declared in the manifest.
                        // getUriForFile throws IllegalArgumentException for a file outside that
                        // provider's configured paths, and the inner catch absorbs it.
                        Uri uriForFile = FileProvider.getUriForFile(getContext(), "io.vada.fileprovider", shareMe);

                        String text = getContext().getResources().getString(R.string.tamashakadeh_text);
                        String hashTags = getContext().getResources().getString(R.string.tamashakadeh_hash_tags);

                        ShareContent.showImageShareDialog(activity, uriForFile, text, hashTags);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // This finally runs after either catch, so the rate-us flag is set and the
                    // dialog closes even when sharing failed.
                    PreferencesUtil.getInstance(getContext()).setRateUsDone(true);
                    dismiss();
                }


            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Save does not copy anything. It asks the media scanner to index the existing
                    // file at path so that the gallery lists it, then shows a toast.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(new File(path))));
                    Toast.showCustomToast(activity, "تصویر در گالری گوشی ذخیره شد.", android.widget.Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PreferencesUtil.getInstance(getContext()).setRateUsDone(true);
                    dismiss();
                }
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    App.getInstance().trackEvent("PreviewActivity", "Paid_SetAsWallpaper_Click ", "Tamashakadeh set as wallpaper click");

                    // setAsWallpaper returns as soon as its thread starts, so the finally block
                    // dismisses the dialog before the wallpaper has been applied.
                    setAsWallpaper(bitmap, getContext());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    PreferencesUtil.getInstance(getContext()).setRateUsDone(true);
                    dismiss();
                }
            }
        });

        show();
    }

    @Override
    public void dismiss() {
        enableButtons();
        super.dismiss();
    }

    @Override
    public void cancel() {
        enableButtons();
        super.cancel();
    }

    /**
     * Sets share and close back to enabled before the window goes away.
     */
    private void enableButtons() {
        shareButton.setEnabled(true);
        closeButton.setEnabled(true);
    }

    public void setAsWallpaper(final Bitmap bitmap, Context context) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Uses the activity field from showPhoto, not the context argument.
                final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);

                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;

                try {
                    // setBitmap does I/O, which is why this runs off the UI thread. If it throws
                    // IOException, no toast appears and only the stack trace is printed.
                    myWallpaperManager.setBitmap(bitmap);
                    myWallpaperManager.setWallpaperOffsetSteps(0, 0);
                    myWallpaperManager.suggestDesiredDimensions(width, height);


                    // The toast is posted back to the UI thread because this code runs on the
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.showCustomToast(activity, activity.getString(R.string.set_wallpaper_successful_photo), android.widget.Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        thread.start();
    }
}
