/*
 * View holder for a card that groups other cards and shows them as a horizontally scrolling nested
 * list. The constructor finds the inner RecyclerView once. Each bind attaches a new layout manager
 * and a new CardAdapter built from the group's cards.
 */
package io.vada.hermes.promotion.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import io.vada.hermes.R;
import io.vada.hermes.promotion.adapter.CardAdapter;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.models.cards.GroupedCard;

public class GroupedCardHolder extends BaseHolder {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CardAdapter adapter;

    public GroupedCardHolder(View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    @Override
    public void bind(BaseCard baseCard) {
        super.bind(baseCard);

        // Rebuilt on every bind so a recycled holder never keeps the previous group's items; false
        // means the items are laid out in order, not reversed.
        layoutManager = new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CardAdapter(recyclerView.getContext(), ((GroupedCard) baseCard).getCards());
        recyclerView.setAdapter(adapter);
    }
}
