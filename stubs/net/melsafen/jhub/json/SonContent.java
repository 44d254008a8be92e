// Stand-in for the jhub SDK's in-app product reply (SonContent).
package net.melsafen.jhub.json;

public class SonContent extends SonSuccess {
    private String type, title, producerTitle, shortDesc, author;
    private Boolean renewable, paid = false;
    private Long cost, articleId;

    public SonContent(Integer errorCode, String errorDetail) {
        super(errorCode, errorDetail);
    }

    public String getType() { return type; }
    public Boolean getRenewable() { return renewable; }
    public String getTitle() { return title; }
    public String getProducerTitle() { return producerTitle; }
    public Long getCost() { return cost; }
    public Boolean getPaid() { return paid; }
    public Long getArticleId() { return articleId; }
    public String getShortDesc() { return shortDesc; }
    public String getAuthor() { return author; }
}
