/*
 * Stand-in for the img.ly SDK's editor screen. No editing tools: it "exports" the source image unchanged, i.e.
 * writes it to the export file, and answers RESULT_OK with RESULT_IMAGE_PATH and SOURCE_IMAGE_PATH
 * (RESULT_CANCELED when the source cannot be read).
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PhotoEditorActivity extends Activity {
    public static final String SOURCE_IMAGE_PATH = "SOURCE_IMAGE_PATH";
    public static final String RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String source = getIntent().getStringExtra(SOURCE_IMAGE_PATH);
        String result = getIntent().getStringExtra(RESULT_IMAGE_PATH);
        Intent data = new Intent().putExtra(SOURCE_IMAGE_PATH, source);
        try {
            copy(new File(source), new File(result));
            setResult(RESULT_OK, data.putExtra(RESULT_IMAGE_PATH, result));
        } catch (IOException | NullPointerException e) {
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }

    static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
        }
    }
}
