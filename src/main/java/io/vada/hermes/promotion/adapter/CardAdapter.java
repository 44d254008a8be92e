/*
 * RecyclerView adapter that turns BaseCard items into views by card type: each type code selects a
 * template that builds the view and a holder that binds the card to it. It also tracks the
 * download progress BroadcastReceiver that each bound card view keeps as its tag. That receiver is
 * unregistered and removed from Containter.receivers when the view is rebound or recycled. For the
 * activity's pause and resume, the adapter can unregister or re-register every receiver in that
 * shared list.
 */
package io.vada.hermes.promotion.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import io.vada.hermes.promotion.adapter.composer.Containter;
import io.vada.hermes.promotion.adapter.holder.BaseHolder;
import io.vada.hermes.promotion.adapter.holder.BlogCardHolder;
import io.vada.hermes.promotion.adapter.holder.GroupedCardHolder;
import io.vada.hermes.promotion.adapter.holder.PromotionCardHolder;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.templates.BlogCardTemplate;
import io.vada.hermes.promotion.templates.GroupedCardTemplate;
import io.vada.hermes.promotion.templates.PromotionCardTemplate;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter {

    /**
     * The same list instance the activity fills; the adapter never copies it.
     */
    private List<BaseCard> cards;
    private Context context;

    public CardAdapter(Context context, List<BaseCard> cards) {
        this.cards = cards;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null card maps to type -1, and createHolder turns that into a plain BaseHolder with no
        // view.
        return cards.get(position) != null ? cards.get(position).getType() : -1;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    public BaseHolder createHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // Type codes 1, 2 and 3 choose the promotion, blog and grouped card layouts; any other
        // code falls back to BaseHolder(null).
        if (viewType == 1) {
            PromotionCardTemplate template = new PromotionCardTemplate(context);
            View view = template.createView(parent);
            holder = new PromotionCardHolder(view);
        } else if (viewType == 2) {
            BlogCardTemplate template = new BlogCardTemplate(context);
            View view = template.createView(parent);
            holder = new BlogCardHolder(view);
        } else if (viewType == 3) {
            GroupedCardTemplate template = new GroupedCardTemplate(context);
            View view = template.createView(parent);
            holder = new GroupedCardHolder(view);
        } else {
            holder = new BaseHolder(null);
        }
        return holder;
    }

    public void bindHolder(BaseHolder holder, int position) {
        // Releasing the previous bind's receiver first keeps one live receiver per view. Otherwise
        // the old receiver would go on updating this reused view for a card it no longer shows.
        releaseReceiver(holder);
        holder.bind(cards.get(position));
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseReceiver(holder);
    }

    /**
     * Unregisters and forgets the progress receiver that the holder's last bind registered, if any.
     */
    private void releaseReceiver(RecyclerView.ViewHolder holder) {
        // Holders whose bind set no receiver have a null tag, and the instanceof check skips them.
        Object receiver = holder.itemView.getTag();
        if (receiver instanceof BroadcastReceiver) {
            try {
                // unregisterReceiver throws if the receiver is not currently registered, for
                // example after unregisterReceivers ran on pause. The exception is caught so the
                // list entry and the tag are still cleared.
                context.unregisterReceiver((BroadcastReceiver) receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Containter.receivers.remove(receiver);
            holder.itemView.setTag(null);
        }
    }

    public void unregisterReceivers() {
        // Receivers stay in the list after this, so registerReceivers can register them again
        // later.
        for (BroadcastReceiver receiver : Containter.receivers) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void registerReceivers() {
        // notifyDataSetChanged refreshes each card's button state. When the rebinding layout pass
        // runs, bindHolder also swaps each visible view's receiver for a new one.
        notifyDataSetChanged();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_progress_action_filter");
        // Each stored receiver is registered with the same single-action filter that the composers
        // use when they create it.
        for (BroadcastReceiver receiver : Containter.receivers) {
            try {
                context.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
