/*
 * Opens a screen whose sliding-up panel, found as R.id.sliding_layout, reports every slide offset,
 * expand, collapse, anchor and hide event to the log under the tag "Sliding". It also fills a list
 * with eleven fixed label strings when it is created.
 */
package io.vada.tamashakadeh;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import io.vada.tamashakadeh.ui.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlidingImagePreview extends SpentTimeActivity {
    private ArrayList<String> names;
    private SlidingUpPanelLayout slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sliding);

        // The fixed label strings are copied into the names list through Arrays.asList; the list
        // has eleven entries.
        String[] galleryNameString = {"گالری ۱", "گالری 2", "گالری 3", "گالری 4", "گالری 5",
                "گالری 6", "گالری 7", "گالری 8", "گالری 9", "گالری 10", "گالری 11"};
        names = new ArrayList<>();
        List<String> gallericList = Arrays.asList(galleryNameString);
        names.addAll(gallericList);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Each listener method only writes a log line, and slide events carry the current offset,
        // so the panel's behaviour can be followed in the log.
        slidingPanel.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                Log.i("Sliding", "onPanelSlide, offset " + slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                Log.i("Sliding", "onPanelExpanded");

            }

            @Override
            public void onPanelCollapsed(View panel) {
                Log.i("Sliding", "onPanelCollapsed");

            }

            @Override
            public void onPanelAnchored(View panel) {
                Log.i("Sliding", "onPanelAnchored");

            }

            @Override
            public void onPanelHidden(View panel) {
                Log.i("Sliding", "onPanelHidden");

            }
        });
    }

}
