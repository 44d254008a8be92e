/*
 * Launches the img.ly camera-and-editor screen each time this activity resumes, set to save into a
 * DCIM folder with a custom Persian font list, and closes once a result comes back. onResume
 * builds a fresh SettingsList, fills its fonts through addFontConfigs and starts the camera under
 * requestCode. onActivityResult asks the media scanner to index any saved files and then finishes.
 * Because finish has already been called by then, the isFinishing check stops the resume that
 * follows the result from launching the camera again. Permission results are passed to the SDK
 * helper, and a denial ends the process.
 */
package io.vada.tamashakadeh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.FontConfig;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.ImgLyConfig;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewBuilder;
import ly.img.android.ui.utilities.PermissionRequest;

public class EditorCameraGalleryActivity extends SpentTimeActivity implements PermissionRequest.Response {

    /**
     * Used both to start the camera and to match its result. Inside onActivityResult,
     * this.requestCode refers to this static field rather than to the parameter of the same name.
     */
    public static int requestCode = 0x01;

    private ArrayList<AbstractConfig.FontConfigInterface> fontConfigs;
    private ImgLyConfig imgLyConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Once finish has been called in onActivityResult, the later resume returns here instead
        // of opening the camera again.
        if (isFinishing())
            return;
        // A new SettingsList is built on each launch, so font and export settings never carry over
        // between sessions.
        SettingsList settingsList = new SettingsList();
        imgLyConfig = settingsList.getConfig();
        addFontConfigs();

        ((EditorSaveSettings) settingsList
                .getSettingsModel(CameraSettings.class)
                .setExportDir(Directory.DCIM, "Tamashakadeh")
                .setExportPrefix("Tamashakadeh")
                .getSettingsModel(EditorSaveSettings.class))
                .setExportDir(Directory.DCIM, "Tamashakadeh")
                .setJpegQuality(80, false)
                .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);

        // The settings chain above sends camera captures and edited output to DCIM/Tamashakadeh,
        // saves JPEGs at quality 80, and keeps the source image while always writing an output
        // image, so one session can produce two files.
        new CameraPreviewBuilder(this)
                .setSettingsList(settingsList)
                .startActivityForResult(this, requestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both conditions must hold, so results for other request codes show no toast and trigger
        // no scan, yet they still reach finish.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            String resultPath = data.getStringExtra("RESULT_IMAGE_PATH");
            String sourcePath = data.getStringExtra("SOURCE_IMAGE_PATH");

            // Each path is scanned separately and only when present, so a missing source path
            // still lets the result image appear in the gallery.
            if (resultPath != null) {
                sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(
                                        new File(resultPath)
                                )
                        )
                );
            }

            if (sourcePath != null) {
                sendBroadcast(
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(
                                        new File(sourcePath)
                                )
                        )
                );
            }

            Toast.makeText(ImgLySdk.getAppContext(), "تصویر در گالری گوشی ذخیره شد ", Toast.LENGTH_LONG).show();
        } else if (resultCode == RESULT_CANCELED && requestCode == this.requestCode) {
            if (data != null) {
                data.getStringExtra("SOURCE_IMAGE_PATH");
            }
        }
        // Runs for every result, whether saved, cancelled or unrelated, so this activity never
        // stays open without the camera.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {
    }

    /**
     * Besides finishing, this denial path stops the whole process, not just this activity.
     */
    @Override
    public void permissionDenied() {
        finish();
        System.exit(0);
    }

    /**
     * Replaces the contents of the config's font list: 25 named asset fonts come first, then seven
     * numbered ones, 32 entries in this order.
     */
    private void addFontConfigs() {
        fontConfigs = imgLyConfig.getFontConfig();
        fontConfigs.clear();

        // The first argument is the name shown in the editor; the second is a path under the app's
        // farsifonts assets folder.
        fontConfigs.add(new FontConfig("آفاق", "farsifonts/Afaq.ttf"));
        fontConfigs.add(new FontConfig("افسانه", "farsifonts/Afsaneh.ttf"));
        fontConfigs.add(new FontConfig("احرار", "farsifonts/Ahrar.ttf"));
        fontConfigs.add(new FontConfig("عارفی", "farsifonts/Arefi.ttf"));
        fontConfigs.add(new FontConfig("چمران", "farsifonts/Chamran.ttf"));
        fontConfigs.add(new FontConfig("چشمه", "farsifonts/Cheshmeh.ttf"));
        fontConfigs.add(new FontConfig("انتظار", "farsifonts/Entezar4.ttf"));
        fontConfigs.add(new FontConfig("قلم", "farsifonts/Ghalam.ttf"));
        fontConfigs.add(new FontConfig("حکیم غزالی", "farsifonts/HakimGhazali.ttf"));
        fontConfigs.add(new FontConfig("هما", "farsifonts/Homa.ttf"));
        fontConfigs.add(new FontConfig("ایران نستعلیق", "farsifonts/IranNastaliq.ttf"));
        fontConfigs.add(new FontConfig("کامران", "farsifonts/Kamran.ttf"));
        fontConfigs.add(new FontConfig("کویر", "farsifonts/Kavir.ttf"));
        fontConfigs.add(new FontConfig("کودک", "farsifonts/Koodak.ttf"));
        fontConfigs.add(new FontConfig("مهدی", "farsifonts/Mehdi.ttf"));
        fontConfigs.add(new FontConfig("مروارید", "farsifonts/Morvarid.ttf"));
        fontConfigs.add(new FontConfig("نسخ", "farsifonts/Naskh.ttf"));
        fontConfigs.add(new FontConfig("نازنین", "farsifonts/Nazanin.ttf"));
        fontConfigs.add(new FontConfig("نور", "farsifonts/Noor.ttf"));
        fontConfigs.add(new FontConfig("سایه", "farsifonts/Sayeh.ttf"));
        fontConfigs.add(new FontConfig("شکسته", "farsifonts/Shekaste.ttf"));
        fontConfigs.add(new FontConfig("تحریر", "farsifonts/Tahrir.ttf"));
        fontConfigs.add(new FontConfig("تخته", "farsifonts/Takhteh.ttf"));
        fontConfigs.add(new FontConfig("تهران", "farsifonts/Tehran.ttf"));
        fontConfigs.add(new FontConfig("زیبا", "farsifonts/Ziba.ttf"));

        // For i = 1 to 7, this adds B1.ttf through B7.ttf. Each label is a space, the word فونت
        // and the number, so i = 3 gives " فونت3".
        for (int i = 1; i <= 7; i++) {
            fontConfigs.add(new FontConfig(" فونت" + i, "farsifonts/B" + i + ".ttf"));
        }

    }

}
