/*
 * Callbacks for loading promotion cards: the full card list, or the exception that stopped the
 * load.
 */
package io.vada.hermes.promotion.interfaces;

import io.vada.hermes.promotion.models.cards.BaseCard;

import java.util.ArrayList;

public interface CardLoadingListener {


    void onCardsLoaded(ArrayList<BaseCard> cards);


    void onError(Exception e);

}
