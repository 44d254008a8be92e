/* Stand-in for the img.ly SDK's editor config (ly.img.android.sdk.models.state.ImgLyConfig): font and sticker lists. */
package ly.img.android.sdk.models.state;

import java.util.ArrayList;

import ly.img.android.sdk.models.config.AbstractConfig;

public class ImgLyConfig {
    private final ArrayList<AbstractConfig.FontConfigInterface> fonts = new ArrayList<>();
    private ArrayList<AbstractConfig.StickerConfigInterface> stickers = new ArrayList<>();

    public ArrayList<AbstractConfig.FontConfigInterface> getFontConfig() {
        return fonts;
    }

    public ArrayList<AbstractConfig.StickerConfigInterface> getStickerConfig() {
        return stickers;
    }

    public void setStickerConfig(ArrayList<AbstractConfig.StickerConfigInterface> stickers) {
        this.stickers = stickers;
    }
}
