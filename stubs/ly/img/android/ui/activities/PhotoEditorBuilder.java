/* Stand-in for the img.ly SDK's editor launcher (ly.img.android.ui.activities.PhotoEditorBuilder). */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class PhotoEditorBuilder {
    private final Activity activity;
    private SettingsList settingsList;

    public PhotoEditorBuilder(Activity activity) {
        this.activity = activity;
    }

    public PhotoEditorBuilder setSettingsList(SettingsList settingsList) {
        this.settingsList = settingsList;
        return this;
    }

    public void startActivityForResult(Activity caller, int requestCode) {
        Intent intent = new Intent(activity, PhotoEditorActivity.class);
        intent.putExtra(PhotoEditorActivity.SOURCE_IMAGE_PATH, settingsList.getSettingsModel(EditorLoadSettings.class).getImageSourcePath());
        intent.putExtra(PhotoEditorActivity.RESULT_IMAGE_PATH, settingsList.getSettingsModel(EditorSaveSettings.class).newOutputFile().getPath());
        caller.startActivityForResult(intent, requestCode);
    }
}
