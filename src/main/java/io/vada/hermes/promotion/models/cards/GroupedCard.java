/*
 * Card that holds a titled list of other cards; DataProvider.putPackages walks this list
 * recursively when collecting app packages.
 */
package io.vada.hermes.promotion.models.cards;

import java.util.ArrayList;

public class GroupedCard extends BaseCard {


    private ArrayList<BaseCard> cards;


    public GroupedCard(String title, ArrayList<BaseCard> cards) {
        super(title, "", "", 3);
        // The list is stored by reference, so later changes to the caller's list show through
        // getCards.
        this.cards = cards;
    }

    public ArrayList<BaseCard> getCards() {
        return cards;
    }
}
