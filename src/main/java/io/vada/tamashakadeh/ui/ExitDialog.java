/*
 * Shows the exit prompt with share, exit and cancel buttons. Share opens a text share chooser and
 * exit finishes the given activity, with each action tracked under a name that depends on whether
 * ads are turned off. Every path closes the dialog.
 */
package io.vada.tamashakadeh.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import io.vada.hermes.R;
import io.vada.tamashakadeh.App;
import io.vada.tamashakadeh.util.PreferencesUtil;
import io.vada.tamashakadeh.util.ShareContent;
import io.vada.tamashakadeh.util.Util;

public class ExitDialog extends Dialog {
    private TextView shareButton;
    private TextView exitButton;
    private TextView cancelButton;
    /**
     * Used for preferences and for finishing on exit; the context passed alongside it supplies
     * resources and animations.
     */
    private Activity activity;

    public ExitDialog(final Context context, final Activity activity) {
        super(context);
        this.activity = activity;
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_exit);
        setCanceledOnTouchOutside(false);
        shareButton=(TextView) findViewById(R.id.btn_friendFeedback);
        shareButton.setText(R.string.g_send_content);
        exitButton=(TextView) findViewById(R.id.btn_exit);
        exitButton.setText(R.string.g_exit);
        cancelButton=(TextView) findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.g_cancel);
        Util.applyFont(getContext(), shareButton, exitButton, cancelButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The event name gets the Paid_ prefix when ads are off in preferences, the
                    // same way as for the exit button.
                    if (!PreferencesUtil.getInstance(activity).shouldShowAd()) {
                        App.getInstance().trackEvent("ExitDialog", "Paid_Exit_Send_Friend", "Send Friend Clicked in Exit Dialog");
                    }
                    else {
                        App.getInstance().trackEvent("ExitDialog", "Exit_Send_Friend", "Send Friend Clicked in Exit Dialog");
                    }
                    String subjectOfShare = context.getResources().getString(R.string.g_send_subj);
                    String shareMessage = context.getResources().getString(R.string.send_massage);
                    ShareContent.showTextShareDialog(activity, "http://share-link.example/app", subjectOfShare, shareMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // This runs whether sharing worked or threw, so rate-us is marked done and the
                    // dialog closes in both cases.
                    PreferencesUtil.getInstance(getContext()).setRateUsDone(true);
                    dismiss();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PreferencesUtil.getInstance(activity).shouldShowAd()) {
                    App.getInstance().trackEvent("ExitDialog", "Paid_Exit", "Exit Clicked in Exit Dialog");
                }
                else {
                    App.getInstance().trackEvent("ExitDialog", "Exit", "Exit Clicked in Exit Dialog");
                }
                // The dialog is dismissed before the activity finishes, so its window is not left
                // attached to a finishing activity.
                dismiss();
                activity.finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is tracked or stored.
                dismiss();
            }
        });

        // One animation instance is shared by the share and exit buttons, which keeps them in
        // step; the cancel button is not animated.
        Animation bodyAnimation = AnimationUtils.loadAnimation(context, R.anim.scale);

        shareButton.setAnimation(bodyAnimation);
        exitButton.setAnimation(bodyAnimation);
    }

    @Override
    public void dismiss() {
        // The share and exit buttons are re-enabled before closing, so a dialog that is shown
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
        shareButton.setEnabled(true);
        exitButton.setEnabled(true);

    }
}
