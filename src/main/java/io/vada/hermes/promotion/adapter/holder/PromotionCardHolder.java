/*
 * View holder for promotion cards that hands all view binding to a PromotionCardComposer created
 * over the row view.
 */
package io.vada.hermes.promotion.adapter.holder;

import android.content.Context;
import android.view.View;

import io.vada.hermes.promotion.adapter.composer.PromotionCardComposer;
import io.vada.hermes.promotion.models.cards.BaseCard;

public class PromotionCardHolder extends BaseHolder {
    private Context context;
    public PromotionCardComposer composer;

    public PromotionCardHolder(View view) {
        super(view);
        context = view.getContext();
    }

    @Override
    public void bind(BaseCard baseCard) {
        super.bind(baseCard);

        // A fresh composer per bind, so the public field always refers to the one for the current
        // card.
        composer = new PromotionCardComposer(rootView, context);
        composer.bind(baseCard);
    }
}
