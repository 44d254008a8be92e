/* Stand-in for the img.ly SDK's text font entry (ly.img.android.sdk.models.config.FontConfig). */
package ly.img.android.sdk.models.config;

public class FontConfig implements AbstractConfig.FontConfigInterface {
    /**
     * Both arguments are dropped, unlike the real font entry, which keeps them.
     */
    public FontConfig(String name, String assetPath) {
    }
}
