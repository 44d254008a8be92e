/*
 * Binds one PromotionCard to its card view. It fills the title, description, category and icon,
 * labels the action button from the card's state, and switches a ViewSwitcher between the standard
 * view and the downloading view. On every bind it registers a receiver for download progress
 * broadcasts that match the card's download URL. It records that receiver in Containter.receivers
 * and as the view tag, so CardAdapter can release it. The action button launches the app, starts a
 * download through DownloadService or keeps the price label, depending on status. The cancel
 * button pauses the download and recomputes the status.
 */
package io.vada.hermes.promotion.adapter.composer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import io.vada.hermes.R;
import io.vada.hermes.core.downloadmanager.DownloadService;
import io.vada.hermes.core.downloadmanager.model.DownloadModel;
import io.vada.hermes.core.utils.HermesLog;
import io.vada.hermes.promotion.analytics.AnalyticsInitializer;
import io.vada.hermes.promotion.interfaces.BitmapLoadingListener;
import io.vada.hermes.promotion.interfaces.StatusUpdateListener;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.models.cards.PromotionCard;
import io.vada.hermes.promotion.provider.DataProvider;
import io.vada.hermes.promotion.util.PromotionUtil;

public class PromotionCardComposer extends BaseComposer {
    private TextView description;
    private ImageView icon;
    private TextView title;
    private TextView category;

    private ViewSwitcher viewSwitcher;
    private LinearLayout standardView;
    private Button actionButton;
    private LinearLayout downloadingView;
    private ProgressBar progressBar;
    private TextView percentageText;
    private ImageView cancelButton;

    /**
     * Starts as PAY; updateStatus sets the real value on every bind, and the click handler reads
     * it to choose an action.
     */
    public StatusUpdateListener.Status status = StatusUpdateListener.Status.PAY;
    private PromotionCard card;

    /**
     * Looks up all child views once and applies the shared typeface to the text views, so bind
     * only has to set content.
     */
    public PromotionCardComposer(final View view, final Context context) {
        super(view, context);
        description = (TextView) view.findViewById(R.id.description);
        icon = (ImageView) view.findViewById(R.id.icon);
        title = (TextView) view.findViewById(R.id.appTitle);
        category = (TextView) view.findViewById(R.id.category);

        viewSwitcher = (ViewSwitcher) view.findViewById(R.id.viewSwitcher);

        standardView = (LinearLayout) view.findViewById(R.id.standardView);
        actionButton = (Button) view.findViewById(R.id.actionButton);

        downloadingView = (LinearLayout) view.findViewById(R.id.downloadingView);
        progressBar = (ProgressBar) view.findViewById(R.id.downloadProgress);
        percentageText = (TextView) view.findViewById(R.id.downloadPercentage);
        cancelButton = (ImageView) view.findViewById(R.id.cancelButton);

        PromotionUtil.applyTypeface(context, description, title, category, actionButton, percentageText);
    }

    public void bind(final BaseCard baseCard) {
        // Kept for setStatus, which reads the price for the PAY label; the cast assumes only
        // PromotionCards are passed to this composer.
        card = (PromotionCard) baseCard;

        title.setText(baseCard.getTitle());
        description.setText(((PromotionCard) baseCard).getDescription());
        category.setText(baseCard.getCategory());

        // Receive broadcast
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_progress_action_filter");
        // A new receiver is made on every bind because it captures this bind's card and compares
        // against that card's download URL.
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    try {
                        Bundle params = intent.getExtras();
                        // A missing extras bundle or model makes this throw, and the catch below
                        // swallows the exception.
                        DownloadModel model = (DownloadModel) params.getSerializable("download_model_key");
                        // Broadcasts about other cards' downloads are ignored.
                        if (model.getUrl().equals(((PromotionCard) baseCard).getDownloadUrl())) {
                            // Progress 100 means the download has finished, so the card returns to
                            // the standard view if the downloading view is showing.
                            if (model.getProgress() == 100) {
                                // Download finished: return to the standard view
                                if (viewSwitcher.getCurrentView() != standardView) {
                                    viewSwitcher.showNext();
                                }
                            } else {
                                percentageText.setText(((int) model.getProgress()) + "%");
                                // The bar stays indeterminate until the first real progress value
                                // arrives; the cancel button sets it back to indeterminate.
                                if (progressBar.isIndeterminate()) {
                                    progressBar.setIndeterminate(false);
                                }
                                progressBar.setProgress((int) model.getProgress());
                                // A progress broadcast also switches to the downloading view, for
                                // example when the card is rebound while its download is still
                                // running.
                                if (viewSwitcher.getCurrentView() == standardView) {
                                    viewSwitcher.showNext();
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        context.registerReceiver(broadcastReceiver, intentFilter);
        Containter.receivers.add(broadcastReceiver);
        // Kept on the card view, so CardAdapter removes it when the view is bound again or recycled
        view.setTag(broadcastReceiver);


        // Load image
        if (!DataProvider.getInstance().isInitialized()){
            DataProvider.getInstance().init(context);
        }
        // The icon arrives through a callback. A failed load is only logged, and the icon keeps
        // whatever image it already had, which may be left from the card this view showed before.
        DataProvider.getInstance().loadBitmap(((PromotionCard) baseCard).getIconUrl(), new BitmapLoadingListener() {
            @Override
            public void onBitmapLoaded(String url, Bitmap bitmap) {
                // setImageBitmap is called directly, so this relies on loadBitmap delivering its
                // callback on the UI thread.
                PromotionCardComposer.this.icon.setImageBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(String url, Exception e) {
                HermesLog.error("PromotionCardComposer",
                        "Image loading failed due to error: " + e.toString());
            }
        }, 3);

        // The status is computed before the click listener is attached, so the first click already
        // sees the correct state.
        updateStatus((PromotionCard) baseCard, context);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RUN launches the app, INSTALL starts the download and switches to the
                // downloading view, and PAY only reapplies the price label.
                switch (status) {
                    case RUN:
                        AnalyticsInitializer.getInstance(context)
                                .sendEvent("Promotion",
                                        "Run " + ((PromotionCard) baseCard).getPackageName() + " Clicked",
                                        "promotion_run_clicked");
                        launchApp(context, ((PromotionCard) baseCard).getPackageName());
                        setStatus(StatusUpdateListener.Status.RUN);
                        break;
                    case INSTALL:
                        startDownload(context, ((PromotionCard) baseCard).getDownloadUrl(),
                                baseCard.getTitle(),
                                baseCard.getTitle());
                        AnalyticsInitializer.getInstance(context)
                                .sendEvent("Promotion",
                                        "Download " + baseCard.getTitle() + " Clicked",
                                        "promotion_download_clicked");
                        // Switches views at once, before any progress broadcast arrives; until one
                        // does, the bar stays indeterminate.
                        viewSwitcher.showNext();
                        setStatus(StatusUpdateListener.Status.RUN);
                        break;
                    case PAY:
                        setStatus(StatusUpdateListener.Status.PAY);
                        break;
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseDownload(context, ((PromotionCard) baseCard).getDownloadUrl());
                AnalyticsInitializer.getInstance(context)
                        .sendEvent("Promotion",
                                "Cancel " + baseCard.getTitle() + " Clicked",
                                "promotion_cancel_clicked");
                // Returns to the standard view and resets the bar to indeterminate, so a restarted
                // download does not show the old bar position.
                viewSwitcher.showPrevious();
                progressBar.setIndeterminate(true);
                // Recomputes the status from the installed state and the price, replacing the RUN
                // status that was set when the download started.
                updateStatus((PromotionCard) baseCard, context);
            }
        });

    }

    public void updateStatus(PromotionCard promotionCard, Context context) {
        // An installed app takes priority. Otherwise the price decides: a price string "null" in
        // any letter case means free, which gives INSTALL, while something like "5000" gives PAY.
        if (PromotionUtil.isPackageInstalled(promotionCard.getPackageName(), context)) {
            status = StatusUpdateListener.Status.RUN;
        } else if (promotionCard.getPrice().equalsIgnoreCase("null")) {
            status = StatusUpdateListener.Status.INSTALL;
        } else {
            status = StatusUpdateListener.Status.PAY;
        }

        setStatus(status);
    }

    public void setStatus(StatusUpdateListener.Status status) {
        switch (status) {
            case RUN:
                actionButton.setText(buttonLabels[3]);
                this.status = status;
                break;
            case INSTALL:
                actionButton.setText(buttonLabels[2]);
                this.status = status;
                break;
            case PAY:
                // The price goes in front of buttonLabels[0], which begins with a space and holds
                // the currency suffix.
                actionButton.setText(card.getPrice() + buttonLabels[0]);
                this.status = status;
                break;
        }
    }

    private void startDownload(Context context, String url, String title, String fileName) {
        // The download service is driven only by intent extras: url identifies the task, and title
        // and file_name here receive the same card title.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("file_name", fileName);
        context.startService(intent);
    }

    private void pauseDownload(Context context, String url) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("url", url);
        // This is the same startService call as a start, with pause_task added to ask the service
        // to pause the task for this url.
        intent.putExtra("pause_task", true);
        context.startService(intent);
    }

    private void launchApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that case is only logged.
        Intent launchIntent = manager.getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            HermesLog.warn("PromotionCardComposer",
                    "Cannot run application! package name: " + packageName);
        }
    }
}
