/*
 * Shows an informational unsubscribe notice whose title and body come from string resources and
 * whose confirm text is set in code. Both the confirm and close buttons only dismiss the dialog,
 * and only the confirm path also reports an analytics event. No listener is held, so callers learn
 * nothing about how the dialog was closed.
 */
package io.vada.tamashakadeh.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import io.vada.hermes.R;
import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.util.Util;

/**
 * This class is used to manage dorsa unsubscribe dialog
 */
@SuppressWarnings("FieldCanBeLocal")
public class DorsaUnsubscribeDialog extends Dialog{
    private ImageView closeButton;
    private TextView confirmButton;

    public DorsaUnsubscribeDialog(Context context) {
        super(context);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_unsubscribe_dorsa);
        // Touching outside does not close it; only the two buttons or the back key do.
        setCanceledOnTouchOutside(false);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        confirmButton.setText("متوجه شدم");
        closeButton = (ImageView) findViewById(R.id.btn_close_unsubscribe);
        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.unsubscribe_dorsa_title);
        final TextView bodyText = (TextView) findViewById(R.id.unsubscribe_body);
        bodyText.setText(R.string.unsubscribe_dorsa_body);
        Util.applyFont(getContext(), titleText, bodyText, confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the confirm button is tracked, while the close button dismisses silently.
                App.getInstance().trackEvent("DorsaUnsubscribe", "Paid_DorsaUnsubscribe Clicked", "Dorsa Unsubscribe Clicked");
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        bodyText.setVisibility(View.VISIBLE);

        // The title and the close button share the fade-in instance, so they animate together.
        Animation closeAnimation = AnimationUtils.loadAnimation(context, R.anim.abc_fade_in);
        Animation buttonAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);
        Animation bodyAnimation = AnimationUtils.loadAnimation(context, R.anim.scale2);
        titleText.setAnimation(closeAnimation);
        closeButton.setAnimation(closeAnimation);
        bodyText.setAnimation(bodyAnimation);
        confirmButton.setAnimation(buttonAnimation);
    }

    @Override
    public void dismiss() {
        // Both buttons are re-enabled before every dismiss or cancel, so a dialog that is shown
        // again starts with them enabled.
        enableButtons();
        super.dismiss();
    }

    @Override
    public void cancel() {
        enableButtons();
        super.cancel();
    }

    private void enableButtons() {
        confirmButton.setEnabled(true);
        closeButton.setEnabled(true);
    }
}
