/* Stand-in for the img.ly SDK's config base (ly.img.android.sdk.models.config.AbstractConfig): its nested types. */
package ly.img.android.sdk.models.config;

public abstract class AbstractConfig {
    public interface FontConfigInterface {
    }

    public interface StickerConfigInterface {
    }
}
