/* Stand-in for the img.ly SDK's export folder constants (ly.img.android.sdk.models.constant.Directory). */
package ly.img.android.sdk.models.constant;

import android.os.Environment;

import java.io.File;

public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    private final String type;

    Directory(String type) {
        this.type = type;
    }

    /** The public folder of this kind (on external storage) with the given sub folder, created when missing. */
    public File getFolder(String name) {
        File folder = new File(new File(Environment.getExternalStorageDirectory(), type), name);
        folder.mkdirs();
        return folder;
    }
}
