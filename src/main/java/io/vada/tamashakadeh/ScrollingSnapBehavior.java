/*
 * Moves a RelativeLayout child vertically in step with an AppBarLayout inside a CoordinatorLayout.
 * The constructor reads the theme's actionBarSize once. layoutDependsOn declares the app bar as a
 * dependency, and each change to the bar calls onDependentViewChanged, which sets the child's
 * translation. The casts mean the child must be a RelativeLayout.
 */
package io.vada.tamashakadeh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ScrollingSnapBehavior extends CoordinatorLayout.Behavior {

    /**
     * Holds the theme's action bar height in pixels and serves as the divisor for the app bar
     * scroll fraction.
     */
    private int actionBarHeight;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return isAppBarDependency(parent, (RelativeLayout) child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        return translateWithAppBar(parent, (RelativeLayout) child, dependency);
    }

    public ScrollingSnapBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        actionBarHeight = getActionBarSize(context);
    }

    public boolean isAppBarDependency(CoordinatorLayout parent, RelativeLayout child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            return true;
        }
        return false;
    }

    public boolean translateWithAppBar(CoordinatorLayout parent,
                                       RelativeLayout child, View dependency) {
        if(dependency instanceof AppBarLayout) {
            // Move the child in proportion to how far the app bar has scrolled
            float val = -(child.getHeight() + child.getHeight() / 5);
            float scrollPer = (dependency.getY() / actionBarHeight);

            child.setTranslationY(val * scrollPer);
        }
        // It returns true even for non-AppBarLayout dependencies, telling the CoordinatorLayout
        // that the child changed.
        return true;
    }

    public static int getActionBarSize(Context context) {
        TypedArray styledAttributes =
                context.getTheme().obtainStyledAttributes(new int[]{android.support.design.R.attr.actionBarSize});
        int result = (int) styledAttributes.getDimension(0, 0);
        // The TypedArray is recycled right after reading its single dimension, which falls back to
        // 0 when the attribute is missing.
        styledAttributes.recycle();
        return result;
    }
}
