/*
 * Hands an image path from the launching intent to the ImgLy photo editor and reports the outcome.
 * onResume calls openEditor, which builds a fresh SettingsList. It fills the shared config field
 * through setupFonts and setupStickers, then sets load and save paths before starting the editor
 * for a result. onActivityResult broadcasts the exported path or shows a cancellation toast, then
 * finishes the activity whatever the result. Payment helpers are released in onDestroy.
 */
package io.vada.tamashakadeh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import io.vada.tamashakadeh.purchase.PaymentHelper;

import java.util.ArrayList;

import ly.img.android.ImgLySdk;
import ly.img.android.sdk.models.config.AbstractConfig;
import ly.img.android.sdk.models.config.FontConfig;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.ImgLyConfig;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.PhotoEditorBuilder;
import ly.img.android.ui.utilities.PermissionRequest;

/**
 * Opens the photo editor for the image passed in the intent
 * and broadcasts the path of the exported result.
 */
public class EditorPhotoActivity extends SpentTimeActivity implements PermissionRequest.Response {

    /**
     * Request code used both when starting the editor in openEditor and when matching the result
     * in onActivityResult, so both places must see the same value.
     */
    public static int requestCode = 1;
    /**
     * Font list taken from the editor config; setupFonts empties and refills it in place.
     */
    private ArrayList<AbstractConfig.FontConfigInterface> fontConfigs;
    /**
     * Config of the SettingsList built by the latest openEditor call; setupFonts and setupStickers
     * dereference it, so it must be assigned before they run.
     */
    private ImgLyConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Open the editor with the image given in the intent
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and an activity result is delivered before the resume that follows
        // it. onActivityResult has already called finish by then, so the isFinishing check stops
        // the editor from reopening.
        if (!isFinishing())
            openEditor(getIntent().getStringExtra("image_uri"));
    }

    /**
     * Show Panel Editor
     *
     * @param path
     */
    public void openEditor(String path) {

        SettingsList settingsList = new SettingsList();
        // The config must be set here, before setupFonts and setupStickers read it.
        config = settingsList.getConfig();
        setupFonts();
        setupStickers();

        ((EditorSaveSettings) settingsList.getSettingsModel(EditorLoadSettings.class)
                .setImageSourcePath(path, true)
                .getSettingsModel(EditorSaveSettings.class))
                .setExportDir(Directory.DCIM, "Tamashakadeh")
                .setExportPrefix("result_")
                .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);

        // Start the editor and wait for its result
        new PhotoEditorBuilder(this)
                .setSettingsList(settingsList).startActivityForResult(this, requestCode);
    }

    /**
     * Handle the editor result
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for this request code are handled; an OK result carries the exported file
        // path under RESULT_IMAGE_PATH.
        if (resultCode == Activity.RESULT_OK && requestCode == EditorPhotoActivity.requestCode) {
            final String resultPath = intent.getStringExtra("RESULT_IMAGE_PATH");
            final String sourcePath = intent.getStringExtra("SOURCE_IMAGE_PATH");
            App.getInstance().trackEvent("EditorPhoto", "export_clicked", "Tamashakadeh Export click");

            // The outcome leaves this activity as a broadcast with action io.vada.photoedit and
            // extra result_path, not through setResult.
            Intent intentImg = new Intent();
            intentImg.putExtra("result_path", resultPath);
            intentImg.setAction("io.vada.photoedit");
            sendBroadcast(intentImg);

        } else if (resultCode == Activity.RESULT_CANCELED && requestCode == EditorPhotoActivity.requestCode && intent != null) {
            final String sourcePath = intent.getStringExtra("SOURCE_IMAGE_PATH");
            // Editor closed and not exported
            Toast.makeText(ImgLySdk.getAppContext(), "ویرایش لغو شد", Toast.LENGTH_LONG).show();
        }
        // Reached for every result, including other request codes and a cancel with no intent, so
        // the activity closes after any editor result.
        finish();
    }

    /**
     * Result
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The library's PermissionRequest gets the grant results first, then the normal activity
        // handling runs.
        PermissionRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void permissionGranted() {

    }

    @Override
    public void permissionDenied() {
        // A denied permission closes the activity and then ends the whole process.
        finish();
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helpers of the PaymentHelper instance obtained for this context.
        PaymentHelper.getInstance(this).disposeHelpers();
    }

    /**
     * Stickers coming with the editor
     */
    private void setupStickers() {
        // config.setStickerConfig receives a new list, so later changes to it leave the list
        // returned by config.getStickerConfig() untouched.
        ArrayList<AbstractConfig.StickerConfigInterface> list = new ArrayList<>();
        list.addAll(config.getStickerConfig());
        config.setStickerConfig(list); // load sticker
    }

    private void setupFonts() {
        fontConfigs = config.getFontConfig();
        // The list from config.getFontConfig() is emptied and refilled, so only the fonts below
        // are offered, in this order. Every path points under farsifonts/.
        fontConfigs.clear();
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


        // Seven numbered entries follow the 25 named ones, 32 fonts in all; for i = 3 the label is
        // the word followed by 3 and the file is farsifonts/B3.ttf.
        for (int i = 1; i <= 7; i++) {
            fontConfigs.add(new FontConfig(" فونت" + i, "farsifonts/B" + i + ".ttf"));
        }
    }
}
