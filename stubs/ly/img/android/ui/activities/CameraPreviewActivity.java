/*
 * Stand-in for the img.ly SDK's camera screen. There is no camera: the "shot" is a plain grey picture, written as
 * JPEG to the camera's folder (SOURCE_IMAGE_PATH) and exported unchanged to the editor's folder
 * (RESULT_IMAGE_PATH), answered with RESULT_OK.
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraPreviewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(PhotoEditorActivity.SOURCE_IMAGE_PATH);
        String result = getIntent().getStringExtra(PhotoEditorActivity.RESULT_IMAGE_PATH);
        Bitmap shot = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(source)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            PhotoEditorActivity.copy(new File(source), new File(result));
            setResult(RESULT_OK, new Intent()
                    .putExtra(PhotoEditorActivity.SOURCE_IMAGE_PATH, source)
                    .putExtra(PhotoEditorActivity.RESULT_IMAGE_PATH, result));
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
