/*
 * Translates any child View vertically as an AppBarLayout scrolls inside a CoordinatorLayout. The
 * distance is the action bar height read from the theme in the constructor plus the child's
 * height. It is scaled by how far the bar has moved relative to that height.
 */
package io.vada.tamashakadeh;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrollingSnapReverseBehavior extends CoordinatorLayout.Behavior<View> {

    private int actionBarHeight;

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if(dependency instanceof AppBarLayout) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if(dependency instanceof AppBarLayout)
        {
            // Move the child in proportion to how far the app bar has scrolled
            float val = -( - actionBarHeight - child.getHeight());
            float scrollPer = (dependency.getY() / actionBarHeight);

            child.setTranslationY(val * scrollPer);
        }
        // It returns true for every dependency, so the CoordinatorLayout treats the child as
        // changed after each call.
        return true;
    }

    public ScrollingSnapReverseBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        actionBarHeight = getActionBarSize(context);
    }

    public static int getActionBarSize(Context context) {
        TypedArray styledAttributes =
                context.getTheme().obtainStyledAttributes(new int[] { android.support.design.R.attr.actionBarSize });
        int result = (int) styledAttributes.getDimension(0, 0);
        // The attribute array is recycled once the size is read. A missing actionBarSize yields
        // the default 0.
        styledAttributes.recycle();
        return result;
    }
}
