/*
 * Promotion data: a version string and the card list, kept as the same list object, so changes
 * made through getCards show here.
 */
package io.vada.hermes.promotion.models;

import io.vada.hermes.promotion.models.cards.BaseCard;

import java.util.ArrayList;

public class Promotion {
    private String version;
    private ArrayList<BaseCard> cards;

    public Promotion(String gid, String validDate, String timeStamp, String version, ArrayList<BaseCard> cards) {
        this.version = version;
        this.cards = cards;
    }

    public ArrayList<BaseCard> getCards() {
        return cards;
    }

    public String getVersion() {
        return version;
    }
}
