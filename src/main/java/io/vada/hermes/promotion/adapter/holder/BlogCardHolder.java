/*
 * View holder for blog cards: the constructor looks up the content text view once from the row
 * layout, and bind rewrites its text on every rebind.
 */
package io.vada.hermes.promotion.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.vada.hermes.R;
import io.vada.hermes.promotion.models.cards.BaseCard;
import io.vada.hermes.promotion.models.cards.BlogCard;

public class BlogCardHolder extends BaseHolder {
    private ImageView iconView;
    public TextView contentText;
    private Context context;

    public BlogCardHolder(View view) {
        super(view);

        context = view.getContext();

        contentText = (TextView) view.findViewById(R.id.content);
        iconView = (ImageView) view.findViewById(R.id.icon);
    }

    @Override
    public void bind(BaseCard baseCard) {
        super.bind(baseCard);

        // Needs a BlogCard, or the cast throws; content "Hi" and title "X" show as "Hi  X", with
        // two spaces between them.
        contentText.setText(((BlogCard) baseCard).getContent()+"  "+baseCard.getTitle());
    }
}
