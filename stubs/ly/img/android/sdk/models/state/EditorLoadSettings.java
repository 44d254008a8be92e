/* Stand-in for the img.ly SDK's editor input settings (ly.img.android.sdk.models.state.EditorLoadSettings). */
package ly.img.android.sdk.models.state;

import ly.img.android.sdk.models.state.manager.Settings;

public class EditorLoadSettings extends Settings {
    private String imageSourcePath;

    /**
     * Unlike the img.ly SDK, this stub ignores deleteProtection.
     */
    public EditorLoadSettings setImageSourcePath(String path, boolean deleteProtection) {
        imageSourcePath = path;
        return this;
    }

    public String getImageSourcePath() {
        return imageSourcePath;
    }
}
