/*
 * Common card fields read through getters: a title, a category and a numeric type that each
 * subclass passes in, as PromotionCard passes 1.
 */
package io.vada.hermes.promotion.models.cards;

public class BaseCard {
    private String title;
    private String category;
    private int type;

    public BaseCard(String title, String category, String id, int type) {
        this.title = title;
        this.category = category;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }
}
