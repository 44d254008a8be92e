/*
 * Shows the list of promotion cards. On create it colors the status bar, reports a screen view,
 * styles the title and schedules the daily promotion check. It then sets up a RecyclerView backed
 * by a CardAdapter over a list that starts empty. Cards arrive asynchronously from
 * DataProvider.loadCards and are appended on the UI thread, and a load error shows a toast.
 * onResume and onPause register and unregister the adapter's download progress receivers, so those
 * receivers listen only while the screen is in the foreground.
 */
package io.vada.hermes.promotion;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import io.vada.hermes.R;
import io.vada.hermes.promotion.adapter.CardAdapter;
import io.vada.hermes.promotion.analytics.AnalyticsInitializer;
import io.vada.hermes.promotion.interfaces.CardLoadingListener;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.provider.DataProvider;
import io.vada.hermes.promotion.scheduler.PromotionCheckScheduler;
import io.vada.hermes.promotion.util.PromotionUtil;

import java.util.ArrayList;
import java.util.List;

public class PromotionActivity extends AppCompatActivity {

    /**
     * The adapter is given this same list instance, so adding cards here and calling notify
     * updates what the screen shows.
     */
    private List<BaseCard> cards;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion);
        applyStatusBarColor();

        AnalyticsInitializer.getInstance(getApplicationContext()).sendScreenView("Promotion");

        TextView title = (TextView) findViewById(R.id.activityTitle);
        PromotionUtil.applyTypeface(getApplicationContext(), title);

        PromotionCheckScheduler.scheduleDailyCheck(getApplicationContext());

        // Initialize cards and RecyclerView
        cards = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter(this, cards);
        recyclerView.setAdapter(adapter);

        // Initialize DataProvider
        if (!DataProvider.getInstance().isInitialized()){
            DataProvider.getInstance().init(getApplicationContext());
        }

        // Retrieve and load cards
        DataProvider.getInstance().loadCards(new CardLoadingListener() {
            @Override
            public void onCardsLoaded(final ArrayList<BaseCard> baseCards) {
                // The change is posted to the UI thread because the adapter's list must change on
                // that thread, together with its notify call. addAll keeps any cards that are
                // already in the list.
                PromotionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PromotionActivity.this.cards.addAll(baseCards);
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                PromotionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PromotionActivity.this, "Failed to get Promotion data.",
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Besides registering the receivers, this rebinds every card, so button labels reflect
        // apps installed while the screen was away.
        if (adapter != null) {
            adapter.registerReceivers();
        }
    }

    @Override
    protected void onPause() {
        // The receivers are unregistered before super.onPause, so progress broadcasts stop
        // updating card views while the screen is not in the foreground.
        if (adapter != null) {
            adapter.unregisterReceivers();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void applyStatusBarColor() {
        // Setting the status bar color needs API 21. On API 23 and up the color comes from
        // ContextCompat.getColor, and on API 21–22 from the older Resources.getColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryPromotion));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryPromotion));
            }
        }
    }
}
