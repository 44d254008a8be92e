/* Stand-in for the img.ly SDK's camera launcher (ly.img.android.ui.activities.CameraPreviewBuilder). */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;

import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

public class CameraPreviewBuilder {
    private final Activity activity;
    private SettingsList settingsList;

    public CameraPreviewBuilder(Activity activity) {
        this.activity = activity;
    }

    public CameraPreviewBuilder setSettingsList(SettingsList settingsList) {
        this.settingsList = settingsList;
        return this;
    }

    public void startActivityForResult(Activity caller, int requestCode) {
        Intent intent = new Intent(activity, CameraPreviewActivity.class);
        intent.putExtra(PhotoEditorActivity.SOURCE_IMAGE_PATH, settingsList.getSettingsModel(CameraSettings.class).newOutputFile().getPath());
        intent.putExtra(PhotoEditorActivity.RESULT_IMAGE_PATH, settingsList.getSettingsModel(EditorSaveSettings.class).newOutputFile().getPath());
        caller.startActivityForResult(intent, requestCode);
    }
}
