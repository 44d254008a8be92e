/* Stand-in for the img.ly SDK's settings holder (ly.img.android.sdk.models.state.manager.SettingsList). */
package ly.img.android.sdk.models.state.manager;

import java.util.HashMap;
import java.util.Map;

import ly.img.android.sdk.models.state.ImgLyConfig;

public class SettingsList {
    private final ImgLyConfig config = new ImgLyConfig();
    private final Map<Class<?>, Settings> models = new HashMap<>();

    public ImgLyConfig getConfig() {
        return config;
    }

    public <T extends Settings> T getSettingsModel(Class<T> type) {
        Settings model = models.get(type);
        if (model == null) {
            try {
                model = type.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(type.getName(), e);
            }
            model.owner = this;
            models.put(type, model);
        }
        return type.cast(model);
    }
}
