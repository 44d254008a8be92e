/* Stand-in for com.luseen.spacenavigation.SpaceNavigationView (SpaceNavigationView library, served by no registry here). */
package com.luseen.spacenavigation;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Bottom bar: the items, split half left and half right of a centre button. A tap on an item
 * selects it (onItemClick) or, if already selected, reports onItemReselected; the centre button
 * reports onCentreButtonClick.
 */
public class SpaceNavigationView extends LinearLayout {
    private final ArrayList<SpaceItem> spaceItems = new ArrayList<>();
    private final CentreButton centreButton;
    private SpaceOnClickListener listener;
    private int activeColor = Color.WHITE;
    private int inActiveColor = Color.GRAY;
    private int currentItem = -1;

    public SpaceNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        centreButton = new CentreButton(context);
        centreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onCentreButtonClick();
            }
        });
        addView(centreButton);
    }

    /** The bar keeps no state across instances: it starts with no item selected. */
    public void initWithSaveInstanceState(Bundle savedInstanceState) {
    }

    public void addSpaceItem(SpaceItem item) {
        spaceItems.add(item);
        layoutItems();
    }

    public void setCentreButtonIcon(int iconRes) {
        centreButton.setImageResource(iconRes);
    }

    public void setActiveSpaceItemColor(int color) {
        activeColor = color;
        layoutItems();
    }

    public void setInActiveSpaceItemColor(int color) {
        inActiveColor = color;
        layoutItems();
    }

    public void setSpaceOnClickListener(SpaceOnClickListener listener) {
        this.listener = listener;
    }

    public CentreButton getCenterButton() {
        return centreButton;
    }

    private void layoutItems() {
        removeAllViews();
        int half = (spaceItems.size() + 1) / 2;
        for (int i = 0; i < spaceItems.size(); i++) {
            if (i == half) addView(centreButton);
            addView(itemView(i));
        }
        if (spaceItems.size() <= half) addView(centreButton);
    }

    private View itemView(final int index) {
        final SpaceItem item = spaceItems.get(index);
        int color = index == currentItem ? activeColor : inActiveColor;
        LinearLayout view = new LinearLayout(getContext());
        view.setOrientation(VERTICAL);
        view.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getItemIcon());
        icon.setColorFilter(color);
        TextView name = new TextView(getContext());
        name.setText(item.getItemName());
        name.setTextColor(color);
        name.setGravity(Gravity.CENTER);
        view.addView(icon);
        view.addView(name);
        view.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean reselected = index == currentItem;
                currentItem = index;
                layoutItems();
                if (listener == null) return;
                if (reselected) listener.onItemReselected(index, item.getItemName());
                else listener.onItemClick(index, item.getItemName());
            }
        });
        return view;
    }
}
