/* Stand-in for the img.ly SDK's settings model base: every model reaches its siblings through its SettingsList. */
package ly.img.android.sdk.models.state.manager;

public abstract class Settings {
    SettingsList owner;

    public <T extends Settings> T getSettingsModel(Class<T> type) {
        return owner.getSettingsModel(type);
    }
}
