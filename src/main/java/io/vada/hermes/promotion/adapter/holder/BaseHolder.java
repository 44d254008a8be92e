/*
 * Base RecyclerView view holder that keeps the inflated row view and offers a no-op bind that card
 * subclasses override.
 */
package io.vada.hermes.promotion.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.vada.hermes.promotion.models.cards.BaseCard;

public class BaseHolder extends RecyclerView.ViewHolder {
    public View rootView;

    public BaseHolder(View rootView) {
        super(rootView);
        this.rootView = rootView;
    }

    public void bind(BaseCard card) {

    }
}
