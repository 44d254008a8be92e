/*
 * Shows a dialog with one action that cancels a subscription through CharkhunePurchaseHelper, plus
 * a close icon. Tapping the action starts the unsubscribe request for the SKU read from the
 * activity's string resources, logs an analytics event and closes the dialog at once. The result
 * arrives later in a listener that posts a toast on the activity's UI thread. dismiss and cancel
 * both re-enable the buttons before the window closes. The title, close icon, message and button
 * each get an entry animation.
 */
package io.vada.tamashakadeh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.vada.hermes.R;
import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.purchase.CharkhunePurchaseHelper;
import io.vada.tamashakadeh.util.Util;

public class IrancellUnsubscribeDialog extends Dialog {

    private TextView unsubscribeButton;
    private ImageView closeButton;


    /**
     * An Activity is required, not just a Context, because the result callbacks call runOnUiThread
     * and getString on it.
     */
    public IrancellUnsubscribeDialog(final Activity activity) {
        super(activity);
        // The window feature has to be requested before setContentView, since Android rejects
        // feature requests once content has been added.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unsubscribe);

        // Only the close icon, the action button or the back key close the dialog; a touch outside
        // it does not.
        setCanceledOnTouchOutside(false);

        unsubscribeButton = (TextView) findViewById(R.id.buttonAction);
        unsubscribeButton.setText("لغو اشتراک");

        closeButton = (ImageView) findViewById(R.id.unsubscribeClose);

        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(R.string.unsubscribe);

        TextView messageTextView = (TextView) findViewById(R.id.message);
        messageTextView.setText("کاربر گرامی! برای لغو اشتراک دکمه زیر را بزنید.");

        Util.applyFont(getContext(), titleTextView,
                messageTextView, unsubscribeButton);

        unsubscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both callbacks post their toast through runOnUiThread, so they work whichever
                // thread the helper calls them on.
                CharkhunePurchaseHelper.unsubscribe(activity.getString(R.string.purchase_sku), new CharkhunePurchaseHelper.UnSubscribeListner() {
                    @Override
                    public void onUnsubscribeSuccess() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "اشتراک شما با موفقیت لغو شد.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onUnsubscribeFailure() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "خطایی رخ داده. لطفا دوباره تلاش کنید.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                App.getInstance().trackEvent("Irancell_Unsubscribe", "Paid_Irancell_Unsubscribe Clicked", "Irancell_Unsubscribe Clicked");
                // The dialog closes without waiting for the result, so the success or failure
                // toast appears after it is gone and is tied to the activity.
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        messageTextView.setVisibility(View.VISIBLE);

        Animation titleAnim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        Animation middleAnim = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top);
        // The names are crossed: the message gets middle_to_top and the button gets bottom_to_top.
        Animation bottomAnim = AnimationUtils.loadAnimation(activity, R.anim.middle_to_top);

        titleTextView.setAnimation(titleAnim);
        // Title and close icon share one Animation instance, so they run in step.
        closeButton.setAnimation(titleAnim);
        messageTextView.setAnimation(bottomAnim);
        unsubscribeButton.setAnimation(middleAnim);

    }


    @Override
    public void dismiss() {
        // The buttons are set back to enabled before the window closes, so a dialog shown again
        // starts with both clickable.
        enableButtons();
        super.dismiss();
    }

    @Override
    public void cancel() {
        enableButtons();
        super.cancel();
    }

    private void enableButtons() {
        unsubscribeButton.setEnabled(true);
        closeButton.setEnabled(true);
    }
}
