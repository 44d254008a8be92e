/* Stand-in for the img.ly SDK's text font entry (ly.img.android.sdk.models.config.FontConfig). */
package ly.img.android.sdk.models.config;

public class FontConfig implements AbstractConfig.FontConfigInterface {
    private final String name;
    private final String assetPath;

    public FontConfig(String name, String assetPath) {
        this.name = name;
        this.assetPath = assetPath;
    }
}
