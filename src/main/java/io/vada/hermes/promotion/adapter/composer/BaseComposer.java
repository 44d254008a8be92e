/*
 * Base class for card composers: it holds the card's view and context and answers status updates.
 * Subclasses choose the action button's text from buttonLabels by index.
 */
package io.vada.hermes.promotion.adapter.composer;

import android.content.Context;
import android.view.View;

import io.vada.hermes.promotion.interfaces.StatusUpdateListener;

public abstract class BaseComposer implements StatusUpdateListener {
    public Context context;
    public View view;
    public String[] buttonLabels = {" تومان", "دانلود", "نصب", "اجرا"};


    public BaseComposer(View view, Context context) {
        this.view = view;
        this.context = context;
    }


}
