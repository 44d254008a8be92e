/*
 * Card that carries text content; its constructor passes nulls and 0 to the BaseCard constructor.
 */
package io.vada.hermes.promotion.models.cards;

public class BlogCard extends BaseCard {


    private String content;

    public String getContent() {
        return content;
    }


    protected BlogCard() {
        super(null, null, null, 0);
    }

}
