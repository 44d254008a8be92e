/*
 * Card promoting an app. It carries the package name, icon and download urls, description, version
 * and price as plain strings for display or download.
 */
package io.vada.hermes.promotion.models.cards;

public class PromotionCard extends BaseCard {
    private String packageName;
    private String iconUrl;
    private String downloadUrl;
    private String description;
    private String version;
    private String price;

    public PromotionCard(String gid, String title, String category, String packageName, String iconUrl,
                         String downloadUrl, String description, String version, String price, int pin,
                         boolean inAppPurchase) {
        // Every promotion card has type 1 and hands its gid to the base constructor's id
        // parameter.
        super(title, category, gid, 1);
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.description = description;
        this.version = version;
        this.price = price;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getPrice() {
        return price;
    }
}
